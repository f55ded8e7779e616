// Remplaçant (stubs/) de net.minecraft.world.level.BlockGetter du jeu : ce qui lit des blocs.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
}
