// Remplaçant (stubs/) de net.minecraft.client.DeltaTracker du jeu : un frame par tick, rendu à la fin
// du tick, donc une fraction de tick de 1.
package net.minecraft.client;

public final class DeltaTracker {
    public float getGameTimeDeltaPartialTick(boolean ignoreFreeze) { return 1f; }
}
