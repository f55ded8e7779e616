package org.brabelor.render.minecraft;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

/**
 * Un {@link VertexConsumer} qui ne dessine rien : il garde la position et les coordonnées
 * de texture de chaque sommet qu'on lui écrit, pour en faire ensuite un maillage.
 */
public final class CollecteurDeSommets implements VertexConsumer {

    /** Au-delà de 65536 sommets, les suivants sont ignorés. */
    private static final int MAX_SOMMETS = 1 << 16;

    /** Chaque sommet : x, y, z, u, v. */
    private final ArrayList<float[]> sommets = new ArrayList<>();

    /**
     * Dernières coordonnées de texture reçues. Elles peuvent arriver après la position,
     * sur le même sommet : on les rattache alors au sommet déjà posé.
     */
    private float u, v;
    private boolean debordement;

    /** Nombre de sommets déjà écrits. */
    public int nombreDeSommets() { return sommets.size(); }

    /** Vrai si le plafond de sommets a été atteint et que des sommets ont été ignorés. */
    public boolean aDeborde() { return debordement; }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (sommets.size() >= MAX_SOMMETS) {
            debordement = true;
            return this;
        }
        sommets.add(new float[]{ x, y, z, u, v });
        return this;
    }

    @Override
    public VertexConsumer setUv(float nu, float nv) {
        this.u = nu;
        this.v = nv;
        // Quand les UV arrivent après le point, ils appartiennent au point déjà posé (sauf s'il a été ignoré).
        if (!sommets.isEmpty() && !debordement) {
            float[] dernier = sommets.get(sommets.size() - 1);
            dernier[3] = nu;
            dernier[4] = nv;
        }
        return this;
    }

    // ===== Tout le reste est ignoré : seules la position et la texture sont gardées. =====

    @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer setColor(int argb) { return this; }
    @Override public VertexConsumer setUv1(int valeur1, int valeur2) { return this; }
    @Override public VertexConsumer setUv2(int valeur1, int valeur2) { return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    @Override public VertexConsumer setLineWidth(float w) { return this; }

    // ------------------------------------------------------------------------
    // Du modèle au maillage : chaque quad devient deux triangles.
    // ------------------------------------------------------------------------

    /**
     * Plie les sommets écrits en quads, et les quads en deux triangles. Les sommets en trop
     * (moins de quatre à la fin) sont ignorés.
     */
    public EntityMeshExtractor.Mesh versMaillage() {
        int quads = sommets.size() / 4;
        if (quads == 0) return EntityMeshExtractor.vide();

        float[] positions = new float[quads * 4 * 3];
        float[] uvs = new float[quads * 4 * 2];
        int[] indices = new int[quads * 6];

        for (int q = 0; q < quads; q++) {
            int base = q * 4;
            for (int s = 0; s < 4; s++) {
                float[] sommet = sommets.get(base + s);
                int posBase = (base + s) * 3;
                positions[posBase] = sommet[0];
                positions[posBase + 1] = sommet[1];
                positions[posBase + 2] = sommet[2];
                int uvBase = (base + s) * 2;
                uvs[uvBase] = sommet[3];
                uvs[uvBase + 1] = sommet[4];
            }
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
}
