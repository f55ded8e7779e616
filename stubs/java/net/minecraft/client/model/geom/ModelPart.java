// Remplaçant (stubs/) de net.minecraft.client.model.geom.ModelPart du jeu : un arbre de parties, chacune
// avec sa translation et ses rotations, portant des cubes faits de polygones (unités de 1/16 de bloc).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;

public final class ModelPart {
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void visit(PoseStack poseStack, Visitor visitor) { visit(poseStack, visitor, ""); }

    private void visit(PoseStack poseStack, Visitor visitor, String chemin) {
        if (!visible) return;
        poseStack.pushPose();
        poseStack.translate(x / 16f, y / 16f, z / 16f);
        // No scaling follows the rotation because this stub part has no scale fields, unlike the
        // game's ModelPart, which also applies its x, y and z scale.
        poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        for (int i = 0; i < cubes.size(); i++) visitor.visit(poseStack.last(), chemin, i, cubes.get(i));
        children.forEach((nom, enfant) -> enfant.visit(poseStack, visitor, chemin + "/" + nom));
        poseStack.popPose();
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    public record Vertex(float x, float y, float z, float u, float v) {}

    public record Polygon(Vertex[] vertices) {}

    /** Un pavé de l'origine (x, y, z) et de taille (l, h, p), texturé depuis (u, v) d'une texture tw×th. */
    public static final class Cube {
        public final Polygon[] polygons;

        public Cube(float x, float y, float z, float l, float h, float p, float u, float v, float tw, float th) {
            float x1 = x + l, y1 = y + h, z1 = z + p;
            float u0 = u / tw, v0 = v / th, u1 = (u + l) / tw, v1 = (v + h) / th;
            float[][][] faces = {
                {{x, y, z}, {x1, y, z}, {x1, y1, z}, {x, y1, z}},
                {{x1, y, z1}, {x, y, z1}, {x, y1, z1}, {x1, y1, z1}},
                {{x, y, z1}, {x, y, z}, {x, y1, z}, {x, y1, z1}},
                {{x1, y, z}, {x1, y, z1}, {x1, y1, z1}, {x1, y1, z}},
                {{x, y, z1}, {x1, y, z1}, {x1, y, z}, {x, y, z}},
                {{x, y1, z}, {x1, y1, z}, {x1, y1, z1}, {x, y1, z1}},
            };
            // All six faces share one UV rectangle, from (u, v) to (u + l, v + h), whereas the
            // game's cubes unwrap each face to its own region of the texture.
            float[][] uvs = {{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};
            polygons = new Polygon[faces.length];
            for (int f = 0; f < faces.length; f++) {
                Vertex[] sommets = new Vertex[4];
                for (int i = 0; i < 4; i++) {
                    sommets[i] = new Vertex(faces[f][i][0], faces[f][i][1], faces[f][i][2], uvs[i][0], uvs[i][1]);
                }
                polygons[f] = new Polygon(sommets);
            }
        }
    }
}
