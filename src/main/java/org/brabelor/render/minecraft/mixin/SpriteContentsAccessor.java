package org.brabelor.render.minecraft.mixin;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.SpriteContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accès aux pixels d'un sprite. */
@Mixin(value = SpriteContents.class, remap = false)
public interface SpriteContentsAccessor {
    @Accessor("originalImage") NativeImage omega$originalImage();

    /** Images de chaque niveau de mip. */
    @Accessor("byMipLevel") NativeImage[] omega$byMipLevel();
}
