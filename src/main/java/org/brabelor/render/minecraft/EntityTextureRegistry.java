package org.brabelor.render.minecraft;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.brabelor.render.minecraft.ffi.TextureDataStruct;
import org.brabelor.render.minecraft.mixin.RenderTypeAccessor;

/**
 * Associe à chaque texture d'entité un emplacement du tableau bindless du moteur, et la
 * téléverse la première fois qu'elle est rencontrée.
 */
public final class EntityTextureRegistry {
    /** Premier emplacement attribué ; l'emplacement 0 signifie « pas de texture ». */
    public static final int PREMIER_EMPLACEMENT = 1;

    /** Plafond des emplacements : au-delà, les textures ne sont plus téléversées. */
    public static final int MAX_TEXTURES = 512;

    /** La texture n'a pas pu être résolue ou téléversée. */
    public static final int INCONNU = -1;

    private EntityTextureRegistry() {}

    /** {@code RGBA8} : un octet par canal. */
    private static final int FORMAT_RGBA8 = 0;

    /** Emplacement déjà résolu pour chaque {@code RenderType}, par identité. */
    private static final Map<RenderType, Integer> parType = new IdentityHashMap<>();

    /**
     * L'emplacement suit l'identifiant de la texture : plusieurs {@code RenderType} utilisant
     * la même texture partagent le même emplacement.
     */
    private static final Map<Identifier, Integer> parIdentifiant = new HashMap<>();

    private static int prochainEmplacement = PREMIER_EMPLACEMENT;

    /** Méthode {@code location} de la liaison de texture : résolue une fois, pas à chaque appel. */
    private static Method methodeLocation;

    /** Le dépassement du plafond n'est annoncé qu'une fois. */
    private static boolean plafondAnnonce = false;

    /**
     * Emplacement de la texture d'un {@code RenderType}, ou {@link #INCONNU}. Le résultat,
     * même un échec, est gardé pour ce {@code RenderType}.
     */
    public static synchronized int emplacementDe(RenderType type) {
        if (type == null) return INCONNU;

        Integer connu = parType.get(type);
        if (connu != null) return connu;

        int emplacement = resoudre(type);
        parType.put(type, emplacement);
        return emplacement;
    }

    private static int resoudre(RenderType type) {
        Identifier identifiant = identifiantDe(type);
        if (identifiant == null) return INCONNU;

        Integer deja = parIdentifiant.get(identifiant);
        if (deja != null) return deja;

        if (prochainEmplacement >= MAX_TEXTURES) {
            if (!plafondAnnonce) {
                plafondAnnonce = true;
                System.err.println("[OMEGA] Plafond de " + MAX_TEXTURES
                        + " textures d'entite atteint : les suivantes ne seront pas rendues.");
            }
            return INCONNU;
        }

        int emplacement = prochainEmplacement;
        if (!televerser(identifiant, emplacement)) return INCONNU;
        prochainEmplacement++;
        parIdentifiant.put(identifiant, emplacement);
        return emplacement;
    }

    /**
     * Prend la première liaison de texture du {@code RenderSetup} et lit son identifiant
     * par réflexion ({@code location}).
     */
    private static Identifier identifiantDe(RenderType type) {
        try {
            RenderSetup setup = ((RenderTypeAccessor.Type) type).omega$state();
            if (setup == null) return null;

            Map<String, ?> liaisons = ((RenderTypeAccessor.Setup) setup).omega$textures();
            if (liaisons == null || liaisons.isEmpty()) return null;

            Object liaison = liaisons.values().iterator().next();
            if (liaison == null) return null;

            if (methodeLocation == null) {
                methodeLocation = liaison.getClass().getMethod("location");
                methodeLocation.setAccessible(true);
            }
            return (Identifier) methodeLocation.invoke(liaison);
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.err.println("[OMEGA] Texture d'entite irresolue pour " + type + " : " + e);
            return null;
        }
    }

    /**
     * Lit la texture via le gestionnaire de ressources du client et la pousse au moteur
     * à l'emplacement donné. Toute erreur est écrite et rend {@code false}.
     */
    private static boolean televerser(Identifier identifiant, int emplacement) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return false;

        try {
            Optional<Resource> trouvee = mc.getResourceManager().getResource(identifiant);
            if (trouvee.isEmpty()) {
                System.err.println("[OMEGA] Texture d'entite absente : " + identifiant);
                return false;
            }
            Resource ressource = trouvee.get();

            try (InputStream flux = ressource.open();
                 NativeImage image = NativeImage.read(flux);
                 Arena arene = Arena.ofConfined()) {

                int largeur = image.getWidth();
                int hauteur = image.getHeight();
                if (largeur <= 0 || hauteur <= 0) return false;

                // Copie des pixels dans un tampon natif qui vit le temps de l'envoi.
                int[] pixels = image.getPixelsABGR();
                MemorySegment tampon = arene.allocate((long) largeur * hauteur * 4L, 4L);
                MemorySegment.copy(pixels, 0, tampon, ValueLayout.JAVA_INT, 0L, largeur * hauteur);

                MemorySegment struct = arene.allocate(TextureDataStruct.LAYOUT);
                TextureDataStruct.setAtlasId(struct, emplacement);
                TextureDataStruct.setWidth(struct, largeur);
                TextureDataStruct.setHeight(struct, hauteur);
                TextureDataStruct.setFormat(struct, FORMAT_RGBA8);
                TextureDataStruct.setMipLevels(struct, 1);
                TextureDataStruct.setPixelData(struct, tampon);

                if (!RenderHook.pousserTexture(struct)) return false;

                texturesTeleversees++;
                System.out.println("[OMEGA] Texture d'entite " + emplacement + " : " + identifiant
                        + " (" + largeur + "x" + hauteur + ").");
                return true;
            }
        } catch (Exception e) {
            System.err.println("[OMEGA] Texture d'entite illisible " + identifiant + " : " + e);
            return false;
        }
    }

    private static int texturesTeleversees = 0;

    /** Nombre de textures téléversées, pour le compte-rendu périodique. */
    public static synchronized int texturesTeleversees() { return texturesTeleversees; }

    /** Oublie toutes les textures résolues et recommence au premier emplacement. */
    public static synchronized void oublierTout() {
        parType.clear();
        parIdentifiant.clear();
        prochainEmplacement = PREMIER_EMPLACEMENT;
        texturesTeleversees = 0;
        plafondAnnonce = false;
    }
}
