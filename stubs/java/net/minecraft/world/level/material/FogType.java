// Remplaçant (stubs/) de net.minecraft.world.level.material.FogType du jeu : le milieu où se trouve l'œil.
package net.minecraft.world.level.material;

public enum FogType { NONE, WATER, LAVA }
