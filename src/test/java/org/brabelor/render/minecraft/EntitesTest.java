package org.brabelor.render.minecraft;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** EntityTextureRegistry et les slots d'EntityGeometryBridge, mixins appliqués, face au moteur de remplacement. */
class EntitesTest {
    @Test
    void emplacementParTextureRepriseEtPlafond() throws Exception {
        String log = ScenariosTisses.lancer("texturesDEntites");
        assertTrue(log.startsWith("1,1,-1,511,-1"), log);
        assertTrue(log.contains("[OMEGA] Texture d'entite absente : minecraft:textures/entity/absente.png"), log);
        assertTrue(log.contains("[OMEGA] Plafond de 512 textures d'entite atteint"), log);
    }

    @Test
    void slotsLibresEffacesEtAncienneOrigineRetiree() throws Exception {
        String log = ScenariosTisses.lancer("ombres");
        // Comptes lus au début de chaque frame : le slot 1 libéré à la 2e frame disparaît à la 3e ; à la
        // 4e, le slot 0 déplacé n'a laissé aucune trace à son ancienne origine.
        assertTrue(log.startsWith("0,2,1,1,"), log);
    }
}
