package org.brabelor.render.material;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table de matériaux physiques, fusionnée depuis des fichiers JSON.
 *
 * <p>Format : des {@code "regles"} ordonnées par motif (le dernier qui correspond gagne,
 * donc les motifs précis vont après les généraux) et des surcharges {@code "blocs"} par
 * identifiant exact.</p>
 *
 * <p>Thread-safety : le cache par identifiant ({@link #indexParId}) est un
 * {@link ConcurrentHashMap}, et la palette n'est modifiée que sous son propre verrou.</p>
 *
 * <p>Un identifiant sans règle ne crash pas : il tombe sur {@link #DEFAUT}.</p>
 */
public final class MaterialTable {

    /** Matériau minimal utilisé pour les blocs sans entrée dans la table. */
    public static final Material DEFAUT = new Material(0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

    /** Taille maximale de la palette. */
    public static final int MAX_MATERIAUX = 256;

    /**
     * Matériau physique : F0 RGB, rugosité, métallicité, et extinction optique du milieu
     * ({@code extR/G/B}). À 0 (défaut), la surface n'absorbe pas.
     */
    public record Material(float f0r, float f0g, float f0b, float roughness, float metallic,
                           float extR, float extG, float extB) {

        /** Matériau sans absorption. */
        public Material(float f0r, float f0g, float f0b, float roughness, float metallic) {
            this(f0r, f0g, f0b, roughness, metallic, 0f, 0f, 0f);
        }

        /** Copie avec l'extinction de milieu donnée — matériau teinté transparent. */
        public Material avecExtinction(float r, float g, float b) {
            return new Material(f0r, f0g, f0b, roughness, metallic, r, g, b);
        }

        /** Vrai si le milieu absorbe (une composante d'extinction positive). */
        public boolean absorbe() {
            return extR > 0f || extG > 0f || extB > 0f;
        }

        /** Diélectrique non métallique à partir d'un indice de réfraction (eau 1.33, granit 1.55). */
        public static Material dielectric(float ior, float roughness) {
            // F0 non métallique via l'approximation de Schlick : ((n-1)/(n+1))^2.
            float r = (ior - 1.0f) / (ior + 1.0f);
            float f0 = r * r;
            return new Material(f0, f0, f0, roughness, 0.0f);
        }

        /** Métal : F0 teinté directement par la couleur, métallicité 1. */
        public static Material metal(float r, float g, float b, float roughness) {
            return new Material(r, g, b, roughness, 1.0f);
        }

        /** Minerai dans une pierre : F0 et métallicité interpolés entre la pierre et le métal selon la fraction. */
        public static Material ore(Material metal, float fraction, float roughness) {
            float t = Math.clamp(fraction, 0.0f, 1.0f);
            float stoneF0 = 0.04f;     // F0 diélectrique générique de la pierre opaque
            return new Material(
                stoneF0 + (metal.f0r - stoneF0) * t,
                stoneF0 + (metal.f0g - stoneF0) * t,
                stoneF0 + (metal.f0b - stoneF0) * t,
                roughness,
                t);
        }
    }

    /**
     * Une règle de motif : {@code "omega:ore_*"}, {@code "omega:*_denreme"},
     * {@code "omega:terre_stable"}. Le {@code '*'} remplace une suite quelconque de caractères.
     */
    private record Rule(String pattern, Material material) {
        boolean matches(String id) {
            int star = pattern.indexOf('*');
            if (star < 0) return pattern.equals(id);
            String prefix = pattern.substring(0, star);
            String suffix = pattern.substring(star + 1);
            return id.length() >= prefix.length() + suffix.length()
                && id.startsWith(prefix) && id.endsWith(suffix);
        }
    }

    private final List<Rule> spriteRules = new ArrayList<>();
    private final Map<String, Material> spriteExplicites = new LinkedHashMap<>();
    /** Émission déclarative (teintes nommées + règles). */
    private final List<Rule> emissionRules = new ArrayList<>();
    private final Map<String, Material> emissionExplicites = new LinkedHashMap<>();
    private final List<Rule> rules = new ArrayList<>();
    private final Map<String, Material> explicites = new LinkedHashMap<>();

    /** Cache identifiant → rang, vidé à chaque fusion. */
    private final Map<String, Integer> indexParId = new ConcurrentHashMap<>();
    /** Les matériaux effectivement référencés, rangés. Le rang 0 est toujours {@link #DEFAUT}. */
    private final List<Material> palette = new ArrayList<>();
    /** La palette a-t-elle changé depuis la dernière livraison au renderer ? */
    private volatile boolean dirty = true;

    public MaterialTable() {
        palette.add(DEFAUT); // rang 0 : défaut, toujours
    }

    /**
     * Fusionne un fichier de matériaux dans la table. La palette et le cache par identifiant
     * sont réinitialisés. Renvoie {@code false} si le fichier est illisible.
     */
    public boolean merge(Reader reader, String origine) {
        try {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) {
                System.err.println("[OMEGA] Matériaux : " + origine + " n'est pas un objet JSON.");
                return false;
            }
            JsonObject obj = root.getAsJsonObject();

            // 1) Matériaux nommés (briques), lus dans l'ordre → référençables par les suivants.
            Map<String, Material> nommes = new LinkedHashMap<>();
            if (obj.has("materiaux")) {
                for (var e : obj.getAsJsonObject("materiaux").entrySet()) {
                    Material m = lireMatiere(e.getValue().getAsJsonObject(), nommes);
                    if (m != null) nommes.put(e.getKey(), m);
                }
            }
            // 2) Règles (ordre = précédence, le dernier gagne).
            if (obj.has("regles")) {
                JsonArray arr = obj.getAsJsonArray("regles");
                for (JsonElement e : arr) {
                    JsonObject r = e.getAsJsonObject();
                    Material m = resoudre(r, nommes);
                    if (m != null && r.has("motif")) {
                        rules.add(new Rule(r.get("motif").getAsString(), m));
                    }
                }
            }
            // 3) Surcharges par identifiant exact (mêmes sémantiques : nom ou matière inline).
            if (obj.has("blocs")) {
                for (var e : obj.getAsJsonObject("blocs").entrySet()) {
                    Material m = e.getValue().isJsonPrimitive()
                        ? nommes.get(e.getValue().getAsString())
                        : resoudre(e.getValue().getAsJsonObject(), nommes);
                    if (m != null) explicites.put(e.getKey(), m);
                }
            }
            // 4) Le même mapping pour les sprites (lookup par nom de sprite).
            if (obj.has("sprites")) {
                JsonObject sp = obj.getAsJsonObject("sprites");
                if (sp.has("regles")) {
                    for (JsonElement e : sp.getAsJsonArray("regles")) {
                        JsonObject r = e.getAsJsonObject();
                        Material m = resoudre(r, nommes);
                        if (m != null && r.has("motif")) {
                            spriteRules.add(new Rule(r.get("motif").getAsString(), m));
                        }
                    }
                }
                if (sp.has("blocs")) {
                    for (var e : sp.getAsJsonObject("blocs").entrySet()) {
                        Material m = e.getValue().isJsonPrimitive()
                            ? nommes.get(e.getValue().getAsString())
                            : resoudre(e.getValue().getAsJsonObject(), nommes);
                        if (m != null) spriteExplicites.put(e.getKey(), m);
                    }
                }
            }
            // 5) Émission : teintes nommées, règles et blocs.
            if (obj.has("emission")) {
                JsonObject em = obj.getAsJsonObject("emission");
                Map<String, Material> teintes = new LinkedHashMap<>();
                if (em.has("teintes")) {
                    for (var e : em.getAsJsonObject("teintes").entrySet()) {
                        Material t = lireTeinte(e.getValue().getAsJsonObject());
                        if (t != null) teintes.put(e.getKey(), t);
                    }
                }
                if (em.has("regles")) {
                    for (JsonElement e : em.getAsJsonArray("regles")) {
                        JsonObject r = e.getAsJsonObject();
                        Material t = r.has("teinte") ? teintes.get(r.get("teinte").getAsString())
                                                     : lireTeinte(r);
                        if (t != null && r.has("motif")) emissionRules.add(new Rule(r.get("motif").getAsString(), t));
                    }
                }
                if (em.has("blocs")) {
                    for (var e : em.getAsJsonObject("blocs").entrySet()) {
                        Material t = e.getValue().isJsonPrimitive()
                            ? teintes.get(e.getValue().getAsString())
                            : lireTeinte(e.getValue().getAsJsonObject());
                        if (t != null) emissionExplicites.put(e.getKey(), t);
                    }
                }
            }

            indexParId.clear(); // la précédence vient d'évoluer : tout se recalculera.
            synchronized (palette) {
                palette.clear();
                palette.add(DEFAUT);
            }
            dirty = true;
            return true;
        } catch (RuntimeException ex) {
            System.err.println("[OMEGA] Matériaux : " + origine + " illisible — " + ex);
            return false;
        }
    }

    /** Une entrée de map = soit {@code "matiere": "nom"}, soit une matière inline. */
    private static Material resoudre(JsonObject o, Map<String, Material> nommes) {
        if (o.has("matiere")) {
            return nommes.get(o.get("matiere").getAsString());
        }
        return lireMatiere(o, nommes);
    }

    private static Material lireMatiere(JsonObject o, Map<String, Material> nommes) {
        Material base = lireMatiereBrute(o, nommes);
        // Extinction optique optionnelle (verre teinté, vitrail). Absente → 0 → surface
        // non absorbante.
        if (base != null && o.has("extinction")) {
            JsonArray c = o.getAsJsonArray("extinction");
            if (c != null && c.size() >= 3) {
                return base.avecExtinction(
                    Math.max(0f, c.get(0).getAsFloat()),
                    Math.max(0f, c.get(1).getAsFloat()),
                    Math.max(0f, c.get(2).getAsFloat()));
            }
        }
        return base;
    }

    private static Material lireMatiereBrute(JsonObject o, Map<String, Material> nommes) {
        float roughness = o.has("rugosite") ? o.get("rugosite").getAsFloat() : 1.0f;
        if (o.has("ior")) {
            return Material.dielectric(o.get("ior").getAsFloat(), roughness);
        }
        if (o.has("metal")) {
            JsonArray c = o.getAsJsonArray("metal");
            return Material.metal(c.get(0).getAsFloat(), c.get(1).getAsFloat(), c.get(2).getAsFloat(), roughness);
        }
        if (o.has("minerai")) {
            Material base = nommes.get(o.get("minerai").getAsString());
            if (base == null) return null; // minerai inconnu → pas de matériau
            float f = o.has("fraction") ? o.get("fraction").getAsFloat() : 0.25f;
            return Material.ore(base, f, roughness);
        }
        if (o.has("f0")) { // F0 explicite, métallicité optionnelle
            JsonArray c = o.getAsJsonArray("f0");
            return new Material(c.get(0).getAsFloat(), c.get(1).getAsFloat(), c.get(2).getAsFloat(),
                roughness, o.has("metallique") ? o.get("metallique").getAsFloat() : 0.0f);
        }
        return null;
    }

    /** Une teinte d'émission (RGB linéaire 0..1). `null` = pas de lumière pour ce motif. */
    private static Material lireTeinte(JsonObject o) {
        if (!o.has("lumiere")) return null;
        JsonArray c = o.getAsJsonArray("lumiere");
        return new Material(c.get(0).getAsFloat(), c.get(1).getAsFloat(), c.get(2).getAsFloat(), 1f, 0f);
    }

    /** Teinte neutre (blanc) : défaut des blocs sans émission déclarée. */
    public static final Material TEINTE_NEUTRE = new Material(1f, 1f, 1f, 1f, 0f);

    /**
     * Émission déclarative d'un bloc (dernier motif qui correspond gagne, défaut
     * {@link #TEINTE_NEUTRE}).
     */
    public Material emissionLookup(String blockId) {
        Material explicite = emissionExplicites.get(blockId);
        if (explicite != null) return explicite;
        for (int i = emissionRules.size() - 1; i >= 0; i--) {
            if (emissionRules.get(i).matches(blockId)) return emissionRules.get(i).material();
        }
        return TEINTE_NEUTRE;
    }

    /** Nombre de règles d'émission fusionnées (diagnostic). */
    public int emissionRegleCount() { return emissionRules.size(); }

    /** Nombre de blocs d'émission explicites (diagnostic). */
    public int emissionBlocCount() { return emissionExplicites.size(); }

    /**
     * Matériau d'un sprite, lu dans la même table que les blocs. Défaut {@link #DEFAUT}
     * si rien ne correspond.
     */
    public Material spriteLookup(String spriteName) {
        Material explicite = spriteExplicites.get(spriteName);
        if (explicite != null) return explicite;
        for (int i = spriteRules.size() - 1; i >= 0; i--) {
            if (spriteRules.get(i).matches(spriteName)) return spriteRules.get(i).material();
        }
        return DEFAUT;
    }

    /**
     * Rang matériau d'un sprite ; {@code -1} si le sprite garde sa texture telle quelle.
     * Le matériau trouvé est enregistré dans la palette.
     */
    public int spriteIndexFor(String spriteName) {
        Material m = spriteLookup(spriteName);
        if (m.equals(DEFAUT)) return -1;
        return internerMatiere(m, spriteName);
    }

    /**
     * Motifs de règles qui ne correspondent à aucun des identifiants donnés.
     */
    public List<String> motifsNonDeclenches(List<String> blockIds) {
        List<String> morts = new ArrayList<>();
        for (Rule r : rules) {
            boolean vue = false;
            for (String id : blockIds) {
                if (r.matches(id)) { vue = true; break; }
            }
            if (!vue) morts.add(r.pattern());
        }
        return morts;
    }

    /**
     * Matériau d'un identifiant de bloc. Dernier motif qui correspond gagne (défaut {@link #DEFAUT}).
     */
    public Material lookup(String blockId) {
        Material explicite = explicites.get(blockId);
        if (explicite != null) return explicite;
        for (int i = rules.size() - 1; i >= 0; i--) {
            if (rules.get(i).matches(blockId)) return rules.get(i).material();
        }
        return DEFAUT;
    }

    /**
     * Rang du matériau d'un identifiant de bloc dans la palette, mis en cache.
     * Rang 0 = {@link #DEFAUT}.
     */
    public int indexFor(String blockId) {
        Integer connu = indexParId.get(blockId);
        if (connu != null) return connu;

        int index = internerMatiere(lookup(blockId), blockId);
        indexParId.put(blockId, index);
        return index;
    }

    /**
     * Enregistre un matériau dans la palette et renvoie son rang. Deux identifiants sur le
     * même matériau partagent la même entrée ; palette pleine → rang 0, avec un message
     * dans le journal.
     */
    private int internerMatiere(Material m, String pourLeJournal) {
        if (m.equals(DEFAUT)) return 0;
        // Sans F0 ni métallicité, avec la rugosité du défaut et sans absorption : rang 0, comme le défaut.
        if (m.f0r() == 0f && m.f0g() == 0f && m.f0b() == 0f && m.metallic() == 0f
            && m.roughness() == DEFAUT.roughness() && !m.absorbe()) return 0;

        synchronized (palette) {
            int index = palette.indexOf(m);
            if (index >= 0) return index;
            if (palette.size() >= MAX_MATERIAUX) {
                System.err.println("[OMEGA] Matériaux : palette saturée à " + MAX_MATERIAUX
                    + " entrées, « " + pourLeJournal + " » retombe au défaut.");
                return 0;
            }
            index = palette.size();
            palette.add(m);
            dirty = true;
            return index;
        }
    }

    /** La palette a-t-elle changé depuis la dernière {@link #snapshot()} ? */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Livre une copie de la palette telle qu'elle est à présent, et marque la table propre.
     */
    public List<Material> snapshot() {
        synchronized (palette) {
            dirty = false;
            return List.copyOf(palette);
        }
    }

    /** Nombre de règles fusionnées (diagnostic). */
    public int regleCount() {
        return rules.size();
    }

    /** Nombre de blocs à surcharge explicite (diagnostic). */
    public int blocCount() {
        return explicites.size();
    }

    static Gson gson() {
        return new Gson();
    }
}
