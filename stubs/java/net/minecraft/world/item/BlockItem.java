// Remplaçant (stubs/) de net.minecraft.world.item.BlockItem du jeu : un objet qui pose un bloc.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block bloc;

    public BlockItem(Block bloc) { this.bloc = bloc; }

    public Block getBlock() { return bloc; }
}
