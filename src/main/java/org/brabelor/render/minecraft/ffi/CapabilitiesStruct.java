/*
 * Describes the native capabilities structure as a foreign-memory layout and copies one instance
 * into an immutable Java record. The layout is a 256-byte name buffer followed by fourteen 32-bit
 * ints and two floats, so field order and sizes must match the native definition exactly; offsets
 * are derived from the layout, never hard-coded. Each field gets one VarHandle, built once by name
 * from the layout. read copies the name up to its first zero byte, then fetches each field through
 * its handle and turns the int flags into booleans with a nonzero test.
 */
package org.brabelor.render.minecraft.ffi;

import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.VarHandle;
import java.nio.charset.StandardCharsets;

/**
 * Miroir Panama de la struct native {@code OmegaCapabilities}.
 *
 * <p>Lecture seule : la struct est copiée dans un record Java.</p>
 */
public final class CapabilitiesStruct {
    /**
     * read always copies exactly this many bytes, so the segment passed in must span at least
     * LAYOUT.byteSize() bytes.
     */
    public static final int DEVICE_NAME_LENGTH = 256;

    /**
     * Size is 256 + 14×4 + 2×4 = 320 bytes; no padding is needed, because every field after the
     * byte array lands on a 4-byte boundary.
     */
    public static final MemoryLayout LAYOUT = MemoryLayout.structLayout(
            MemoryLayout.sequenceLayout(DEVICE_NAME_LENGTH, ValueLayout.JAVA_BYTE).withName("deviceName"),
            ValueLayout.JAVA_INT.withName("vramTotalMb"),
            ValueLayout.JAVA_INT.withName("vramBudgetMb"),
            ValueLayout.JAVA_INT.withName("vramSceneMb"),
            ValueLayout.JAVA_INT.withName("rayTracingAvailable"),
            ValueLayout.JAVA_INT.withName("dlssAvailable"),
            ValueLayout.JAVA_INT.withName("fsr3Available"),
            ValueLayout.JAVA_INT.withName("frameGenerationAvailable"),
            ValueLayout.JAVA_INT.withName("sharedDevice"),
            ValueLayout.JAVA_INT.withName("validationActive"),
            ValueLayout.JAVA_INT.withName("renderWidth"),
            ValueLayout.JAVA_INT.withName("renderHeight"),
            ValueLayout.JAVA_INT.withName("displayWidth"),
            ValueLayout.JAVA_INT.withName("displayHeight"),
            ValueLayout.JAVA_INT.withName("tlasInstances"),
            ValueLayout.JAVA_FLOAT.withName("gpuFrameMs"),
            ValueLayout.JAVA_FLOAT.withName("upscaleMs")
    ).withName("OmegaCapabilities");

    private static VarHandle handle(String field) {
        // Each handle takes the segment plus a base offset, which is why every access below passes
        // 0L; a misspelled field name throws IllegalArgumentException here, during class
        // initialization.
        return LAYOUT.varHandle(MemoryLayout.PathElement.groupElement(field));
    }

    private static final VarHandle VRAM_TOTAL = handle("vramTotalMb");
    private static final VarHandle VRAM_BUDGET = handle("vramBudgetMb");
    private static final VarHandle VRAM_SCENE = handle("vramSceneMb");
    private static final VarHandle RAY_TRACING = handle("rayTracingAvailable");
    private static final VarHandle DLSS = handle("dlssAvailable");
    private static final VarHandle FSR3 = handle("fsr3Available");
    private static final VarHandle FRAME_GEN = handle("frameGenerationAvailable");
    private static final VarHandle SHARED_DEVICE = handle("sharedDevice");
    private static final VarHandle VALIDATION = handle("validationActive");
    private static final VarHandle RENDER_W = handle("renderWidth");
    private static final VarHandle RENDER_H = handle("renderHeight");
    private static final VarHandle DISPLAY_W = handle("displayWidth");
    private static final VarHandle DISPLAY_H = handle("displayHeight");
    private static final VarHandle TLAS = handle("tlasInstances");
    private static final VarHandle GPU_MS = handle("gpuFrameMs");
    private static final VarHandle UPSCALE_MS = handle("upscaleMs");

    private CapabilitiesStruct() {
    }

    /**
     * Lit {@code struct} et le copie dans un {@link Capabilities} Java pur ; le nom du périphérique
     * s'arrête au premier octet nul.
     */
    public static Capabilities read(MemorySegment struct) {
        byte[] nameBytes = new byte[DEVICE_NAME_LENGTH];
        // Throws IndexOutOfBoundsException if the segment is shorter than 256 bytes.
        MemorySegment.copy(struct, ValueLayout.JAVA_BYTE, 0, nameBytes, 0, DEVICE_NAME_LENGTH);
        int end = 0;
        // Stops at the first zero byte; for example, bytes "GPU" followed by 0 give end = 3, and a
        // name with no zero byte uses all 256 bytes.
        while (end < nameBytes.length && nameBytes[end] != 0) {
            end++;
        }
        // Malformed UTF-8 sequences are replaced with the replacement character rather than
        // raising an error.
        String deviceName = new String(nameBytes, 0, end, StandardCharsets.UTF_8);
        // Arguments must follow the record's component order exactly. Flags count as true for any
        // nonzero int, so a stored 2 reads as true.
        return new Capabilities(
                deviceName,
                (int) VRAM_TOTAL.get(struct, 0L),
                (int) VRAM_BUDGET.get(struct, 0L),
                (int) VRAM_SCENE.get(struct, 0L),
                (int) RAY_TRACING.get(struct, 0L) != 0,
                (int) DLSS.get(struct, 0L) != 0,
                (int) FSR3.get(struct, 0L) != 0,
                (int) FRAME_GEN.get(struct, 0L) != 0,
                (int) SHARED_DEVICE.get(struct, 0L) != 0,
                (int) VALIDATION.get(struct, 0L) != 0,
                (int) RENDER_W.get(struct, 0L),
                (int) RENDER_H.get(struct, 0L),
                (int) DISPLAY_W.get(struct, 0L),
                (int) DISPLAY_H.get(struct, 0L),
                (int) TLAS.get(struct, 0L),
                (float) GPU_MS.get(struct, 0L),
                (float) UPSCALE_MS.get(struct, 0L));
    }

    /**
     * Instantané immuable des capacités lues dans la struct native.
     */
    public record Capabilities(
            String deviceName,
            int vramTotalMb,
            int vramBudgetMb,
            int vramSceneMb,
            boolean rayTracing,
            boolean dlss,
            boolean fsr3,
            boolean frameGeneration,
            boolean sharedDevice,
            boolean validationActive,
            int renderWidth,
            int renderHeight,
            int displayWidth,
            int displayHeight,
            int tlasInstances,
            float gpuFrameMs,
            float upscaleMs) {

        /**
         * Capacités vides : aucune fonctionnalité disponible, toutes les valeurs à zéro.
         */
        public static Capabilities unavailable() {
            // The empty name and zero display width make engineRunning return false for this
            // value.
            return new Capabilities("", 0, 0, 0, false, false, false, false, false, false,
                    0, 0, 0, 0, 0, 0.0f, 0.0f);
        }

        /** Le moteur tourne si le ray tracing est disponible et qu'une largeur d'affichage est connue. */
        public boolean engineRunning() {
            // For example, rayTracing true with displayWidth 0 gives false, as does displayWidth
            // 1920 with rayTracing false.
            return rayTracing && displayWidth > 0;
        }
    }
}
