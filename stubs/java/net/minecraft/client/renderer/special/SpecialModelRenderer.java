// Remplaçant (stubs/) de net.minecraft.client.renderer.special.SpecialModelRenderer du jeu.
package net.minecraft.client.renderer.special;

public interface SpecialModelRenderer<T> {
}
