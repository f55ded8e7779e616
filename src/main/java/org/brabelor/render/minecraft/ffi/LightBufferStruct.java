/*
 * Describes two native structs with the foreign memory API and writes them: a per-chunk light
 * header, and an array of 16-byte light records that the header points to. Callers allocate both
 * segments. The header setters fill its address, counts and chunk origin through layout var
 * handles, while writeLight fills one record at fixed byte offsets.
 */
package org.brabelor.render.minecraft.ffi;

import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemoryLayout.PathElement;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.VarHandle;

public final class LightBufferStruct {
    private LightBufferStruct() {}

    /**
     * One light record is three position floats followed by a packed color int, 16 bytes with no
     * padding, and LIGHT_STRIDE and the offsets in writeLight must keep matching it.
     */
    public static final MemoryLayout LIGHT_LAYOUT = MemoryLayout.structLayout(
            MemoryLayout.sequenceLayout(3, ValueLayout.JAVA_FLOAT).withName("position"),
            ValueLayout.JAVA_INT.withName("color")
    ).withName("OmegaLight");

    public static final int LIGHT_STRIDE = 16;

    /**
     * On a 64-bit platform the address takes 8 bytes and the five ints take 20, so the trailing 4
     * bytes of padding round the size up to 32, a multiple of the address alignment.
     */
    public static final MemoryLayout LAYOUT = MemoryLayout.structLayout(
            ValueLayout.ADDRESS.withName("lightData"),
            ValueLayout.JAVA_INT.withName("lightCount"),
            ValueLayout.JAVA_INT.withName("totalCount"),
            ValueLayout.JAVA_INT.withName("chunkX"),
            ValueLayout.JAVA_INT.withName("chunkY"),
            ValueLayout.JAVA_INT.withName("chunkZ"),
            MemoryLayout.paddingLayout(4)
    ).withName("OmegaLightBuffer");

    private static final VarHandle LIGHT_DATA = LAYOUT.varHandle(PathElement.groupElement("lightData"));
    private static final VarHandle LIGHT_COUNT = LAYOUT.varHandle(PathElement.groupElement("lightCount"));
    private static final VarHandle TOTAL_COUNT = LAYOUT.varHandle(PathElement.groupElement("totalCount"));
    private static final VarHandle CHUNK_X = LAYOUT.varHandle(PathElement.groupElement("chunkX"));
    private static final VarHandle CHUNK_Y = LAYOUT.varHandle(PathElement.groupElement("chunkY"));
    private static final VarHandle CHUNK_Z = LAYOUT.varHandle(PathElement.groupElement("chunkZ"));

    public static void setLightData(MemorySegment struct, MemorySegment data) {
        // A null data segment is stored as address zero, which the native side sees as a null
        // pointer.
        LIGHT_DATA.set(struct, 0L, data != null ? data : MemorySegment.ofAddress(0));
    }

    public static void setLightCount(MemorySegment struct, int count) {
        LIGHT_COUNT.set(struct, 0L, count);
    }

    public static void setTotalCount(MemorySegment struct, int total) {
        TOTAL_COUNT.set(struct, 0L, total);
    }

    public static void setChunkOrigin(MemorySegment struct, int x, int y, int z) {
        CHUNK_X.set(struct, 0L, x);
        CHUNK_Y.set(struct, 0L, y);
        CHUNK_Z.set(struct, 0L, z);
    }

    public static void writeLight(MemorySegment lights, int index, float x, float y, float z,
                                  int rgb, int level) {
        // The long cast makes the multiply 64-bit, so a large index does not overflow int.
        long base = index * (long) LIGHT_STRIDE;
        lights.set(ValueLayout.JAVA_FLOAT, base, x);
        lights.set(ValueLayout.JAVA_FLOAT, base + 4, y);
        lights.set(ValueLayout.JAVA_FLOAT, base + 8, z);

        // Color packed as R | G << 8 | B << 16, with the 4-bit light level in the top byte
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // For rgb 0x112233 and level 15 this gives 0x0F332211, and a level of 17 keeps only its
        // low 4 bits and stores 1.
        int packed = r | (g << 8) | (b << 16) | ((level & 0xF) << 24);
        lights.set(ValueLayout.JAVA_INT, base + 12, packed);
    }
}
