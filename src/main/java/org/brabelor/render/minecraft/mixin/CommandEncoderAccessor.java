package org.brabelor.render.minecraft.mixin;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.CommandEncoderBackend;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Atteint le back-end d'un {@link CommandEncoder}, qui ne l'expose pas. */
@Mixin(value = CommandEncoder.class, remap = false)
public interface CommandEncoderAccessor {
    @Invoker("backend") CommandEncoderBackend omega$backend();
}
