package org.brabelor.render.material;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Lumières dynamiques : entités qui éclairent d’elles-mêmes ({@link Table}), entités en feu,
 *  bloc lumineux tenu en main ou porté sur un emplacement d’équipement, et bloc lumineux lâché
 *  au sol.
 *
 * <p>Chaque source passe par {@link #empaqueter} et devient un entier packé : le niveau
 * (4 bits) au poids fort, la teinte RGB du matériau dessous. */
public final class DynamicLights {
    private DynamicLights() {}

    /** Nombre maximal de sources dynamiques retenues par collecte. */
    public static final int MAX = 64;

    /** Rayon de collecte, en blocs : les entités plus lointaines sont ignorées. */
    public static final double PORTEE_COLLECTE = 64.0;

    private static final float HAUTEUR_MAIN = 0.4f;   // décalage sous les yeux pour un objet tenu en main

    /** Source en coordonnées monde déjà interpolées (le partialTick est consommé par la
     *  collecte). La teinte est packée via {@link #empaqueter}. */
    public record Source(double x, double y, double z, int packedColor) {}

    /** Niveau et teinte d’une entité en feu. */
    private static final int NIVEAU_FEU = 15;
    private static final int TEINTE_FEU = 0xFFA03C;

    /** Empaquette niveau (0..15) + teinte RGB : le niveau au poids fort (4 bits),
     *  B<<16 | G<<8 | R dessous. {@code 0} si la source n’éclaire pas. */
    public static int empaqueter(int niveau, int teinteRgb) {
        if (niveau <= 0) return 0;
        int r = (teinteRgb >> 16) & 0xFF;
        int g = (teinteRgb >> 8) & 0xFF;
        int b = teinteRgb & 0xFF;
        return (Math.min(15, niveau) << 24) | (b << 16) | (g << 8) | r;
    }

    /** Le niveau d’une source packée — {@code 0} = n’éclaire pas. */
    public static int niveauDe(int packedColor) {
        return (packedColor >>> 24) & 0xF;
    }

    /** Retient les {@code max} sources les plus proches de {@code (cx,cy,cz)} quand il y en a
     *  davantage, triées par distance au carré. Renvoie une liste neuve ; {@code max<=0} donne
     *  une liste vide. */
    public static List<Source> retenirLesPlusProches(
            List<Source> sources, double cx, double cy, double cz, int max) {
        if (max <= 0) return List.of();
        if (sources.size() <= max) return List.copyOf(sources);
        List<Source> triees = new ArrayList<>(sources);
        triees.sort((a, b) -> Double.compare(distanceCarree(a, cx, cy, cz),
                                             distanceCarree(b, cx, cy, cz)));
        return List.copyOf(triees.subList(0, max));
    }

    private static double distanceCarree(Source s, double cx, double cy, double cz) {
        double dx = s.x() - cx, dy = s.y() - cy, dz = s.z() - cz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Nombre d’entités examinées par la dernière collecte. */
    public static volatile int dernieresEntitesExaminees = 0;

    /** Sources dynamiques autour de {@code (cx,cy,cz)}, coordonnées monde interpolées,
     *  limitées aux {@link #MAX} plus proches ({@link #retenirLesPlusProches}). */
    public static List<Source> collecter(ClientLevel level, Entity joueurLocal,
                                         double cx, double cy, double cz, float partialTick) {
        if (level == null) return List.of();
        List<Source> trouvees = new ArrayList<>();
        boolean joueurVu = false;  // le joueur local peut manquer à la liste des entités rendues
        int examinees = 0;
        for (Entity e : level.entitiesForRendering()) {
            if (e == joueurLocal) joueurVu = true;
            examinees++;
            ajouterSiElleEclaire(trouvees, e, cx, cy, cz, partialTick);
        }
        dernieresEntitesExaminees = examinees;
        if (!joueurVu && joueurLocal != null)
            ajouterSiElleEclaire(trouvees, joueurLocal, cx, cy, cz, partialTick);
        return retenirLesPlusProches(trouvees, cx, cy, cz, MAX);
    }

    private static void ajouterSiElleEclaire(List<Source> sortie, Entity e,
                                             double cx, double cy, double cz,
                                             float partialTick) {
        if (e == null || e.isRemoved()) return;
        Vec3 position = e.getPosition(partialTick);
        double x = position.x, y = position.y, z = position.z;
        double dx = x - cx, dy = y - cy, dz = z - cz;
        if (dx * dx + dy * dy + dz * dz > PORTEE_COLLECTE * PORTEE_COLLECTE) return;
        // Le niveau le plus fort l’emporte, avec sa teinte et sa hauteur.
        int meilleurNiveau = 0, meilleureTeinte = 0x00FF_FFFF;  // blanc par défaut
        double meilleureHauteur = 0.0;
        int intrinseque = niveauIntrinseque(e.getType());
        if (intrinseque > meilleurNiveau) { meilleurNiveau = intrinseque; meilleureTeinte = teinteIntrinseque(e.getType()); meilleureHauteur = e.getBbHeight() * 0.5; }
        if (e.isOnFire() && NIVEAU_FEU > meilleurNiveau) { meilleurNiveau = NIVEAU_FEU; meilleureTeinte = TEINTE_FEU; meilleureHauteur = e.getBbHeight() * 0.5; }
        if (e instanceof LivingEntity vivant) {
            List<EquipmentSlot> emplacements = EquipmentSlot.VALUES;
            for (int i = 0; i < emplacements.size(); i++) {
                EquipmentSlot emplacement = emplacements.get(i);
                int niveau = niveauDuBloc(vivant.getItemBySlot(emplacement));
                if (niveau > meilleurNiveau) {
                    meilleurNiveau = niveau;
                    meilleureTeinte = teinteDuBloc(vivant.getItemBySlot(emplacement));
                    // Objet en main : un peu sous les yeux ; tout le reste : à mi-hauteur.
                    meilleureHauteur = (emplacement == EquipmentSlot.MAINHAND || emplacement == EquipmentSlot.OFFHAND)
                            ? e.getEyeHeight() - HAUTEUR_MAIN : e.getBbHeight() * 0.5;
                }
            }
        }
        if (e instanceof ItemEntity objet) {
            // Objet lâché au sol : un peu au-dessus de sa position.
            int niveau = niveauDuBloc(objet.getItem());
            if (niveau > meilleurNiveau) { meilleurNiveau = niveau; meilleureTeinte = teinteDuBloc(objet.getItem()); meilleureHauteur = 0.25; }
        }
        if (meilleurNiveau <= 0) return;
        sortie.add(new Source(x, y + meilleureHauteur, z, empaqueter(meilleurNiveau, meilleureTeinte)));
    }

    private static BlockState etatDuBloc(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        if (stack.getItem() instanceof BlockItem blockItem) return blockItem.getBlock().defaultBlockState();
        return null;
    }

    private static int niveauDuBloc(ItemStack stack) {
        BlockState etat = etatDuBloc(stack);
        return etat == null ? 0 : etat.getLightEmission();
    }

    /** Teinte d’un objet : la teinte d’émission du bloc qu’il pose, blanc s’il ne pose
     *  pas de bloc. */
    private static int teinteDuBloc(ItemStack stack) {
        BlockState etat = etatDuBloc(stack);
        return etat == null ? 0x00FF_FFFF : MaterialScanner.tintOf(etat);
    }

    private static int niveauIntrinseque(EntityType<?> type) {
        Integer r = Table.NIVEAUX.get(type);
        return r == null ? 0 : r;
    }
    private static int teinteIntrinseque(EntityType<?> type) {
        Integer t = Table.TEINTES.get(type);
        return t == null ? 0x00FF_FFFF : t;  // blanc par défaut
    }

    /** EntityType → niveau et teinte des entités qui éclairent d’elles-mêmes. */
    private static final class Table {
        static final Map<EntityType<?>, Integer> NIVEAUX = Map.ofEntries(
                Map.entry(EntityTypes.BLAZE, 10),
                Map.entry(EntityTypes.MAGMA_CUBE, 8),
                Map.entry(EntityTypes.GLOW_SQUID, 6),
                Map.entry(EntityTypes.ALLAY, 5),
                Map.entry(EntityTypes.END_CRYSTAL, 10),
                Map.entry(EntityTypes.GLOW_ITEM_FRAME, 6),
                Map.entry(EntityTypes.SMALL_FIREBALL, 10),
                Map.entry(EntityTypes.LIGHTNING_BOLT, 15));
        static final Map<EntityType<?>, Integer> TEINTES = Map.ofEntries(
                Map.entry(EntityTypes.BLAZE, 0xFFAA3C),
                Map.entry(EntityTypes.MAGMA_CUBE, 0xFF6E28),
                Map.entry(EntityTypes.GLOW_SQUID, 0x46DCD2),
                Map.entry(EntityTypes.ALLAY, 0x82BEFF),
                Map.entry(EntityTypes.END_CRYSTAL, 0xD796FF),
                Map.entry(EntityTypes.GLOW_ITEM_FRAME, 0xAAE6C8),
                Map.entry(EntityTypes.SMALL_FIREBALL, 0xFFA046),
                Map.entry(EntityTypes.LIGHTNING_BOLT, 0xC8DCFF));
    }
}
