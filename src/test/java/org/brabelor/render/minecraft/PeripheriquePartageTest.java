package org.brabelor.render.minecraft;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Une session sur la carte à ray tracing de remplacement (OMEGA_STANDIN_RAY_TRACING=1), terrain
 * remplacé, avec un interposeur Streamline : le chemin du périphérique partagé et de DLSS.
 */
class PeripheriquePartageTest {
    @TempDir static Path jeu;
    static String tout;

    @BeforeAll
    static void jouer() throws Exception {
        Files.createDirectories(jeu.resolve("config"));
        Files.createDirectories(jeu.resolve("sl"));
        // An empty file is enough. The session is pointed at this folder through
        // OMEGA_STREAMLINE_DIR.
        Files.createFile(jeu.resolve("sl/sl.interposer.dll"));
        Files.writeString(jeu.resolve("config/brabelor.json"), "{\"replaceMinecraftTerrain\": true}");
        // A null trigger means nothing is typed, so the session runs on autoplay alone.
        tout = String.join("\n", SessionDeJeu.jouer(jeu, Map.of("OMEGA_STANDIN_RAY_TRACING", "1",
                "OMEGA_STREAMLINE_DIR", jeu.resolve("sl").toString(), "OMEGA_AUTOPLAY", "3"), null));
    }

    private static void voit(String... morceaux) {
        SessionDeJeu.voit(tout, morceaux);
    }

    @Test
    void j17_j18_rayTracingEtDlssSurLePeripheriqueDeMinecraft() {
        // Only 2 of the 4 requested device extensions are added.
        voit("[OMEGA] DLSS : 2 extension(s) d'instance ajoutée(s)", "[OMEGA] Instance Vulkan de Minecraft élevée en 1.3",
                "[OMEGA] DLSS : 2 extension(s) de périphérique ajoutée(s) sur 4 demandée(s)",
                "[OMEGA] Ray tracing ajouté au périphérique Vulkan de Minecraft",
                "périphérique créé sur « Carte de remplacement (ray tracing) » : extensions [VK_KHR_swapchain, "
                        + "VK_KHR_acceleration_structure, VK_KHR_ray_tracing_pipeline, VK_KHR_deferred_host_operations, VK_KHR_ray_query");
    }

    @Test
    void j19_terrainRemplaceEtCompose() {
        voit("[OMEGA] Moteur initialisé sur le périphérique de Minecraft.", "[Moteur remplaçant] composition active",
                "[Moteur remplaçant] composition avec profondeur", "composition active, ");
        // With the engine on the game's device the terrain is replaced, so the game's own terrain
        // line must be absent.
        assertFalse(tout.contains("[Jeu] Terrain dessiné par le jeu"));
        assertFalse(tout.contains("Composition refusée") || tout.contains("Composition impossible"));
    }
}
