package org.brabelor.render.config;

import org.brabelor.render.minecraft.ffi.CapabilitiesStruct;

/**
 * The presets proposed on the first tab.
 *
 * <p>A preset writes its values into the {@link OmegaConfig}: it is a shortcut, not a mode. The
 * player can edit any value afterwards.
 */
public enum OmegaPreset {
    PERFORMANCE("Performance", "Fluide avant tout : 1 rebond, rendu à 50 %"),
    EQUILIBRE("Équilibré", "Le compromis courant : 2 rebonds, rendu à 70 %"),
    QUALITE("Qualité", "3 rebonds, pleine résolution, antialiasing temporel"),
    ULTRA("Maximum", "4 rebonds, 2 échantillons/pixel — pour la capture d'image");

    private final String label;
    private final String description;

    OmegaPreset(String label, String description) {
        this.label = label;
        this.description = description;
    }

    public String label() {
        return label;
    }

    public String description() {
        return description;
    }

    /**
     * Writes this preset into {@code config}. {@code caps} decides the upscaler and the suggested
     * VRAM budget.
     */
    public void applyTo(OmegaConfig config, CapabilitiesStruct.Capabilities caps) {
        config.denoiser = true;
        config.accumulation = true;
        /* Frame generation is never switched on by a preset: it must be requested explicitly. */
        config.frameGeneration = false;

        switch (this) {
            case PERFORMANCE -> {
                config.bounceCount = 1;
                config.samplesPerPixel = 1;
                config.renderScale = 0.5f;
                config.denoiserIterations = 3;
            }
            case EQUILIBRE -> {
                config.bounceCount = 2;
                config.samplesPerPixel = 1;
                config.renderScale = 0.7f;
                config.denoiserIterations = 4;
            }
            case QUALITE -> {
                config.bounceCount = 3;
                config.samplesPerPixel = 1;
                config.renderScale = 1.0f;
                config.denoiserIterations = 4;
            }
            case ULTRA -> {
                config.bounceCount = 4;
                config.samplesPerPixel = 2;
                config.renderScale = 1.0f;
                config.denoiserIterations = 5;
            }
            default -> {
            }
        }

        config.upscaler = bestUpscaler(caps);
        /* The VRAM budget is left untouched when the card's total is not known. */
        int budget = suggestedVramBudget(caps);
        if (budget > 0)
            config.vramBudgetMb = budget;
        config.clamp();
    }

    /**
     * The best upscaler this card supports: FSR 3.1, then DLSS; otherwise FSR 1 for the lighter
     * presets and bilinear for the full-resolution ones.
     */
    private int bestUpscaler(CapabilitiesStruct.Capabilities caps) {
        /* FSR 3.1 is checked before DLSS. */
        if (caps.fsr3())
            return OmegaConfig.UPSCALER_FSR3;
        if (caps.dlss())
            return OmegaConfig.UPSCALER_DLSS;
        return (this == QUALITE || this == ULTRA) ? OmegaConfig.UPSCALER_BILINEAR : OmegaConfig.UPSCALER_FSR1;
    }

    /**
     * The VRAM budget suggested from the card's total memory, or -1 when the total is not known.
     */
    private int suggestedVramBudget(CapabilitiesStruct.Capabilities caps) {
        if (caps.vramTotalMb() <= 0)
            return -1;
        /* A quarter of the card, a third for QUALITE, half for ULTRA; Minecraft, its textures and
         * the system need the rest. Clamped to 128..16384 Mio. */
        int budget = caps.vramTotalMb() / 4;
        if (this == QUALITE)
            budget = caps.vramTotalMb() / 3;
        if (this == ULTRA)
            budget = caps.vramTotalMb() / 2;
        return Math.max(OmegaConfig.MIN_VRAM_MB, Math.min(OmegaConfig.MAX_VRAM_MB, budget));
    }
}
