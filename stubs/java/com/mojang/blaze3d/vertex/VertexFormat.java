// Remplaçant (stubs/) de com.mojang.blaze3d.vertex.VertexFormat du jeu : attributs et décalages d'un
// sommet, modes de primitive et types d'indices.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class VertexFormat {
    private final List<VertexFormatElement> elements;

    public VertexFormat(VertexFormatElement... elements) { this.elements = List.of(elements); }

    public int getVertexSize() {
        int taille = 0;
        for (VertexFormatElement e : elements) taille += e.byteSize();
        return taille;
    }

    /** Décalage de l'attribut dans un sommet, -1 s'il est absent. */
    public int getOffset(VertexFormatElement element) {
        int decalage = 0;
        for (VertexFormatElement e : elements) {
            if (e.equals(element)) return decalage;
            decalage += e.byteSize();
        }
        return -1;
    }

    public enum Mode {
        LINES, TRIANGLES, TRIANGLE_STRIP, QUADS;

        /** Indices nécessaires pour dessiner ce nombre de sommets en triangles (ou segments). */
        public int indexCount(int vertices) {
            return switch (this) {
                case LINES, TRIANGLES -> vertices;
                case TRIANGLE_STRIP -> Math.max(0, vertices - 2) * 3;
                case QUADS -> vertices / 4 * 6;
            };
        }
    }

    public enum IndexType {
        SHORT(2), INT(4);

        public final int bytes;

        IndexType(int bytes) { this.bytes = bytes; }

        public static IndexType least(int indices) { return indices > 0xFFFF ? INT : SHORT; }
    }
}
