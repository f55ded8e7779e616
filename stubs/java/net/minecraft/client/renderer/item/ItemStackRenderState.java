// Remplaçant (stubs/) de net.minecraft.client.renderer.item.ItemStackRenderState du jeu.
package net.minecraft.client.renderer.item;

public final class ItemStackRenderState {
    private ItemStackRenderState() {}

    public enum FoilType { NONE, STANDARD, SPECIAL }
}
