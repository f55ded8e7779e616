// Remplaçant (stubs/) de com.mojang.blaze3d.vertex.VertexFormatElement du jeu : un attribut de sommet.
package com.mojang.blaze3d.vertex;

public record VertexFormatElement(String name, int byteSize) {
    public static final VertexFormatElement POSITION = new VertexFormatElement("Position", 12);
    public static final VertexFormatElement COLOR = new VertexFormatElement("Color", 4);
    public static final VertexFormatElement UV0 = new VertexFormatElement("UV0", 8);
    public static final VertexFormatElement UV2 = new VertexFormatElement("UV2", 4);
    /** Normale sur trois octets, plus un octet de remplissage. */
    public static final VertexFormatElement NORMAL = new VertexFormatElement("Normal", 4);
}
