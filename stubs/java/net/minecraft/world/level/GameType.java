// Remplaçant (stubs/) de net.minecraft.world.level.GameType du jeu.
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE }
