package org.brabelor.render.minecraft.mixin;

import java.util.List;

import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.special.SpecialModelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Lecture des parties du state d'un bloc, quel que soit son chemin de rendu. */
@Mixin(value = BlockModelRenderState.class, remap = false)
public interface BlockModelRenderStateAccessor {
    @Accessor("modelParts") List<BlockStateModelPart> omega$modelParts();

    @Accessor("specialRenderer") SpecialModelRenderer<?> omega$specialRenderer();
}
