/*
 * Just before TextureAtlas uploads a prepared sprite set, hands the atlas identifier and the
 * preparations to AtlasBridge, so the capture sees the sprite images while they still exist.
 */
package org.brabelor.render.minecraft.mixin;

import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

import org.brabelor.render.minecraft.AtlasBridge;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Capture l'atlas au téléversement, avant que le jeu ne puisse libérer les images des sprites. */
@Mixin(value = TextureAtlas.class, remap = false)
public class TextureAtlasMixin {

    @Shadow @Final private Identifier location;

    @Inject(method = "upload", at = @At("HEAD"))
    private void omega$capturerLAtlas(final SpriteLoader.Preparations preparations, final CallbackInfo ci) {
        // Runs at HEAD, so the bridge receives the preparations before any upload step touches
        // them.
        AtlasBridge.onAtlasUploaded(this.location, preparations);
    }
}
