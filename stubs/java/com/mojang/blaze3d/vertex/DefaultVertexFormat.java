// Remplaçant (stubs/) de com.mojang.blaze3d.vertex.DefaultVertexFormat du jeu : le format des sommets
// de section (32 octets : position, couleur, UV, lumière, normale).
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat(VertexFormatElement.POSITION,
            VertexFormatElement.COLOR, VertexFormatElement.UV0, VertexFormatElement.UV2, VertexFormatElement.NORMAL);

    private DefaultVertexFormat() {}
}
