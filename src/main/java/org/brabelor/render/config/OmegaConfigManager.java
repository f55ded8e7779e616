package org.brabelor.render.config;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.brabelor.render.minecraft.OmbrageCardinal;
import org.brabelor.render.minecraft.RenderHook;
import org.brabelor.render.minecraft.ffi.RenderSettingsStruct;

/**
 * Gère le chargement, la sauvegarde et l'application au moteur natif de la configuration Ω+.
 */
public final class OmegaConfigManager {

    private static final String FILE_NAME = "brabelor.json";

    private static OmegaConfig config = new OmegaConfig();
    private static Path configPath;

    /** Vrai quand les réglages ont changé et ne sont pas encore poussés au moteur. */
    private static boolean dirty = true;

    private OmegaConfigManager() {}

    /** Configuration courante (jamais {@code null}). */
    public static synchronized OmegaConfig get() {
        return config;
    }

    /**
     * Charge la configuration depuis {@code config/brabelor.json}, dans le dossier de configuration
     * fourni par {@code FabricLoader}.
     */
    public static synchronized void load() {
        try {
            configPath = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        } catch (final RuntimeException e) {
            configPath = null;
        }
        config = OmegaConfig.load(configPath);
        dirty = true;
        System.out.println("[OMEGA] Configuration chargée : " + config.bounceCount + " rebond(s), "
                + config.samplesPerPixel + " échantillon(s)/pixel, budget " + config.vramBudgetMb + " Mio");
    }

    /** Persiste la configuration courante sur le disque (fichier JSON). */
    public static synchronized void save() {
        config.clamp();
        config.save(configPath);
        dirty = true;
    }

    /** Marque la configuration comme modifiée, à pousser de nouveau au moteur. */
    public static synchronized void markDirty() {
        dirty = true;
    }

    /** Apply pending changes if the FFI is ready. */
    public static synchronized void applyIfNeeded() {
        if (!dirty || !RenderHook.isReady()) {
            return;
        }
        OmbrageCardinal.invaliderLeCache();

        try (Arena arena = Arena.ofConfined()) {
            final MemorySegment struct = arena.allocate(RenderSettingsStruct.LAYOUT);
            RenderSettingsStruct.write(struct, config);
            if (RenderHook.applyRenderSettings(struct)) {
                dirty = false;
            }
        }
    }
}
