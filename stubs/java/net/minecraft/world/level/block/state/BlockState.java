// Remplaçant (stubs/) de net.minecraft.world.level.block.state.BlockState du jeu.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    /**
     * Only AIR counts here; the game also treats cave and void air as air.
     */
    public boolean isAir() { return block == Blocks.AIR; }

    public int getLightEmission() { return block.lumiere; }
}
