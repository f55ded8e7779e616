// Remplaçant (stubs/) de net.minecraft.world.item.Item du jeu.
package net.minecraft.world.item;

public class Item {
}
