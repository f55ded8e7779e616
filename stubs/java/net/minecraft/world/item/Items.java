// Remplaçant (stubs/) de net.minecraft.world.item.Items du jeu.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item TORCH = new BlockItem(Blocks.TORCH);

    private Items() {}
}
