/*
 * Mirrors one render settings struct for native code: LAYOUT fixes the field order, each field
 * gets a var handle, and write copies an OmegaConfig into a caller-allocated segment in one pass.
 * write clamps the config before reading it, turns booleans into 0 or 1 ints and spreads the sun
 * direction over three floats. The getters read selected fields back from the same segment through
 * the same handles, so a value read is the one write stored after clamping.
 */
package org.brabelor.render.minecraft.ffi;

import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemoryLayout.PathElement;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.VarHandle;

import org.brabelor.render.config.OmegaConfig;

public final class RenderSettingsStruct {
    /**
     * Every member is a 4-byte int or float, so no padding is needed, and sunDirection starts at
     * byte 20 after the five leading ints. The field order here is the binary contract with the
     * native side.
     */
    public static final MemoryLayout LAYOUT = MemoryLayout.structLayout(
            ValueLayout.JAVA_INT.withName("bounceCount"),
            ValueLayout.JAVA_INT.withName("samplesPerPixel"),
            ValueLayout.JAVA_INT.withName("debugView"),
            ValueLayout.JAVA_INT.withName("accumulationEnabled"),
            ValueLayout.JAVA_INT.withName("vramBudgetMb"),
            MemoryLayout.sequenceLayout(3, ValueLayout.JAVA_FLOAT).withName("sunDirection"),
            ValueLayout.JAVA_FLOAT.withName("sunIntensity"),
            ValueLayout.JAVA_INT.withName("denoiserEnabled"),
            ValueLayout.JAVA_INT.withName("denoiserIterations"),
            ValueLayout.JAVA_FLOAT.withName("blockLightIntensity"),
            ValueLayout.JAVA_FLOAT.withName("renderScale"),
            ValueLayout.JAVA_INT.withName("upscaler"),
            ValueLayout.JAVA_FLOAT.withName("upscalerSharpness"),
            ValueLayout.JAVA_INT.withName("sunFollowsGameTime"),
            ValueLayout.JAVA_FLOAT.withName("emissiveIntensity"),
            ValueLayout.JAVA_INT.withName("frameGeneration"),
            ValueLayout.JAVA_INT.withName("specularEnabled"),
            ValueLayout.JAVA_INT.withName("acesTonemap")
    ).withName("OmegaRenderSettings");

    /**
     * Builds a handle that takes the segment and a long base offset, which every set and get below
     * passes as 0L.
     */
    private static VarHandle handle(String name) {
        return LAYOUT.varHandle(PathElement.groupElement(name));
    }

    private static final VarHandle BOUNCE_COUNT = handle("bounceCount");
    private static final VarHandle SAMPLES = handle("samplesPerPixel");
    private static final VarHandle DEBUG_VIEW = handle("debugView");
    private static final VarHandle ACCUMULATION = handle("accumulationEnabled");
    private static final VarHandle VRAM_BUDGET = handle("vramBudgetMb");
    private static final VarHandle SUN_INTENSITY = handle("sunIntensity");
    private static final VarHandle DENOISER_ENABLED = handle("denoiserEnabled");
    private static final VarHandle DENOISER_ITERATIONS = handle("denoiserIterations");
    private static final VarHandle BLOCK_LIGHT = handle("blockLightIntensity");
    private static final VarHandle RENDER_SCALE = handle("renderScale");
    private static final VarHandle UPSCALER = handle("upscaler");
    private static final VarHandle UPSCALER_SHARPNESS = handle("upscalerSharpness");
    private static final VarHandle SUN_FOLLOWS_GAME_TIME = handle("sunFollowsGameTime");
    private static final VarHandle EMISSIVE_INTENSITY = handle("emissiveIntensity");
    private static final VarHandle FRAME_GENERATION = handle("frameGeneration");
    private static final VarHandle SPECULAR_ENABLED = handle("specularEnabled");
    private static final VarHandle ACES_TONEMAP = handle("acesTonemap");
    /**
     * The sequence element step gives this handle one more long coordinate, which chooses
     * component 0, 1 or 2 of the direction.
     */
    private static final VarHandle SUN_DIRECTION = LAYOUT.varHandle(
            PathElement.groupElement("sunDirection"),
            PathElement.sequenceElement());

    private RenderSettingsStruct() {}

    public static void write(MemorySegment struct, OmegaConfig config) {
        // Clamping runs first and acts on the passed config object itself, so the fields read
        // below are the values clamp left, and the caller's object stays clamped afterwards.
        config.clamp();
        BOUNCE_COUNT.set(struct, 0L, config.bounceCount);
        SAMPLES.set(struct, 0L, config.samplesPerPixel);
        DEBUG_VIEW.set(struct, 0L, config.debugView);
        // Booleans cross as ints, 1 for true and 0 for false, because the layout has no boolean
        // member.
        ACCUMULATION.set(struct, 0L, config.accumulation ? 1 : 0);
        VRAM_BUDGET.set(struct, 0L, config.vramBudgetMb);

        // The returned array must hold at least three elements, and index i is passed as long to
        // match the handle's extra coordinate.
        float[] sun = config.sunDirection();
        for (int i = 0; i < 3; i++) {
            SUN_DIRECTION.set(struct, 0L, (long) i, sun[i]);
        }

        SUN_INTENSITY.set(struct, 0L, config.sunIntensity);
        DENOISER_ENABLED.set(struct, 0L, config.denoiser ? 1 : 0);
        DENOISER_ITERATIONS.set(struct, 0L, config.denoiserIterations);
        BLOCK_LIGHT.set(struct, 0L, config.blockLightIntensity);
        RENDER_SCALE.set(struct, 0L, config.renderScale);
        UPSCALER.set(struct, 0L, config.upscaler);
        // The config's fsrSharpness feeds the upscalerSharpness field.
        UPSCALER_SHARPNESS.set(struct, 0L, config.fsrSharpness);
        SUN_FOLLOWS_GAME_TIME.set(struct, 0L, config.sunFollowsGameTime ? 1 : 0);
        EMISSIVE_INTENSITY.set(struct, 0L, config.emissiveIntensity);
        FRAME_GENERATION.set(struct, 0L, config.frameGeneration ? 1 : 0);
        SPECULAR_ENABLED.set(struct, 0L, config.specular ? 1 : 0);
        ACES_TONEMAP.set(struct, 0L, config.acesTonemap ? 1 : 0);
    }

    public static int getBounceCount(MemorySegment struct) {
        // The int cast fixes the return type of this signature-polymorphic get, and the other
        // getters do the same with int or float.
        return (int) BOUNCE_COUNT.get(struct, 0L);
    }

    public static int getSamplesPerPixel(MemorySegment struct) {
        return (int) SAMPLES.get(struct, 0L);
    }

    public static int getDebugView(MemorySegment struct) {
        return (int) DEBUG_VIEW.get(struct, 0L);
    }

    public static int getAccumulationEnabled(MemorySegment struct) {
        return (int) ACCUMULATION.get(struct, 0L);
    }

    public static int getVramBudgetMb(MemorySegment struct) {
        return (int) VRAM_BUDGET.get(struct, 0L);
    }

    public static float getSunIntensity(MemorySegment struct) {
        return (float) SUN_INTENSITY.get(struct, 0L);
    }

    /**
     * index picks the component, 0 through 2, in the order write stored them.
     */
    public static float getSunDirection(MemorySegment struct, int index) {
        return (float) SUN_DIRECTION.get(struct, 0L, (long) index);
    }

    public static int getDenoiserEnabled(MemorySegment struct) {
        return (int) DENOISER_ENABLED.get(struct, 0L);
    }

    public static int getDenoiserIterations(MemorySegment struct) {
        return (int) DENOISER_ITERATIONS.get(struct, 0L);
    }

    public static float getBlockLightIntensity(MemorySegment struct) {
        return (float) BLOCK_LIGHT.get(struct, 0L);
    }

    public static float getRenderScale(MemorySegment struct) {
        return (float) RENDER_SCALE.get(struct, 0L);
    }

    public static int getUpscaler(MemorySegment struct) {
        return (int) UPSCALER.get(struct, 0L);
    }

    public static float getUpscalerSharpness(MemorySegment struct) {
        return (float) UPSCALER_SHARPNESS.get(struct, 0L);
    }

    /**
     * Returns 1 or 0 as write stored it, not a boolean.
     */
    public static int getSunFollowsGameTime(MemorySegment struct) {
        return (int) SUN_FOLLOWS_GAME_TIME.get(struct, 0L);
    }
}
