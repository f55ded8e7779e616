package org.brabelor.render.minecraft;

import com.mojang.blaze3d.vertex.PoseStack;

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
        // Chaque face de cube est un quad : le collecteur les plie en triangles, comme les
        // géométries custom.
        CollecteurDeSommets collecteur = new CollecteurDeSommets();
        Vector3f dest = new Vector3f();
        root.visit(poseStack, (pose, chemin, index, cube) -> {
            Matrix4f matrice = pose.pose();
            for (ModelPart.Polygon polygone : cube.polygons) {
                if (polygone.vertices().length != 4) {
                    continue;
                }
                for (ModelPart.Vertex sommet : polygone.vertices()) {
                    matrice.transformPosition(sommet.x() / UNITES_PAR_BLOC, sommet.y() / UNITES_PAR_BLOC,
                            sommet.z() / UNITES_PAR_BLOC, dest);
                    collecteur.addVertex(dest.x, dest.y, dest.z).setUv(sommet.u(), sommet.v());
                }
            }
        });
        return collecteur.versMaillage();
    }
}
