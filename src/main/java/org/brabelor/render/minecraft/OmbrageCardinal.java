package org.brabelor.render.minecraft;

import org.brabelor.render.config.OmegaConfigManager;

/**
 * Décide si l'albedo confié au solveur doit être vidé de l'ombrage que
 * Minecraft y cuit.
 *
 * <p>Vrai quand Omega est activé et partage le device de Minecraft. Le
 * résultat est mis en cache jusqu'à {@link #invaliderLeCache()}.
 */
public final class OmbrageCardinal {

    private OmbrageCardinal() {
    }

    /** {@code -1} tant que la décision n'a pas été calculée, sinon 1 ou 0. */
    private static volatile int cache = -1;

    /** Faut-il vider l'albedo de son ombrage cuit ? */
    public static boolean neutraliser() {
        int connu = cache;
        if (connu >= 0) {
            return connu == 1;
        }
        boolean valeur = OmegaConfigManager.get().enabled
                && RenderHook.isSharingMinecraftDevice();
        cache = valeur ? 1 : 0;
        return valeur;
    }

    /** Force une nouvelle lecture de la config au prochain appel. */
    public static void invaliderLeCache() {
        cache = -1;
    }
}
