/*
 * Checks how RenderHook throttles frame-status log lines. A cause and code pair logs once, then at
 * most one reminder every five seconds; a new cause or code logs at once; and recovery is reported
 * a single time.
 */
package org.brabelor.render.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RenderHookTest {
    /**
     * One second in nanoseconds, the unit of the timestamps passed in.
     */
    private static final long S = 1_000_000_000L;

    @BeforeEach
    void oublier() {
        // The frame state is static, so each test starts from a cleared state.
        RenderHook.oublierEtatDeFrame();
    }

    @Test
    void uneLigneParCausePuisUnRappelAuPlusToutesLesCinqSecondes() {
        assertEquals("[OMEGA] A (code -3).", RenderHook.ligneDEtatDeFrame("A", -3, 0));
        assertNull(RenderHook.ligneDEtatDeFrame("A", -3, 2 * S));
        // This is the third call (at 0, 2 and 5 s), and 5 s after the first line a reminder is
        // due.
        assertEquals("[OMEGA] A (code -3) — toujours en cours, 3 frames depuis le debut.",
                RenderHook.ligneDEtatDeFrame("A", -3, 5 * S));
        // At 9 s only 4 s have passed since the reminder at 5 s, so nothing is logged.
        assertNull(RenderHook.ligneDEtatDeFrame("A", -3, 9 * S));
        assertEquals("[OMEGA] A (code -4).", RenderHook.ligneDEtatDeFrame("A", -4, 9 * S));
        assertEquals("[OMEGA] B (code -4).", RenderHook.ligneDEtatDeFrame("B", -4, 9 * S));
    }

    @Test
    void retourALaNormaleUneSeuleFois() {
        assertNull(RenderHook.ligneDeRetablissement());
        RenderHook.ligneDEtatDeFrame("A", -1, 0);
        RenderHook.ligneDEtatDeFrame("A", -1, S);
        assertEquals("[OMEGA] Retour a la normale apres 2 frames de « A » (code -1).", RenderHook.ligneDeRetablissement());
        assertNull(RenderHook.ligneDeRetablissement());
        // After the recovery line the state is cleared, so the same cause logs as new.
        assertEquals("[OMEGA] A (code -1).", RenderHook.ligneDEtatDeFrame("A", -1, 2 * S));
    }
}
