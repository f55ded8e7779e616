/*
 * Lays out the native per-frame data structure and writes into it through static accessors.
 * Nothing is stored in the class: every method reads or writes the segment it is given, so the
 * caller owns the memory and must provide at least LAYOUT.byteSize() bytes. Array fields such as
 * the matrices are reached through handles with a sequence path, so their accessors take an
 * element index; scalar fields take none.
 */
package org.brabelor.render.minecraft.ffi;

import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemoryLayout.PathElement;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.VarHandle;

/**
 * Miroir Panama de la struct native {@code OmegaFrameData} : matrices, caméra, origine de rendu,
 * soleil et milieu de la caméra.
 */
public class FrameDataStruct {

    /**
     * Offsets are as follows: the three 16-float matrices occupy 0–191, cameraPosition sits at
     * 192, frameIndex at 204, renderOrigin at 208, sunDirection at 220, sunValid at 232 and
     * cameraMedium at 236, for 240 bytes in all with no padding.
     */
    public static final MemoryLayout LAYOUT = MemoryLayout.structLayout(
            MemoryLayout.sequenceLayout(16, ValueLayout.JAVA_FLOAT).withName("invProjMatrix"),
            MemoryLayout.sequenceLayout(16, ValueLayout.JAVA_FLOAT).withName("invViewMatrix"),
            MemoryLayout.sequenceLayout(16, ValueLayout.JAVA_FLOAT).withName("viewProjMatrix"),
            MemoryLayout.sequenceLayout(3, ValueLayout.JAVA_FLOAT).withName("cameraPosition"),
            ValueLayout.JAVA_INT.withName("frameIndex"),
            MemoryLayout.sequenceLayout(3, ValueLayout.JAVA_INT).withName("renderOrigin"),
            MemoryLayout.sequenceLayout(3, ValueLayout.JAVA_FLOAT).withName("sunDirection"),
            ValueLayout.JAVA_INT.withName("sunValid"),
            ValueLayout.JAVA_INT.withName("cameraMedium")
    ).withName("OmegaFrameData");

    /**
     * The open sequenceElement adds an index coordinate, so these handles take (segment, base
     * offset, index), while scalar handles take only (segment, base offset).
     */
    private static final VarHandle INV_PROJ      = LAYOUT.varHandle(PathElement.groupElement("invProjMatrix"), PathElement.sequenceElement());
    private static final VarHandle INV_VIEW      = LAYOUT.varHandle(PathElement.groupElement("invViewMatrix"), PathElement.sequenceElement());
    private static final VarHandle VIEW_PROJ     = LAYOUT.varHandle(PathElement.groupElement("viewProjMatrix"), PathElement.sequenceElement());
    private static final VarHandle CAMERA_POSITION = LAYOUT.varHandle(PathElement.groupElement("cameraPosition"), PathElement.sequenceElement());
    private static final VarHandle RENDER_ORIGIN   = LAYOUT.varHandle(PathElement.groupElement("renderOrigin"), PathElement.sequenceElement());
    private static final VarHandle FRAME_INDEX     = LAYOUT.varHandle(PathElement.groupElement("frameIndex"));
    private static final VarHandle SUN_DIRECTION   = LAYOUT.varHandle(PathElement.groupElement("sunDirection"), PathElement.sequenceElement());
    private static final VarHandle SUN_VALID       = LAYOUT.varHandle(PathElement.groupElement("sunValid"));
    private static final VarHandle CAMERA_MEDIUM   = LAYOUT.varHandle(PathElement.groupElement("cameraMedium"));

    public static void setInvProjMatrix(MemorySegment struct, int index, float value) {
        // Valid indices are 0 to 15; any other index throws IndexOutOfBoundsException. The index
        // is widened to the long coordinate the handle expects.
        INV_PROJ.set(struct, 0L, (long) index, value);
    }

    public static void setInvViewMatrix(MemorySegment struct, int index, float value) {
        INV_VIEW.set(struct, 0L, (long) index, value);
    }

    public static void setViewProjMatrix(MemorySegment struct, int index, float value) {
        VIEW_PROJ.set(struct, 0L, (long) index, value);
    }

    public static void setCameraPosition(MemorySegment struct, int index, float value) {
        // Valid indices are 0 to 2; the same bounds check applies to renderOrigin and
        // sunDirection.
        CAMERA_POSITION.set(struct, 0L, (long) index, value);
    }

    public static void setRenderOrigin(MemorySegment struct, int index, int value) {
        RENDER_ORIGIN.set(struct, 0L, (long) index, value);
    }

    public static void setSunDirection(MemorySegment struct, int index, float value) {
        SUN_DIRECTION.set(struct, 0L, (long) index, value);
    }

    public static float getSunDirection(MemorySegment struct, int index) {
        return (float) SUN_DIRECTION.get(struct, 0L, (long) index);
    }

    public static void setSunValid(MemorySegment struct, boolean valid) {
        // The boolean is stored as 1 or 0 so the native int field gets a definite value.
        SUN_VALID.set(struct, 0L, valid ? 1 : 0);
    }

    public static void setCameraMedium(MemorySegment struct, int value) {
        CAMERA_MEDIUM.set(struct, 0L, value);
    }

    public static int getSunValid(MemorySegment struct) {
        // Returns the raw int, which is 1 or 0 when written by setSunValid but can be any value
        // the native side stored.
        return (int) SUN_VALID.get(struct, 0L);
    }

    public static void setFrameIndex(MemorySegment struct, int value) {
        // This frameIndex is a 32-bit int, unlike the 64-bit frameIndex in GeometryBufferStruct.
        FRAME_INDEX.set(struct, 0L, value);
    }
}
