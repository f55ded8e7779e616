package org.brabelor.render.minecraft.mixin;

import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;

import org.brabelor.render.config.OmegaConfig;
import org.brabelor.render.config.OmegaConfigManager;
import org.brabelor.render.minecraft.RenderHook;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Quand « remplacer le terrain » est actif et que le moteur compose dans les cibles de
 * Minecraft, on saute le dessin du terrain par le jeu.
 */
@Mixin(value = ChunkSectionsToRender.class, remap = false)
public class ChunkSectionsToRenderMixin {

    private static boolean omega$averti = false;

    /** On bannit seulement le dessin des groupes de sections de terrain. */
    @Inject(method = "renderGroup", at = @At("HEAD"), cancellable = true)
    private void omega$sauterLeTerrain(final CallbackInfo ci) {
        final OmegaConfig config = OmegaConfigManager.get();
        if (!config.enabled || !config.replaceMinecraftTerrain) {
            return;
        }
        // Le moteur ne compose pas dans les cibles du jeu : sans le terrain de Minecraft, la
        // fenêtre resterait vide. On garde MC.
        if (!RenderHook.isSharingMinecraftDevice()) {
            if (!omega$averti) {
                omega$averti = true;
                System.out.println("[OMEGA] « Remplacer le terrain » demandé, mais le moteur ne "
                        + "compose pas dans les cibles de Minecraft (backend non Vulkan, carte "
                        + "sans ray tracing, ou initialisation échouée). Le terrain du jeu est "
                        + "CONSERVÉ — le retirer ne laisserait qu'un monde vide.");
            }
            return;
        }
        ci.cancel();
    }
}
