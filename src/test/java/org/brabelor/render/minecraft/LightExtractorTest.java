/*
 * Tests two LightExtractor rules: the numbering of the eight 8-block sub-cubes of a section, and
 * the slot choices Reservoir.offer makes between reserved slots and a shared pool.
 */
package org.brabelor.render.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LightExtractorTest {
    @Test
    void sousCubesDeHuitBlocs() {
        assertEquals(0, LightExtractor.subCubeOf(0, 0, 0));
        // x from 8 adds 1, z adds 2 and y adds 4, so (15,15,15) gives 1+2+4 = 7.
        assertEquals(1, LightExtractor.subCubeOf(8, 0, 0));
        assertEquals(2, LightExtractor.subCubeOf(0, 0, 8));
        assertEquals(4, LightExtractor.subCubeOf(0, 8, 0));
        assertEquals(7, LightExtractor.subCubeOf(15, 15, 15));
    }

    @Test
    void emplacementReservePuisPoolPartageOuLePlusFaibleCede() {
        LightExtractor.Reservoir r = new LightExtractor.Reservoir();
        // A level-0 light gets no slot and is not counted by totalVu.
        assertEquals(-1, r.offer(0, 0));
        assertEquals(0, r.offer(0, 5));
        assertEquals(3, r.offer(3, 2));
        int[] niveaux = {7, 6, 6, 6, 6, 6, 6, 2};
        // The eight pool slots fill in order, so the level-2 light is the weakest pool entry.
        for (int i = 0; i < niveaux.length; i++) assertEquals(LightExtractor.POOL_START + i, r.offer(0, niveaux[i]));
        assertEquals(1, r.offer(1, 1));
        // The pool is full and level 1 is not stronger than its weakest entry (2), so the offer is
        // refused.
        assertEquals(-1, r.offer(0, 1));
        // Level 3 displaces the level-2 entry, which sits in slot 15.
        assertEquals(15, r.offer(0, 3));
        assertEquals(3, r.levelAt(15));
        // The weakest entry is now 3, and an equal level does not displace it.
        assertEquals(-1, r.offer(0, 3));
        assertEquals(11, r.count());
        // Fourteen offers counted: every offer except the level-0 one. Only 11 are kept (slots 0,
        // 1 and 3 plus the 8 pool slots).
        assertEquals(14, r.totalVu());
    }
}
