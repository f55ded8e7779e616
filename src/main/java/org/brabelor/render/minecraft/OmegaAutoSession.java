package org.brabelor.render.minecraft;

import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

import org.brabelor.render.config.OmegaConfigScreen;

/**
 * Session automatique — une exécution sans intervention plutôt qu'à la main.
 *
 * <p>Activée par la variable d'environnement {@code OMEGA_AUTOPLAY} (durée en secondes du rendu), cette
 * session entre dans le monde demandé, laisse tourner le rendu, ouvre le menu de Project Ω, laisse encore
 * un instant, puis s'arrête toute seule.</p>
 *
 * <p>Désactivée par défaut : sans {@code OMEGA_AUTOPLAY}, rien n'est enregistré.</p>
 */
public final class OmegaAutoSession {

    private static final int WARMUP_TICKS = 40; // ≈2 s d'attente avant d'ouvrir le monde, puis dans le menu.
    private static final int TICKS_PER_SECOND = 20;
    private static final int TICKS_AVANT_COMMANDE = 40;
    private static final int TICKS_AVANT_INVENTAIRE = 80;

    private enum Phase { WAITING, LOADING, PLAYING, MENU, DONE }

    private OmegaAutoSession() {}

    public static void registerIfEnabled() {
        final String seconds = System.getenv("OMEGA_AUTOPLAY");
        if (seconds == null || seconds.isBlank()) return;

        final int playTicks = parseSeconds(seconds) * TICKS_PER_SECOND;
        final String worldName = worldName();
        System.out.println("[OMEGA] Session automatique : monde « " + worldName + " », "
            + (playTicks / TICKS_PER_SECOND) + " s de rendu puis arrêt.");

        final Phase[] phase = {Phase.WAITING};
        final int[] ticks = {0};
        // OMEGA_AUTOPLAY_WALK fait marcher le joueur, ce qui exerce le cycle de vie des sections.
        final boolean marche = System.getenv("OMEGA_AUTOPLAY_WALK") != null;
        // OMEGA_AUTOPLAY_TORCH tient une torche en main pendant le rendu : lumière portée et rendu d'objet.
        final boolean torche = System.getenv("OMEGA_AUTOPLAY_TORCH") != null;
        if (torche) {
            System.out.println("[OMEGA] Session automatique : TORCHE EN MAIN — la lumière portée et le rendu d'objet sont exercés.");
        }
        if (marche) {
            System.out.println("[OMEGA] Session automatique : marche activée — le cycle de vie des sections est exercé.");
        }

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            switch (phase[0]) {
                case WAITING -> {
                    // Laisser Minecraft finir son démarrage.
                    if (++ticks[0] >= WARMUP_TICKS) {
                        phase[0] = Phase.LOADING;
                        if (!openWorld(client, worldName)) {
                            // Sans monde, la session ne peut pas continuer : arrêt.
                            phase[0] = Phase.DONE;
                            client.stop();
                        }
                    }
                }
                case LOADING -> {
                    if (client.level != null && client.player != null) {
                        phase[0] = Phase.PLAYING;
                        ticks[0] = 0;
                    }
                }
                case PLAYING -> {
                    if (marche) marcher(client, ticks[0]);
                    if (torche) poserLaTorche(client);
                    // Regarder droit devant d'abord.
                    if (ticks[0] <= TICKS_AVANT_COMMANDE) redresserLeRegard(client);
                    // Commande éventuelle d'abord, inventaire des entités ensuite.
                    if (ticks[0] == TICKS_AVANT_COMMANDE) executerLaCommande(client);
                    if (ticks[0] == TICKS_AVANT_INVENTAIRE) inventorierLesEntites(client);
                    if (++ticks[0] >= playTicks) {
                        phase[0] = Phase.MENU;
                        ticks[0] = 0;
                        System.out.println("[OMEGA] Session automatique : ouverture du menu.");
                        client.setScreenAndShow(new OmegaConfigScreen());
                    }
                }
                case MENU -> {
                    // Laisser le menu se rendre quelques images, puis fermer.
                    if (++ticks[0] >= WARMUP_TICKS) {
                        phase[0] = Phase.DONE;
                        System.out.println("[OMEGA] Session automatique terminée — arrêt.");
                        client.stop();
                    }
                }
                case DONE -> { }
            }
        });
    }

    /** Journalise les entités du monde par type, puis le bloc porté par chaque display-block. */
    private static void inventorierLesEntites(Minecraft client) {
        if (client.level == null) return;
        final Map<String, Integer> parType = new TreeMap<>();
        final Map<String, Integer> etatsDeBloc = new TreeMap<>();
        int total = 0;
        for (Entity e : client.level.entitiesForRendering()) {
            if (e == null) continue;
            total++;
            final String nom = EntityType.getKey(e.getType()).getPath();
            parType.merge(nom, 1, Integer::sum);
            if (e instanceof Display.BlockDisplay bloc) {
                etatsDeBloc.merge(etatDeBloc(bloc), 1, Integer::sum);
            }
        }
        System.out.println("[OMEGA] Inventaire du monde : " + total + " entite(s) — "
            + (parType.isEmpty() ? "aucune" : parType));
        if (!etatsDeBloc.isEmpty()) {
            System.out.println("[OMEGA] Etats de bloc des display entities : " + etatsDeBloc);
        }
    }

    /** L'identifiant du bloc qu'une display-entity porte. DIAGNOSTIC SEULEMENT — ne pas construire dessus.
     * {@code blockRenderState} peut ne pas être encore construit ; un texte de remplacement est alors rendu. */
    private static String etatDeBloc(Display.BlockDisplay bloc) {
        final Display.BlockDisplay.BlockRenderState etat = bloc.blockRenderState();
        if (etat == null) return "<etat de rendu pas encore construit>";
        return BuiltInRegistries.BLOCK
            .getKey(etat.blockState().getBlock()).toString();
    }

    /** Ramène le regard à l'horizontale et aligne la tête sur le corps. */
    private static void redresserLeRegard(Minecraft client) {
        if (client.player == null) return;
        client.player.setXRot(0f);
        client.player.xRotO = 0f;
        // La tête suit l'orientation du corps.
        client.player.setYHeadRot(client.player.getYRot());
        client.player.yRotO = client.player.getYRot();
    }

    /** Nom du monde de vérification, que le harnais crée lui-même ; seul monde où une commande est envoyée. */
    public static final String MONDE_DE_VERIFICATION = "omega-verification";

    /**
     * Envoie la commande de {@code OMEGA_AUTOPLAY_COMMANDE} au serveur — et REFUSE de le faire hors du
     * monde de vérification, puisqu'une commande modifie durablement la sauvegarde.
     */
    private static void executerLaCommande(Minecraft client) {
        final String commande = System.getenv("OMEGA_AUTOPLAY_COMMANDE");
        if (commande == null || commande.isBlank()) return;

        final String monde = worldName();
        if (!MONDE_DE_VERIFICATION.equals(monde)) {
            System.err.println("[OMEGA] Session automatique : commande REFUSEE — « " + monde
                + " » n'est pas le monde de verification. Une commande modifie durablement la sauvegarde ; posez OMEGA_AUTOPLAY_WORLD="
                + MONDE_DE_VERIFICATION + ", que le harnais cree lui-meme.");
            return;
        }
        if (client.player == null || client.player.connection == null) {
            System.err.println("[OMEGA] Session automatique : pas de connexion, commande « " + commande + " » NON envoyée.");
            return;
        }
        final String nette = commande.startsWith("/") ? commande.substring(1) : commande;
        System.out.println("[OMEGA] Session automatique : commande « " + nette + " ». ⚠️ Elle MODIFIE la sauvegarde.");
        client.player.connection.sendCommand(nette);
    }

    /** Met une torche dans la main principale si elle n'y est pas déjà. */
    private static void poserLaTorche(Minecraft client) {
        if (client.player == null) return;
        final ItemStack enMain = client.player.getItemBySlot(EquipmentSlot.MAINHAND);
        if (enMain != null && enMain.is(Items.TORCH)) return;
        client.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TORCH));
    }

    /** Point de départ du carré de marche, fixé au premier pas. */
    private static double departX = Double.NaN, departZ = Double.NaN;

    /**
     * Fait marcher le joueur-sonde le long d'un carré de 512 blocs de côté, 1,5 bloc par tick, indéfiniment.
     * Rien n'est posé : seule la position du joueur change.
     */
    private static void marcher(Minecraft client, int tick) {
        if (client.player == null) return;
        if (Double.isNaN(departX)) {
            departX = client.player.getX();
            departZ = client.player.getZ();
        }
        final double cote = 512.0;
        final double pas = 1.5;
        final double perimetre = 4 * cote;
        final double s = (tick * pas) % perimetre;
        final double dx, dz;
        if (s < cote)             { dx = s;            dz = 0; }
        else if (s < 2 * cote)    { dx = cote;         dz = s - cote; }
        else if (s < 3 * cote)    { dx = 3 * cote - s; dz = cote; }
        else                      { dx = 0;            dz = 4 * cote - s; }
        client.player.setPos(departX + dx, client.player.getY(), departZ + dz);
    }

    /**
     * Crée le monde de vérification s'il manque : superplat, créatif, paisible, commandes autorisées.
     */
    private static boolean creerLeMondeDeVerification(Minecraft client) {
        try {
            final LevelSettings reglages = new LevelSettings(
                MONDE_DE_VERIFICATION,
                GameType.CREATIVE,
                new LevelSettings.DifficultySettings(
                    Difficulty.PEACEFUL, false, false),
                true, // allowCommands
                WorldDataConfiguration.DEFAULT);
            System.out.println("[OMEGA] Session automatique : création du monde de vérification « "
                + MONDE_DE_VERIFICATION + " » (superplat, créatif, commandes autorisées).");
            client.createWorldOpenFlows().createFreshLevel(
                MONDE_DE_VERIFICATION,
                reglages,
                WorldOptions.defaultWithRandomSeed(),
                WorldPresets::createFlatWorldDimensions,
                null); // aucun écran précédent
            return true; // createFreshLevel ouvre tout seul le monde créé
        } catch (RuntimeException e) {
            System.err.println("[OMEGA] Session automatique : création du monde de vérification refusée — " + e);
            return false;
        }
    }

    /** Faux si le monde manque ou ne peut être ni créé ni ouvert ; un refus plus tard arrête le jeu. */
    private static boolean openWorld(Minecraft client, String worldName) {
        try {
            if (!client.getLevelSource().levelExists(worldName)) {
                if (MONDE_DE_VERIFICATION.equals(worldName)) {
                    return creerLeMondeDeVerification(client);
                }
                System.err.println("[OMEGA] Session automatique : le monde « " + worldName
                    + " » n'existe pas. Arrêt.");
                return false;
            }
            // Un monde qui refuse de s'ouvrir ne doit pas disparaître sans trace.
            client.createWorldOpenFlows().openWorld(worldName, () -> {
                System.err.println("[OMEGA] Session automatique : ouverture du monde refusée. Arrêt.");
                client.stop();
            });
            return true;
        } catch (RuntimeException e) {
            System.err.println("[OMEGA] Session automatique : " + e);
            return false;
        }
    }

    private static int parseSeconds(String raw) {
        try {
            return Math.clamp(Integer.parseInt(raw.trim()), 1, 600);
        } catch (NumberFormatException e) {
            return 20;
        }
    }

    private static String worldName() {
        final String name = System.getenv("OMEGA_AUTOPLAY_WORLD");
        return (name == null || name.isBlank()) ? MONDE_DE_VERIFICATION : name;
    }
}
