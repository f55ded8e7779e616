// Remplaçant (stubs/) de net.minecraft.world.Difficulty du jeu.
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
