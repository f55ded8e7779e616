package org.brabelor.render.minecraft;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Transforme l'arbre d'un modèle d'entité en géométrie : positions,
 * coordonnées de texture et indices.
 *
 * <p>Seules les parties visibles sont parcourues, chacune sous sa propre
 * transformation, les enfants après leur parent. Chaque face de cube devient
 * deux triangles. Les positions sont exprimées dans l'espace de la pose
 * (relatif à la caméra).
 */
public final class EntityMeshExtractor {

    /** Unités du modèle par bloc. */
    private static final float UNITES_PAR_BLOC = 16f;

    private EntityMeshExtractor() {}

    /** Géométrie : x, y, z puis u, v par sommet, et trois indices par triangle. */
    public static final class Mesh {
        public final float[] positions;
        public final float[] uvs;
        public final int[] indices;

        private Mesh(float[] positions, float[] uvs, int[] indices) {
            this.positions = positions;
            this.uvs = uvs;
            this.indices = indices;
        }

        public int vertexCount() { return positions.length / 3; }

        public int triangleCount() { return indices.length / 3; }

        public boolean isEmpty() { return indices.length == 0; }
    }

    private static final Mesh VIDE = new Mesh(new float[0], new float[0], new int[0]);

    /** La géométrie vide. */
    public static Mesh vide() { return VIDE; }

    public static Mesh creer(float[] positions, float[] uvs, int[] indices) {
        return new Mesh(positions, uvs, indices);
    }

    /**
     * Produit la géométrie d'un modèle sous la pose courante.
     *
     * @return la géométrie, ou {@link #vide()} s'il n'y a ni modèle ni pose
     */
    public static Mesh extract(ModelPart root, PoseStack poseStack) {
        if (root == null || poseStack == null) {
            return vide();
        }
        float[][] positions = {new float[64 * 3]};
        float[][] uvs = {new float[64 * 2]};
        int[] sommets = {0};
        Vector3f dest = new Vector3f();

        root.visit(poseStack, (pose, chemin, index, cube) -> {
            Matrix4f matrice = pose.pose();
            for (ModelPart.Polygon polygone : cube.polygons) {
                if (polygone.vertices().length != 4) {
                    continue;
                }
                if ((sommets[0] + 4) * 3 > positions[0].length) {
                    positions[0] = Arrays.copyOf(positions[0], positions[0].length * 2);
                    uvs[0] = Arrays.copyOf(uvs[0], uvs[0].length * 2);
                }
                for (ModelPart.Vertex sommet : polygone.vertices()) {
                    matrice.transformPosition(sommet.x() / UNITES_PAR_BLOC, sommet.y() / UNITES_PAR_BLOC,
                            sommet.z() / UNITES_PAR_BLOC, dest);
                    int s = sommets[0]++;
                    positions[0][s * 3] = dest.x;
                    positions[0][s * 3 + 1] = dest.y;
                    positions[0][s * 3 + 2] = dest.z;
                    uvs[0][s * 2] = sommet.u();
                    uvs[0][s * 2 + 1] = sommet.v();
                }
            }
        });

        int quads = sommets[0] / 4;
        if (quads == 0) {
            return vide();
        }
        // 0, 1, 2 puis 2, 3, 0 : le même enroulement que ItemMeshExtractor.
        int[] indices = new int[quads * 6];
        for (int q = 0; q < quads; q++) {
            int base = q * 4;
            int indexBase = q * 6;
            indices[indexBase] = base;
            indices[indexBase + 1] = base + 1;
            indices[indexBase + 2] = base + 2;
            indices[indexBase + 3] = base + 2;
            indices[indexBase + 4] = base + 3;
            indices[indexBase + 5] = base;
        }
        return creer(Arrays.copyOf(positions[0], sommets[0] * 3), Arrays.copyOf(uvs[0], sommets[0] * 2), indices);
    }
}
