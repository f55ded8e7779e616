package org.brabelor.render.material;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Checks that SpriteIndex grids the atlas at the step of its smallest region. The 16 and 32
 * regions give step 16 and 1 + 4 = 5 cells, and the zero-width region adds none. Lookups outside
 * any region, outside [0, 1) or on NaN return AUCUN. With no regions the step stays 16.
 */
class SpriteIndexTest {
    @Test
    void grilleAuPasDeLaPlusPetiteRegion() {
        SpriteIndex index = new SpriteIndex.Builder().ajouter(0, 0, 16, 16, 0).ajouter(16, 0, 32, 32, 1)
                .ajouter(0, 0, 0, 8, 9).construire(64, 64);
        assertEquals(16, index.pas());
        assertEquals(5, index.casesAttribuees());
        assertEquals(0, index.rangA(0.1f, 0.1f));
        assertEquals(1, index.rangA(0.3f, 0.2f));
        assertEquals(SpriteIndex.AUCUN, index.rangA(0.9f, 0.9f));
        assertEquals(SpriteIndex.AUCUN, index.rangA(-0.1f, 0f));
        assertEquals(SpriteIndex.AUCUN, index.rangA(1f, 0f));
        assertEquals(SpriteIndex.AUCUN, index.rangA(Float.NaN, 0f));
        assertEquals(16, new SpriteIndex.Builder().construire(64, 64).pas());
    }
}
