package org.brabelor.render.material;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.brabelor.render.minecraft.RenderHook;
import org.brabelor.render.minecraft.ffi.MaterialStruct;

/** Cycle de vie de la base de matériaux.
 *
 *  <p>Charge et fusionne les `materials/blocks.json` de tous les espaces de noms du gestionnaire
 *  de ressources, puis la surcharge utilisateur, reconstruit la table à chaque (re)chargement, et
 *  pousse la palette vers le rendu natif quand elle a changé ([#flushIfNeeded]). */
public final class MaterialManager {

    /** Nom du fichier de surcharge utilisateur, lu dans le dossier de configuration et chargé en
     *  dernier — au-dessus de toutes les ressources. */
    public static final String FICHIER_UTILISATEUR = "omega-materials.json";

    private MaterialManager() {}

    /** Chemin de ressource des réglages de matériaux. */
    public static final Identifier CHEMIN = Identifier.fromNamespaceAndPath("brabelor", "materials/blocks.json");

    /** Table courante, remplacée en entier à chaque rechargement. */
    private static MaterialTable table;

    /** Reconstruit la table depuis les ressources (ou le jar du mod à défaut) et la surcharge
     *  utilisateur, puis l'installe. */
    public static synchronized void reload(ResourceManager gestionnaire) {
        MaterialTable t = new MaterialTable();
        int packs = 0;
        int espacesBalayes = 0;
        if (gestionnaire != null) {
            // L'espace de noms du mod en premier, puis tous les autres dans l'ordre alphabétique.
            List<String> espaces = new ArrayList<>();
            espaces.add(CHEMIN.getNamespace()); // défauts mod en premier
            gestionnaire.getNamespaces().stream()
                    .filter(ns -> !ns.equals(CHEMIN.getNamespace()))
                    .sorted()
                    .forEach(espaces::add);
            espacesBalayes = espaces.size();
            for (String ns : espaces) {
                Identifier chemin = Identifier.fromNamespaceAndPath(ns, CHEMIN.getPath());
                for (Resource res : gestionnaire.getResourceStack(chemin)) {
                    try (Reader r = res.openAsReader()) {
                        if (t.merge(r, ns + " / " + res.sourcePackId())) packs++;
                    } catch (Exception ex) {
                        System.err.println("[OMEGA] Matériaux : « " + ns + " / " + res.sourcePackId()
                                + " » illisible — " + ex);
                    }
                }
            }
        }
        // Filet de sécurité : si aucune ressource n'a fourni de table, lire celle du jar du mod.
        if (packs == 0) {
            try (InputStream in = MaterialManager.class
                    .getResourceAsStream("/assets/brabelor/materials/blocks.json")) {
                if (in != null) {
                    t.merge(new InputStreamReader(in, StandardCharsets.UTF_8), "jar du mod");
                    packs = 1;
                }
            } catch (Exception ex) {
                System.err.println("[OMEGA] Matériaux : ressource du jar illisible — " + ex);
            }
        }
        // La surcharge utilisateur passe en dernier : elle gagne sur toutes les ressources.
        chargerSurchargeUtilisateur(t, dossierConfigMemorise);

        System.out.println("[OMEGA] Matériaux : " + espacesBalayes + " espace(s) de noms balayé(s), "
                + packs + " source(s) de ressources, " + t.regleCount() + " règle(s) de matière, "
                + t.blocCount() + " bloc(s) nommé(s), " + t.emissionRegleCount()
                + " règle(s) d'émission, " + t.emissionBlocCount() + " bloc(s) émissif(s).");
        boolean rechargement = table != null;
        table = t;
        // Une nouvelle table invalide les caches du scanneur ; lors d'un rechargement, la scène
        // est aussi effacée pour ne pas garder les teintes de l'ancienne table.
        MaterialScanner.install(t);
        if (rechargement) {
            RenderHook.requestSceneClear();
        }
    }

    /** Initialisation : mémorise le dossier de configuration et charge les défauts. Sans effet si
     *  une table est déjà chargée. */
    public static synchronized void init(Path dossierConfig) {
        if (table != null) return;
        dossierConfigMemorise = dossierConfig;
        reload(null); // amorçage : défauts uniquement, jusqu'au prochain rechargement de ressources
    }
    /** Le dossier de configuration, mémorisé pour les rechargements. */
    private static Path dossierConfigMemorise;

    /** Fusionne la surcharge utilisateur si le fichier existe et est lisible. Erreurs non
     *  fatales : consigner et continuer. */
    private static void chargerSurchargeUtilisateur(MaterialTable t, Path dossierConfig) {
        if (dossierConfig == null) return;
        Path surcharge = dossierConfig.resolve(FICHIER_UTILISATEUR);
        if (!Files.isReadable(surcharge)) return;
        try (Reader r = Files.newBufferedReader(surcharge, StandardCharsets.UTF_8)) {
            if (t.merge(r, surcharge.toString())) {
                System.out.println("[OMEGA] Matériaux : surcharge utilisateur chargée depuis " + surcharge);
            }
        } catch (Exception ex) {
            System.err.println("[OMEGA] Matériaux : surcharge illisible — " + ex);
        }
    }

    /** Pousse la palette vers le rendu — uniquement quand la table est sale.
     *
     *  @param pousseur reçoit le segment contenant la palette et son nombre d'entrées ; une
     *      exception est consignée et interrompt la poussée. */
    public static void flushIfNeeded(Pousseur pousseur) {
        MaterialTable t = table;
        if (t == null || !t.isDirty()) return;
        List<MaterialTable.Material> palette = t.snapshot();
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment seg = arena.allocate(palette.size() * MaterialStruct.STRIDE, 4L);
            for (int i = 0; i < palette.size(); i++) {
                MaterialTable.Material m = palette.get(i);
                MaterialStruct.write(seg, i, m.f0r(), m.f0g(), m.f0b(), m.roughness(), m.metallic(),
                        m.extR(), m.extG(), m.extB());
            }
            pousseur.pousser(seg, palette.size());
        } catch (Throwable ex) {
            System.err.println("[OMEGA] Matériaux : poussée de la palette refusée — " + ex);
            return;
        }
        if (palette.size() > dernierCompte) {
            dernierCompte = palette.size();
            System.out.println("[OMEGA] Matériaux : palette portée à " + palette.size() + " entrée(s).");
        }
    }
    /** Plus grande taille de palette poussée depuis le dernier chargement — ne journalise qu'à la
     *  croissance. */
    private static int dernierCompte = 0;

    @FunctionalInterface
    public interface Pousseur { void pousser(MemorySegment segment, int count) throws Throwable; }
}
