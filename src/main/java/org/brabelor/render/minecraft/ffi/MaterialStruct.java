/*
 * Writes material records into a caller-allocated palette segment, one 32-byte record per index,
 * with byte offsets hard-coded to match LAYOUT.
 */
package org.brabelor.render.minecraft.ffi;

import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;

public final class MaterialStruct {
    public static final MemoryLayout LAYOUT = MemoryLayout.structLayout(
            MemoryLayout.sequenceLayout(3, ValueLayout.JAVA_FLOAT).withName("f0"),
            ValueLayout.JAVA_FLOAT.withName("roughness"),
            ValueLayout.JAVA_FLOAT.withName("metallic"),
            MemoryLayout.sequenceLayout(3, ValueLayout.JAVA_FLOAT).withName("extinction")
    ).withName("OmegaMaterial");

    /**
     * Eight 4-byte floats with no padding make 32 bytes, and write relies on this when it adds
     * fixed offsets.
     */
    public static final long STRIDE = LAYOUT.byteSize();

    private MaterialStruct() {}

    public static void write(MemorySegment palette, int index,
                             float f0r, float f0g, float f0b,
                             float roughness, float metallic) {
        // Writes the same record with all three extinction components set to zero.
        write(palette, index, f0r, f0g, f0b, roughness, metallic, 0.0f, 0.0f, 0.0f);
    }

    public static void write(MemorySegment palette, int index,
                             float f0r, float f0g, float f0b,
                             float roughness, float metallic,
                             float extR, float extG, float extB) {
        // STRIDE is long, so the product is 64-bit, and index 2 starts at byte 64 with its
        // metallic value landing at byte 80.
        long base = index * STRIDE;

        palette.set(ValueLayout.JAVA_FLOAT, base + 0, f0r);
        palette.set(ValueLayout.JAVA_FLOAT, base + 4, f0g);
        palette.set(ValueLayout.JAVA_FLOAT, base + 8, f0b);

        palette.set(ValueLayout.JAVA_FLOAT, base + 12, roughness);
        palette.set(ValueLayout.JAVA_FLOAT, base + 16, metallic);

        // Offsets 20 to 28 hold the extinction triple, after roughness at 12 and metallic at 16.
        palette.set(ValueLayout.JAVA_FLOAT, base + 20, extR);
        palette.set(ValueLayout.JAVA_FLOAT, base + 24, extG);
        palette.set(ValueLayout.JAVA_FLOAT, base + 28, extB);
    }
}
