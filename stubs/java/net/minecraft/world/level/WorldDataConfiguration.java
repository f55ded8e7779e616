// Remplaçant (stubs/) de net.minecraft.world.level.WorldDataConfiguration du jeu.
package net.minecraft.world.level;

public final class WorldDataConfiguration {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();

    private WorldDataConfiguration() {}
}
