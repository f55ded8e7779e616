// Remplaçant (stubs/) de com.mojang.blaze3d.vertex.MeshData du jeu : les sommets d'une couche compilée.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

/**
 * Not AutoCloseable in this stub, whereas the game's MeshData owns its buffers and releases them
 * on close.
 */
public final class MeshData {
    private final ByteBuffer vertexBuffer;
    private final ByteBuffer indexBuffer;
    private final DrawState drawState;

    public MeshData(ByteBuffer vertexBuffer, ByteBuffer indexBuffer, DrawState drawState) {
        this.vertexBuffer = vertexBuffer;
        this.indexBuffer = indexBuffer;
        this.drawState = drawState;
    }

    public ByteBuffer vertexBuffer() { return vertexBuffer; }

    public ByteBuffer indexBuffer() { return indexBuffer; }

    public DrawState drawState() { return drawState; }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, VertexFormat.Mode mode,
                            VertexFormat.IndexType indexType) {}
}
