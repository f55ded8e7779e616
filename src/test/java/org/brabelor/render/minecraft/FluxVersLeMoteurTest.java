/*
 * Runs the sections, lumiereTropForte and frames scenarios through ScenariosTisses and reads their
 * logs. Checks cover section pushes, refusal of a primitive mode without indices, emission clipped
 * at 15, skipping of a degenerate projection, and render-origin recentring.
 */
package org.brabelor.render.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** MeshDataBridge, LightExtractor et RenderHook face au moteur (de remplacement), mixins appliqués. */
class FluxVersLeMoteurTest {
    @Test
    void couchesDistinctesModesRefusesEtRecyclage() throws Exception {
        String log = ScenariosTisses.lancer("sections");
        // Instance counts 2,2,0 open the log. A TRIANGLE_STRIP mesh without an index buffer is
        // refused by name while the geometry push as a whole does not fail.
        assertTrue(log.startsWith("instances=2,2,0"), log);
        assertTrue(log.contains("Mode de primitive « TRIANGLE_STRIP » sans tampon d'indices"), log);
        assertTrue(log.contains("[OMEGA] Sections retirées au recyclage : 1 (0 encore détenues)."), log);
        assertFalse(log.contains("Geometry buffer push failed"), log);
    }

    @Test
    void emissionEcreteeAQuinze() throws Exception {
        String log = ScenariosTisses.lancer("lumiereTropForte");
        assertTrue(log.contains("Niveau d'emission 20") && log.contains("ecretee a 15"), log);
        assertFalse(log.contains("Echec de la poussee des sources emissives"), log);
    }

    @Test
    void projectionDegenereeOrigineAvecHystereseEtMilieu() throws Exception {
        String log = ScenariosTisses.lancer("frames");
        assertTrue(log.contains("[OMEGA] Projection degeneree ignoree"), log);
        assertTrue(log.contains("Origine de rendu recentree sur 512, 0, -512 (camera a 800, 70, -10)"), log);
        assertTrue(log.contains("Origine de rendu recentree sur -512, 0, -512 (camera a -300, 70, -10)"), log);
        // The origin lands on multiples of 512 (camera x 800 gives 512, -300 gives -512). Exactly
        // two recentring messages show that the other camera moves did not trigger one.
        assertEquals(2, log.split("Origine de rendu recentree", -1).length - 1, log);
        assertTrue(log.contains("[OMEGA] Camera IMMERGEE : milieu = entree de palette"), log);
    }
}
