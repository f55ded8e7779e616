package org.brabelor.render.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks OmegaConfig loading, clamping and saving against files in a temporary folder. A missing
 * or unparsable file yields defaults, clamp pulls each field into its range, and a save followed
 * by a load keeps the settings except the debug view.
 */
class OmegaConfigTest {
    @TempDir Path dossier;

    @Test
    void absentOuCorrompuDonneLesDefauts() throws Exception {
        assertEquals(2, OmegaConfig.load(dossier.resolve("absent.json")).bounceCount);
        Path corrompu = dossier.resolve("corrompu.json");
        // A truncated document: the load must still return a config with every default
        // (bounceCount 2, budget 1024, FSR3 upscaler).
        Files.writeString(corrompu, "{ \"bounceCount\": ");
        OmegaConfig c = OmegaConfig.load(corrompu);
        assertEquals(2, c.bounceCount);
        assertEquals(1024, c.vramBudgetMb);
        assertEquals(OmegaConfig.UPSCALER_FSR3, c.upscaler);
        // Well-formed JSON with a wrongly typed renderScale also falls back to defaults wholesale,
        // so the valid bounceCount 3 is not kept either.
        Files.writeString(corrompu, "{ \"bounceCount\": 3, \"renderScale\": \"x\" }");
        assertEquals(2, OmegaConfig.load(corrompu).bounceCount);
    }

    @Test
    void chaqueValeurEstBornee() {
        OmegaConfig c = new OmegaConfig();
        c.bounceCount = 99;
        c.samplesPerPixel = 0;
        c.vramBudgetMb = 1;
        c.debugView = -3;
        c.denoiserIterations = 9;
        c.sunIntensity = Float.NaN;
        c.blockLightIntensity = 10f;
        c.emissiveIntensity = -1f;
        c.renderScale = 0.1f;
        c.fsrSharpness = 5f;
        c.upscaler = 7;
        c.sunElevation = 0f;
        c.sunAzimuth = -30f;
        // One clamp pass. Values above range drop to the maximum (99 to 8, 9 to 5) and values
        // below rise to the minimum (0 to 1, 1 to 128). A NaN intensity becomes 0 and an unknown
        // upscaler code becomes FSR1.
        c.clamp();
        assertEquals(8, c.bounceCount);
        assertEquals(1, c.samplesPerPixel);
        assertEquals(128, c.vramBudgetMb);
        assertEquals(0, c.debugView);
        assertEquals(5, c.denoiserIterations);
        assertEquals(0f, c.sunIntensity);
        assertEquals(4f, c.blockLightIntensity);
        assertEquals(0f, c.emissiveIntensity);
        assertEquals(0.25f, c.renderScale);
        assertEquals(2f, c.fsrSharpness);
        assertEquals(OmegaConfig.UPSCALER_FSR1, c.upscaler);
        assertEquals(5f, c.sunElevation);
        // Azimuth wraps round the circle instead of clamping, so -30 becomes 330.
        assertEquals(330f, c.sunAzimuth);
        c.sunAzimuth = 725f;
        c.clamp();
        // 725 wraps twice, 725 - 720 = 5.
        assertEquals(5f, c.sunAzimuth);
        c.sunAzimuth = Float.NaN;
        c.clamp();
        // A NaN azimuth resets to 0 rather than propagating.
        assertEquals(0f, c.sunAzimuth);
    }

    @Test
    void allerRetourSansLaVueDeDebogage() throws Exception {
        Path fichier = dossier.resolve("config/brabelor.json");
        OmegaConfig c = new OmegaConfig();
        c.debugView = 3;
        c.bounceCount = 5;
        c.upscaler = OmegaConfig.UPSCALER_BILINEAR;
        c.specular = false;
        c.save(fichier);
        // debugView is left out of the saved file, so it reads back at its default 0 even though 3
        // was set before saving.
        assertFalse(Files.readString(fichier).contains("debugView"));
        OmegaConfig relue = OmegaConfig.load(fichier);
        assertEquals(5, relue.bounceCount);
        assertEquals(OmegaConfig.UPSCALER_BILINEAR, relue.upscaler);
        assertFalse(relue.specular);
        assertEquals(0, relue.debugView);
    }
}
