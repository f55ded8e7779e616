// Remplaçant (stubs/) de net.minecraft.core.registries.BuiltInRegistries du jeu : le registre des blocs.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();

    private BuiltInRegistries() {}
}
