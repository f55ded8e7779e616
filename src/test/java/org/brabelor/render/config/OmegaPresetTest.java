package org.brabelor.render.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.brabelor.render.minecraft.ffi.CapabilitiesStruct.Capabilities;
import org.junit.jupiter.api.Test;

/**
 * Applies each OmegaPreset to a fresh OmegaConfig under made-up GPU capabilities. Checks the
 * upscaler choice, the VRAM budget derived from card memory, and what is kept when capabilities
 * are unavailable.
 */
class OmegaPresetTest {
    /**
     * Only FSR3 support, DLSS support and VRAM in MB vary; every other flag and number is fixed.
     */
    private static Capabilities carte(boolean fsr3, boolean dlss, int vramMo) {
        return new Capabilities("carte", vramMo, 0, 0, true, dlss, fsr3, true, false, false, 0, 0, 0, 0, 0, 0f, 0f);
    }

    private static OmegaConfig appliquer(OmegaPreset p, Capabilities caps) {
        OmegaConfig c = new OmegaConfig();
        p.applyTo(c, caps);
        return c;
    }

    @Test
    void fsr3AvantDlssSinonFsr1OuBilineaireSelonLePreReglage() {
        // FSR3 wins over DLSS when both are present. With neither, PERFORMANCE and EQUILIBRE fall
        // to FSR1 and QUALITE to bilinear.
        assertEquals(OmegaConfig.UPSCALER_FSR3, appliquer(OmegaPreset.ULTRA, carte(true, true, 8192)).upscaler);
        assertEquals(OmegaConfig.UPSCALER_DLSS, appliquer(OmegaPreset.ULTRA, carte(false, true, 8192)).upscaler);
        assertEquals(OmegaConfig.UPSCALER_FSR1, appliquer(OmegaPreset.PERFORMANCE, carte(false, false, 8192)).upscaler);
        assertEquals(OmegaConfig.UPSCALER_FSR1, appliquer(OmegaPreset.EQUILIBRE, carte(false, false, 8192)).upscaler);
        assertEquals(OmegaConfig.UPSCALER_BILINEAR, appliquer(OmegaPreset.QUALITE, carte(false, false, 8192)).upscaler);
    }

    @Test
    void partDeLaMemoireParPreReglageEtBornes() {
        // On a 12000 MB card: PERFORMANCE takes a quarter (3000), QUALITE a third (4000) and ULTRA
        // a half (6000). A 256 MB card is held at the 128 floor, and 100000 MB is capped at 16384.
        assertEquals(3000, appliquer(OmegaPreset.PERFORMANCE, carte(true, false, 12000)).vramBudgetMb);
        assertEquals(4000, appliquer(OmegaPreset.QUALITE, carte(true, false, 12000)).vramBudgetMb);
        assertEquals(6000, appliquer(OmegaPreset.ULTRA, carte(true, false, 12000)).vramBudgetMb);
        assertEquals(128, appliquer(OmegaPreset.EQUILIBRE, carte(true, false, 256)).vramBudgetMb);
        assertEquals(16384, appliquer(OmegaPreset.ULTRA, carte(true, false, 100_000)).vramBudgetMb);
    }

    @Test
    void memoireInconnueLaisseeEtGenerationDImagesJamaisAllumee() {
        OmegaConfig c = new OmegaConfig();
        c.vramBudgetMb = 777;
        c.frameGeneration = true;
        // With unavailable capabilities the preset keeps the existing 777 budget, yet still turns
        // frame generation off and still sets its bounce count to 3.
        OmegaPreset.QUALITE.applyTo(c, Capabilities.unavailable());
        assertEquals(777, c.vramBudgetMb);
        assertFalse(c.frameGeneration);
        assertEquals(3, c.bounceCount);
    }
}
