// Remplaçant (stubs/) de net.minecraft.client.renderer.chunk.RenderSectionRegion du jeu : la vue sur le
// monde que lit la compilation d'une section.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class RenderSectionRegion implements BlockGetter {
    private final BlockGetter monde;

    public RenderSectionRegion(BlockGetter monde) { this.monde = monde; }

    @Override public BlockState getBlockState(BlockPos pos) { return monde.getBlockState(pos); }
}
