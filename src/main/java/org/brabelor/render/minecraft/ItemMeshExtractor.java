package org.brabelor.render.minecraft;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.MeshView;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Transforme les quads d'un modèle d'item en géométrie : positions,
 * coordonnées de texture et indices.
 *
 * <p>Chaque quadrilatère devient deux triangles. Les positions passent par la
 * matrice de la pose courante.
 */
public final class ItemMeshExtractor {

    /** Sommets d'un quadrilatère. */
    private static final int SOMMETS_PAR_QUAD = 4;

    private ItemMeshExtractor() {}

    /**
     * Produit la géométrie d'une liste de quads, coordonnées de texture
     * comprises.
     *
     * @param quads     les quads à convertir
     * @param poseStack la pile de poses dont la matrice courante transforme
     *                  les positions
     * @return la géométrie, ou {@link EntityMeshExtractor#vide()} s'il
     *         n'y a ni quad ni matrice
     */
    public static EntityMeshExtractor.Mesh extract(List<BakedQuad> quads, PoseStack poseStack) {
        if (quads == null || quads.isEmpty() || poseStack == null) {
            return EntityMeshExtractor.vide();
        }

        int sommets = quads.size() * SOMMETS_PAR_QUAD;
        float[] positions = new float[sommets * 3];
        float[] uvs = new float[sommets * 2];
        int[] indices = new int[quads.size() * 6];

        Matrix4f pose = poseStack.last().pose();
        Vector3f dest = new Vector3f();

        for (int q = 0; q < quads.size(); q++) {
            BakedQuad quad = quads.get(q);
            int base = q * SOMMETS_PAR_QUAD;
            for (int v = 0; v < SOMMETS_PAR_QUAD; v++) {
                Vector3fc p = quad.position(v);
                pose.transformPosition(p.x(), p.y(), p.z(), dest);
                int posIndex = (base + v) * 3;
                positions[posIndex] = dest.x;
                positions[posIndex + 1] = dest.y;
                positions[posIndex + 2] = dest.z;

                long empaquete = quad.packedUV(v);
                int uvIndex = (base + v) * 2;
                uvs[uvIndex] = uDe(empaquete);
                uvs[uvIndex + 1] = vDe(empaquete);
            }

            // 0, 1, 2 puis 2, 3, 0.
            int indexBase = q * 6;
            indices[indexBase] = base;
            indices[indexBase + 1] = base + 1;
            indices[indexBase + 2] = base + 2;
            indices[indexBase + 3] = base + 2;
            indices[indexBase + 4] = base + 3;
            indices[indexBase + 5] = base;
        }

        return EntityMeshExtractor.creer(positions, uvs, indices);
    }

    /**
     * Relit un maillage Fabric : positions passées par la matrice courante,
     * coordonnées de texture reprises telles quelles.
     *
     * @param mesh      le maillage Fabric ; {@code null}, ou sans quad, et rien
     * @param poseStack la pile de poses ; {@code null}, et rien
     * @return la géométrie, ou {@link EntityMeshExtractor#vide()}
     */
    public static EntityMeshExtractor.Mesh extraireDUnMeshFabric(MeshView mesh, PoseStack poseStack) {
        if (mesh == null || poseStack == null || mesh.size() == 0) {
            return EntityMeshExtractor.vide();
        }

        int nbQuads = mesh.size();
        int sommets = nbQuads * SOMMETS_PAR_QUAD;
        float[] positions = new float[sommets * 3];
        float[] uvs = new float[sommets * 2];
        int[] indices = new int[nbQuads * 6];

        Matrix4f pose = poseStack.last().pose();
        Vector3f dest = new Vector3f();
        int[] curseur = {0};

        mesh.forEach(quad -> {
            // Ignore tout quad au-delà du nombre annoncé par size().
            int q = curseur[0]++;
            if (q >= nbQuads) {
                return;
            }
            int base = q * SOMMETS_PAR_QUAD;
            for (int v = 0; v < SOMMETS_PAR_QUAD; v++) {
                pose.transformPosition(quad.x(v), quad.y(v), quad.z(v), dest);
                int posIndex = (base + v) * 3;
                positions[posIndex] = dest.x;
                positions[posIndex + 1] = dest.y;
                positions[posIndex + 2] = dest.z;

                int uvIndex = (base + v) * 2;
                uvs[uvIndex] = quad.u(v);
                uvs[uvIndex + 1] = quad.v(v);
            }

            // Même enroulement que dans extract.
            int indexBase = q * 6;
            indices[indexBase] = base;
            indices[indexBase + 1] = base + 1;
            indices[indexBase + 2] = base + 2;
            indices[indexBase + 3] = base + 2;
            indices[indexBase + 4] = base + 3;
            indices[indexBase + 5] = base;
        });

        return EntityMeshExtractor.creer(positions, uvs, indices);
    }

    /**
     * Met à plat les quads des parties : ceux sans face, puis ceux de chaque
     * face.
     *
     * @param parties les parties du modèle ; {@code null}, et rien
     * @return tous leurs quads
     */
    public static List<BakedQuad> rassemblerLesQuads(List<BlockStateModelPart> parties) {
        if (parties == null || parties.isEmpty()) {
            return List.of();
        }
        ArrayList<BakedQuad> tous = new ArrayList<>();
        for (int p = 0; p < parties.size(); p++) {
            BlockStateModelPart partie = parties.get(p);
            if (partie == null) {
                continue;
            }
            ajouter(tous, partie.getQuads(null));
            for (Direction face : Direction.values()) {
                ajouter(tous, partie.getQuads(face));
            }
        }
        return tous;
    }

    private static void ajouter(List<BakedQuad> cible, List<BakedQuad> source) {
        if (source != null && !source.isEmpty()) {
            cible.addAll(source);
        }
    }

    /** Moitié haute du {@code packedUV}, en flottant. */
    public static float uDe(long packedUV) {
        return Float.intBitsToFloat((int) (packedUV >>> Integer.SIZE));
    }

    /** Moitié basse du {@code packedUV}, en flottant. */
    public static float vDe(long packedUV) {
        return Float.intBitsToFloat((int) (packedUV & 0xFFFF_FFFFL));
    }
}
