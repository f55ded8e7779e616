package org.brabelor.render.minecraft.mixin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;

import org.brabelor.render.minecraft.EntityGeometryBridge;
import org.brabelor.render.minecraft.OmegaCompositor;
import org.brabelor.render.minecraft.RenderHook;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GameRenderer.class, remap = false)
public class GameRendererMixin {

    private static int frameCounter = 0;
    private static boolean loggedCameraFailure = false;

    @Inject(method = "renderLevel(Lnet/minecraft/client/DeltaTracker;)V", at = @At("HEAD"))
    private void onRenderLevel(final CallbackInfo ci) {
        EntityGeometryBridge.ouvrirLaPasseDuMonde();
        final Minecraft mc = Minecraft.getInstance();
        if (mc.gameRenderer == null || mc.gameRenderer.gameRenderState() == null
                || mc.gameRenderer.gameRenderState().levelRenderState == null) {
            return;
        }
        // La projection, l'orientation et la position de la caméra de Minecraft sont transmises
        // telles quelles au moteur.
        try {
            final LevelRenderState levelState = mc.gameRenderer.gameRenderState().levelRenderState;
            final CameraRenderState state = levelState.cameraRenderState;
            if (state == null || state.projectionMatrix == null
                    || state.orientation == null || state.pos == null) {
                return;
            }
            final int frameIndex = frameCounter++;
            // Sans état du ciel : angle du soleil nul et ciel signalé absent.
            final SkyRenderState sky = levelState.skyRenderState;
            RenderHook.pushFrameData(state.projectionMatrix, state.orientation, state.pos,
                    frameIndex, sky == null ? 0f : sky.sunAngle, sky != null, state.fogType);
        } catch (final RuntimeException e) {
            // L'instantané de caméra ou la poussée a sauté. On le signale une seule fois ; la
            // scène reste sur la dernière caméra reçue et le jeu continue.
            if (!loggedCameraFailure) {
                loggedCameraFailure = true;
                System.err.println("[OMEGA] Poussée de caméra en échec, la scène va se figer sur la "
                        + "dernière reçue : " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Après le rendu du monde par Minecraft, ferme la passe de capture de géométrie puis compose
     * l'image du moteur.
     */
    @Inject(method = "renderLevel(Lnet/minecraft/client/DeltaTracker;)V", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;render(Lcom/mojang/blaze3d/resource/GraphicsResourceAllocator;Lnet/minecraft/client/DeltaTracker;ZLnet/minecraft/client/renderer/state/level/CameraRenderState;Lorg/joml/Matrix4fc;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lorg/joml/Vector4f;Z)V",
            shift = At.Shift.AFTER))
    private void omega$composite(final DeltaTracker delta, final CallbackInfo ci) {
        // Les géométries captées pendant la passe du monde sont posées maintenant, avant la
        // composition.
        EntityGeometryBridge.fermerLaPasseDuMonde();
        OmegaCompositor.compose();
    }
}
