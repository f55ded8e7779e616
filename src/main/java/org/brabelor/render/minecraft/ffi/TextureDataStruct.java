/*
 * Describes a texture descriptor struct and writes its fields into a caller-allocated segment:
 * five ints for atlas, size, format and mip count, then a pointer to the pixel data.
 */
package org.brabelor.render.minecraft.ffi;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;
import static java.lang.foreign.ValueLayout.ADDRESS;
import static java.lang.foreign.ValueLayout.JAVA_INT;

import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.invoke.VarHandle;

public class TextureDataStruct {
    /**
     * The five ints end at byte 20, and the 4 bytes of padding move pixelData to offset 24 so it
     * meets 8-byte address alignment on a 64-bit platform, which structLayout checks.
     */
    public static final MemoryLayout LAYOUT = MemoryLayout.structLayout(
            JAVA_INT.withName("atlasId"),
            JAVA_INT.withName("width"),
            JAVA_INT.withName("height"),
            JAVA_INT.withName("format"),
            JAVA_INT.withName("mipLevels"),
            MemoryLayout.paddingLayout(4),
            ADDRESS.withName("pixelData")
    ).withName("OmegaTextureData");

    private static final VarHandle ATLAS_ID = LAYOUT.varHandle(groupElement("atlasId"));
    private static final VarHandle WIDTH = LAYOUT.varHandle(groupElement("width"));
    private static final VarHandle HEIGHT = LAYOUT.varHandle(groupElement("height"));
    private static final VarHandle FORMAT = LAYOUT.varHandle(groupElement("format"));
    private static final VarHandle MIP_LEVELS = LAYOUT.varHandle(groupElement("mipLevels"));
    private static final VarHandle PIXEL_DATA = LAYOUT.varHandle(groupElement("pixelData"));

    /**
     * Each setter writes one field through its handle at base offset 0, so struct must start at
     * the descriptor itself.
     */
    public static void setAtlasId(MemorySegment struct, int value) {
        ATLAS_ID.set(struct, 0L, value);
    }

    public static void setWidth(MemorySegment struct, int value) {
        WIDTH.set(struct, 0L, value);
    }

    public static void setHeight(MemorySegment struct, int value) {
        HEIGHT.set(struct, 0L, value);
    }

    public static void setFormat(MemorySegment struct, int value) {
        FORMAT.set(struct, 0L, value);
    }

    public static void setMipLevels(MemorySegment struct, int value) {
        MIP_LEVELS.set(struct, 0L, value);
    }

    public static void setPixelData(MemorySegment struct, MemorySegment data) {
        // A null segment is stored as address zero, so native code receives a null pixel pointer.
        PIXEL_DATA.set(struct, 0L, data != null ? data : MemorySegment.ofAddress(0));
    }
}
