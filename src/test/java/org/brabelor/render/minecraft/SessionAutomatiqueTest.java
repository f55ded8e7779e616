/*
 * Runs a game session that opens a world other than the verification world and checks that the
 * autoplay command is refused there and never sent.
 */
package org.brabelor.render.minecraft;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SessionAutomatiqueTest {
    @TempDir Path jeu;

    @Test
    void commandeRefuseeHorsDuMondeDeVerification() throws Exception {
        // The save folder must exist for OMEGA_AUTOPLAY_WORLD=autre to open it.
        Files.createDirectories(jeu.resolve("saves/autre"));
        String log = String.join("\n", SessionDeJeu.jouer(jeu, Map.of("OMEGA_AUTOPLAY", "3",
                "OMEGA_AUTOPLAY_WORLD", "autre", "OMEGA_AUTOPLAY_COMMANDE", "/time set day"), null));
        assertTrue(log.contains("[Jeu] Monde « autre » ouvert."), log);
        assertTrue(log.contains("commande REFUSEE — « autre » n'est pas le monde de verification"), log);
        // The "sent" line appears only in the verification world, as checked by JobsTest j20.
        assertFalse(log.contains("Commande envoyée"));
    }
}
