/*
 * Runs one replacement-game session through the launcher, once for the whole class, and checks
 * each shared/PLAN.md job against what that session logs and writes. @BeforeAll writes a config
 * into a temporary game folder, then starts the game with autoplay environment variables and a
 * list of keyboard and mouse lines to type. It keeps the output as a list of lines and as one
 * joined string. Each test then looks in that shared state for fixed substrings with voit, or
 * reads a number that follows a regex with nombre. Every test depends on the session having
 * already run.
 */
package org.brabelor.render.minecraft;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Un test par job de shared/PLAN.md, sur une seule session du jeu de remplacement lancée par le
 * lanceur : session automatique (marche, torche, ombres d'entités, sondes, commande), puis, le monde
 * ouvert, F6, un préréglage, l'onglet Qualité, la molette, « Terminé » et un rechargement.
 */
class JobsTest {
    /**
     * Static, so one folder serves the whole class. The game writes its config, extracted natives
     * and atlas dump into it, and j02, j03 and j10 inspect these afterwards.
     */
    @TempDir static Path jeu;
    static List<String> log;
    static String tout;

    @BeforeAll
    static void jouer() throws Exception {
        Files.createDirectories(jeu.resolve("config"));
        // The value 99 is out of range on purpose. j03 expects the load to report 8 bounces and
        // the file to be written back later with bounceCount 1, which shows that the config is
        // read, bounded and rewritten.
        Files.writeString(jeu.resolve("config/brabelor.json"), "{\"bounceCount\": 99, \"replaceMinecraftTerrain\": true}");
        // Map.of takes at most ten key/value pairs and this call already uses nine, so adding more
        // would need Map.ofEntries. The typed lines are sent together, once, when the "monde
        // ouvert" trigger line appears. The last click, 213 224, hits the "Terminé" control that
        // j04 expects at [153,214 120x20], which spans x 153–273 and y 214–234.
        log = SessionDeJeu.jouer(jeu, Map.of("OMEGA_AUTOPLAY", "8", "OMEGA_AUTOPLAY_WALK", "1", "OMEGA_AUTOPLAY_TORCH", "1",
                        "OMEGA_AUTOPLAY_COMMANDE", "/time set day", "OMEGA_ENTITY_SHADOWS", "1", "OMEGA_SONDE_UV", "1",
                        "OMEGA_SONDE_BLOCK_DISPLAY", "1", "OMEGA_DUMP_ATLAS", "1", "OMEGA_STANDIN_BUDGET_KB", "1500"),
                "[Jeu] Monde « omega-verification » ouvert.",
                "key F6", "screen", "click 100 68", "click 170 44", "scroll 200 100 -3", "screen", "click 213 224", "reload");
        tout = String.join("\n", log);
        // Written relative to the test process's working directory rather than the temporary
        // folder, so the journal can still be read after the run.
        Files.writeString(Path.of("jobs.log"), tout);
    }

    private static void voit(String... morceaux) {
        SessionDeJeu.voit(tout, morceaux);
    }

    /** Le premier entier qui suit le motif, dans la première ligne qui le porte. */
    private static int nombre(String motif) {
        // The motif is a regex, which is why callers escape brackets and parentheses. find() takes
        // the first match anywhere in the joined journal.
        Matcher m = Pattern.compile(motif + "\\s*(\\d+)").matcher(tout);
        // Fails and names the motif when no match exists.
        assertTrue(m.find(), "absent du journal : " + motif);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void j01_demarrageEtArret() {
        voit("SpongePowered MIXIN Subsystem", "[OMEGA] Initializing Project OMEGA client...", "[OMEGA] Native library loaded successfully.",
                "Memory bridge: OK", "[OMEGA] Timeline callback registered.", "[OMEGA] Shutting down renderer...",
                "[Moteur remplaçant] BILAN", "[OMEGA] Shutdown complete.", "[Jeu] Client arrêté");
        // A single FATAL line or mixin warning or error anywhere in the session fails this job.
        assertFalse(tout.contains("FATAL") || tout.contains("[mixin/WARN") || tout.contains("[mixin/ERROR"));
    }

    @Test
    void j02_extractionDuNatif() {
        voit("[OMEGA] Bibliothèque native extraite");
        assertTrue(Files.isRegularFile(jeu.resolve("brabelor/natives/0.1.0/project_omega_native.dll")));
        // No OMEGA_STREAMLINE_DIR is set in this session, and the streamline folder must not be
        // extracted next to the native library.
        assertFalse(Files.exists(jeu.resolve("brabelor/natives/0.1.0/streamline")));
    }

    @Test
    void j03_configurationLueBorneeEtEcrite() throws Exception {
        voit("[OMEGA] Configuration chargée : 8 rebond(s)");
        String ecrite = Files.readString(jeu.resolve("config/brabelor.json"));
        // The file content is passed as the failure message. The trailing comma after 1 also
        // requires that bounceCount is not the last field written.
        assertTrue(ecrite.contains("\"bounceCount\": 1,") && ecrite.contains("\"replaceMinecraftTerrain\": true"), ecrite);
        assertFalse(ecrite.contains("debugView"));
    }

    @Test
    void j04_ecranDeReglages() {
        voit("[Écran] OmegaConfigScreen 427x240", "INACTIF : ▸ Général", "actif : Performance | infobulle : Fluide",
                "Carte de remplacement du moteur OMEGA  ·  8192 Mio", "instances",
                "INACTIF : Génération d'images : Désactivé | infobulle : Incompatible avec le remplacement du terrain",
                "Suréchantillonneur : FSR 3.1 (temporel)", "molette pour faire défiler", "controle [63,18 300x20] actif : Rebonds : 1",
                "controle [153,214 120x20] actif : Terminé", "[Jeu] Écran : aucun.");
    }

    @Test
    void j05_reglagesPoussesAuMoteur() {
        // Two pushes are expected in this order: the bounded value loaded at start-up (8), then
        // the values set through the settings screen.
        voit("réglages reçus : 8 rebond(s)", "réglages reçus : 1 rebond(s), 1 échantillon(s)/pixel, budget 2048 Mio, échelle 0.50");
    }

    @Test
    void j06_vieDuMoteur() {
        voit("[OMEGA] Moteur initialisé sur son propre périphérique.", "[OMEGA] Vulkan surface attached (480x270).",
                "[OMEGA] Diagnostic du moteur :", "ray tracing oui", "[Moteur remplaçant] première frame soumise");
        // Takes the first integer after "BILAN :" and requires it to be above 60.
        assertTrue(nombre("BILAN :") > 60);
    }

    @Test
    void j07_donneesDeFrame() {
        voit("[OMEGA] Origine de rendu recentree sur 0, 0, 0", "[OMEGA] Soleil du jeu", "[OMEGA] Camera IMMERGEE",
                "caméra dans un milieu : entrée de palette", "première frame de données");
    }

    @Test
    void j08_lumieresDynamiques() {
        assertTrue(nombre("\\[OMEGA\\] Sources dynamiques :") > 0);
        voit("[Moteur remplaçant] premières sources dynamiques");
    }

    @Test
    void j09_materiauxEtRechargement() {
        // Epoch 2 is expected once the typed "reload" line has emptied the scene.
        voit("[OMEGA] Matériaux : 2 espace(s) de noms", "[OMEGA] Matériaux : palette portée à 8 entrée(s).",
                "palette de matériaux : 8 entrée(s)", "scène vidée, époque 2");
    }

    @Test
    void j10_atlasDesBlocs() {
        voit("[OMEGA] Atlas de blocs capturé : 128x32 (13 sprites", "[OMEGA] Atlas de blocs transmis au moteur (128x32)",
                "atlas de blocs reçu : 128x32, 5 niveau(x) de mip", "Matieres par sprite : 7 sprite(s)");
        // Present only because OMEGA_DUMP_ATLAS=1 is set for this session.
        assertTrue(Files.isRegularFile(jeu.resolve("omega_atlas_dump.png")));
    }

    @Test
    void j11_texturesAnimees() {
        voit("[OMEGA] Textures animees : 2 sprite(s)", "dont 1 en fondu", "première région de texture");
    }

    @Test
    void j12_sectionsPoussees() {
        voit("[OMEGA] Format de section : mode=QUADS stride=32", "[OMEGA] Amplitudes de la 1re section",
                "[OMEGA] Sections retirées au recyclage", "[OMEGA] Ombrage cuit dans l'albedo",
                "[Moteur remplaçant] premiers quads à matière");
        assertTrue(nombre("géométrie") > 0);
    }

    @Test
    void j13_lumieresDeSection() {
        voit("[Moteur remplaçant] premier tampon de lumières");
        // \p{L}+ accepts any single word of letters after "composition", as long as a comma
        // follows it before the counted integer.
        assertTrue(nombre("composition \\p{L}+,") > 0, "aucun tampon de lumières compté par le moteur");
    }

    @Test
    void j14_sectionsEvinceesRedemandees() {
        voit("budget de scène dépassé", "[OMEGA] Sections évincées redemandées");
    }

    @Test
    void j15_ombresDEntites() {
        voit("[OMEGA] Ombres d'entites ACTIVES", "[OMEGA] Texture d'entite 1 : minecraft:textures/entity/blaze.png (64x32).",
                "[OMEGA] Geometrie custom : PREMIERE capture", "première géométrie d'entité");
        // The motif contains its own \d+. nombre returns the integer after the comma that ends the
        // motif, not the model count.
        assertTrue(nombre("\\[OMEGA\\] Ombres d'entites : \\d+ modele\\(s\\) pousse\\(s\\) a la derniere frame,") > 0);
    }

    @Test
    void j16_sondes() {
        voit("[SONDE UV] RETENUE FLOAT_V_BAS", "[OMEGA] Sonde du modele de bloc : PREMIER appel");
        assertTrue(nombre("Point d'invocation de submitBlockModel ATTEINT") > 0);
    }

    @Test
    void j17_instanceVulkan() {
        // Either log line satisfies the job.
        assertTrue(tout.contains("[OMEGA] Instance Vulkan de Minecraft élevée en 1.3") || tout.contains("[OMEGA] Chargeur Vulkan en"));
    }

    @Test
    void j18_peripheriqueVulkan() {
        voit("[OMEGA] Ray tracing indisponible sur « Carte de remplacement (sans ray tracing) »",
                "[Jeu] Périphérique Vulkan demandé sur « Carte de remplacement (sans ray tracing) » : extensions [VK_KHR_swapchain]");
    }

    @Test
    void j19_terrainGardeSansPeripheriquePartage() {
        voit("Le terrain du jeu est CONSERVÉ", "[Jeu] Terrain dessiné par le jeu");
        // Without a shared device the game keeps drawing its own terrain, so no composition line
        // may appear.
        assertFalse(tout.contains("composition active"));
    }

    @Test
    void j20_sessionAutomatique() {
        // The command goes through because the world is omega-verification. SessionAutomatiqueTest
        // checks the refusal in any other world.
        voit("création du monde de vérification « omega-verification »", "[Jeu] Commande envoyée (aucun serveur ici) : /time set day",
                "[OMEGA] Inventaire du monde : 4 entite(s) — {blaze=1, block_display=1, item=1, player=1}",
                "[OMEGA] Session automatique : ouverture du menu.", "[OMEGA] Session automatique terminée — arrêt.");
    }

    @Test
    void j21_signauxDeTimeline() {
        voit("[Java] Received timeline signal: 1");
    }
}
