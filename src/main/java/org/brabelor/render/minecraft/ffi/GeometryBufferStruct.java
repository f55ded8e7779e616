/*
 * Describes the native geometry buffer descriptor and writes its fields into a caller-provided
 * segment. A descriptor refers to vertex and index memory by address, with counts and byte strides
 * describing how to walk it, plus a format code, pass flags, a frame index and a chunk origin. The
 * class holds only constants and VarHandles; each setter writes straight into the segment it is
 * given and checks nothing about the values. The pass flags are single bits 8 through 11 and can
 * be combined with bitwise OR.
 */
package org.brabelor.render.minecraft.ffi;

import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemoryLayout.PathElement;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.VarHandle;

/**
 * Miroir Panama de la struct native {@code OmegaGeometryBuffer} : pointeurs de sommets et d'indices,
 * tailles, format, drapeaux, index d'image et origine du chunk.
 */
public class GeometryBufferStruct {

    /** Valeur du champ {@code format} pour la géométrie éclairée. */
    public static final int FORMAT_LIT = 2;

    // Drapeaux de passe du champ {@code flags}.
    public static final int FLAG_NONE            = 0;
    /**
     * Values are 256, 512, 1024 and 2048; for example, FLAG_ALPHA_TEST | FLAG_TRANSLUCENT gives
     * 768.
     */
    public static final int FLAG_ALPHA_TEST      = 1 << 8;
    public static final int FLAG_TRANSLUCENT     = 1 << 9;
    public static final int FLAG_SHADOW_ONLY     = 1 << 10;
    public static final int FLAG_SECONDARY_ONLY  = 1 << 11;

    // Le remplissage final aligne la struct (64 octets) sur 8 octets.
    public static final MemoryLayout LAYOUT = MemoryLayout.structLayout(
            ValueLayout.ADDRESS.withName("vertexData"),
            ValueLayout.ADDRESS.withName("indexData"),
            ValueLayout.JAVA_INT.withName("vertexCount"),
            ValueLayout.JAVA_INT.withName("indexCount"),
            ValueLayout.JAVA_INT.withName("vertexStrideBytes"),
            ValueLayout.JAVA_INT.withName("indexStrideBytes"),
            ValueLayout.JAVA_INT.withName("format"),
            ValueLayout.JAVA_INT.withName("flags"),
            ValueLayout.JAVA_LONG.withName("frameIndex"),
            ValueLayout.JAVA_INT.withName("chunkX"),
            ValueLayout.JAVA_INT.withName("chunkY"),
            ValueLayout.JAVA_INT.withName("chunkZ"),
            MemoryLayout.paddingLayout(4)
    ).withName("OmegaGeometryBuffer");

    /**
     * With a plain group path, each handle takes (segment, base offset), hence the 0L in every
     * setter.
     */
    private static final VarHandle VERTEX_DATA         = LAYOUT.varHandle(PathElement.groupElement("vertexData"));
    private static final VarHandle INDEX_DATA          = LAYOUT.varHandle(PathElement.groupElement("indexData"));
    private static final VarHandle VERTEX_COUNT        = LAYOUT.varHandle(PathElement.groupElement("vertexCount"));
    private static final VarHandle INDEX_COUNT         = LAYOUT.varHandle(PathElement.groupElement("indexCount"));
    private static final VarHandle VERTEX_STRIDE       = LAYOUT.varHandle(PathElement.groupElement("vertexStrideBytes"));
    private static final VarHandle INDEX_STRIDE        = LAYOUT.varHandle(PathElement.groupElement("indexStrideBytes"));
    private static final VarHandle FORMAT              = LAYOUT.varHandle(PathElement.groupElement("format"));
    private static final VarHandle FLAGS               = LAYOUT.varHandle(PathElement.groupElement("flags"));
    private static final VarHandle FRAME_INDEX         = LAYOUT.varHandle(PathElement.groupElement("frameIndex"));
    private static final VarHandle CHUNK_X             = LAYOUT.varHandle(PathElement.groupElement("chunkX"));
    private static final VarHandle CHUNK_Y             = LAYOUT.varHandle(PathElement.groupElement("chunkY"));
    private static final VarHandle CHUNK_Z             = LAYOUT.varHandle(PathElement.groupElement("chunkZ"));

    public static void setVertexData(MemorySegment struct, MemorySegment data) {
        // A null argument is written as address 0, so the native side receives a null pointer
        // instead of Java throwing. Storing a heap segment in an address field throws
        // IllegalArgumentException, so the data must live in native memory.
        VERTEX_DATA.set(struct, 0L, data != null ? data : MemorySegment.ofAddress(0));
    }

    public static void setIndexData(MemorySegment struct, MemorySegment data) {
        INDEX_DATA.set(struct, 0L, data != null ? data : MemorySegment.ofAddress(0));
    }

    public static void setVertexCount(MemorySegment struct, int value) {
        // Counts and strides are written as given, with no check against the data. For example, 4
        // vertices at a 32-byte stride describe 128 bytes of vertex memory.
        VERTEX_COUNT.set(struct, 0L, value);
    }

    public static void setIndexCount(MemorySegment struct, int value) {
        INDEX_COUNT.set(struct, 0L, value);
    }

    public static void setVertexStrideBytes(MemorySegment struct, int value) {
        VERTEX_STRIDE.set(struct, 0L, value);
    }

    public static void setIndexStrideBytes(MemorySegment struct, int value) {
        INDEX_STRIDE.set(struct, 0L, value);
    }

    public static void setFormat(MemorySegment struct, int value) {
        // FORMAT_LIT, value 2, is the only format code defined here.
        FORMAT.set(struct, 0L, value);
    }

    public static void setFlags(MemorySegment struct, int value) {
        FLAGS.set(struct, 0L, value);
    }

    public static void setFrameIndex(MemorySegment struct, long value) {
        // The 64-bit field sits at offset 40, already 8-byte aligned because the six ints before
        // it end exactly there.
        FRAME_INDEX.set(struct, 0L, value);
    }

    public static void setChunkOrigin(MemorySegment struct, int x, int y, int z) {
        // The three ints sit at offsets 48, 52 and 56 and are written one after another, not as an
        // atomic group.
        CHUNK_X.set(struct, 0L, x);
        CHUNK_Y.set(struct, 0L, y);
        CHUNK_Z.set(struct, 0L, z);
    }
}
