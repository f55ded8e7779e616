// Remplaçant (stubs/) de net.minecraft.client.renderer.chunk.ChunkSectionLayer du jeu : les couches d'une section.
package net.minecraft.client.renderer.chunk;

public enum ChunkSectionLayer { SOLID, CUTOUT, TRANSLUCENT }
