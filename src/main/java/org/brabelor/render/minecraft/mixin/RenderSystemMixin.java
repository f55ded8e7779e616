package org.brabelor.render.minecraft.mixin;

import com.mojang.blaze3d.systems.GpuSurface;

import net.minecraft.client.Minecraft;

import org.brabelor.render.minecraft.RenderHook;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Signale chaque présentation de la surface ({@link GpuSurface#present()}) à
 * {@link RenderHook#onFlipFrame}, avec la fenêtre de Minecraft.
 */
@Mixin(value = GpuSurface.class, remap = false)
public class RenderSystemMixin {

    @Inject(method = "present()V", at = @At("HEAD"))
    private void onPresent(final CallbackInfo ci) {
        final long window = Minecraft.getInstance().getWindow().handle();
        RenderHook.onFlipFrame(window);
    }
}
