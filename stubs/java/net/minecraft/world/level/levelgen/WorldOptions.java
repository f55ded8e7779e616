// Remplaçant (stubs/) de net.minecraft.world.level.levelgen.WorldOptions du jeu : la graine du monde.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed) {
    public static WorldOptions defaultWithRandomSeed() {
        return new WorldOptions(new java.util.Random().nextLong());
    }
}
