/*
 * Runs atlas scenarios through ScenariosTisses and checks their logs. Mip levels are lowered for a
 * misaligned sprite, an all-black atlas is refused, and animation frames follow their durations,
 * optionally blended.
 */
package org.brabelor.render.minecraft;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** AtlasBridge et AtlasAnimation, par les scénarios chargés avec les mixins du mod. */
class AtlasTest {
    /**
     * Starts the capture scenario with a sprite x offset and one ABGR fill colour, and returns its
     * log text.
     */
    private static String capturer(int x, int abgr) throws Exception {
        return (String) ScenariosTisses.lancer("capturerLAtlas", new Class<?>[] {int.class, int.class}, x, abgr);
    }

    @Test
    void mipsAbaissesPourUnSpriteMalAligneEtMatiereDuSprite() throws Exception {
        String aligne = capturer(16, 0xFF8080FF);
        assertTrue(aligne.contains("5 niveau(x) de mip"), aligne);
        assertFalse(aligne.contains("Niveaux de mip abaissés"));
        assertTrue(aligne.contains("Matieres par sprite : 1 sprite(s)") && !aligne.contains("matiere=-1"), aligne);
        String decale = capturer(4, 0xFF8080FF);
        // Moving the sprite to x 4 instead of 16 lowers the mip count from 5 to 3.
        assertTrue(decale.contains("Niveaux de mip abaissés de 5 à 3"), decale);
    }

    @Test
    void atlasToutNoirRefuse() throws Exception {
        String noir = capturer(16, 0xFF000000);
        assertTrue(noir.contains("Échec de capture de l'atlas de blocs") && noir.contains("atlas entièrement noir"), noir);
        assertFalse(noir.contains("Atlas assemblé"));
    }

    @Test
    void imagesSelonLeurDureeEtFonduEntreElles() throws Exception {
        Class<?>[] types = {boolean.class, int.class};
        // The same four-sample animation, read without and then with blending. Blending turns the
        // first sample from 200 to 100 and the third from 0 to 100.
        assertArrayEquals(new int[] {200, 0, 0, 200}, (int[]) ScenariosTisses.lancer("animer", types, false, 4));
        assertArrayEquals(new int[] {100, 0, 100, 200}, (int[]) ScenariosTisses.lancer("animer", types, true, 4));
    }
}
