// Remplaçant (stubs/) de net.minecraft.world.level.levelgen.presets.WorldPresets du jeu : le seul
// générateur du remplaçant est le monde plat.
package net.minecraft.world.level.levelgen.presets;

public final class WorldPresets {
    private WorldPresets() {}

    /** Le nom du générateur, écrit dans la sauvegarde. */
    public static String createFlatWorldDimensions(Object registres) {
        return "superplat";
    }
}
