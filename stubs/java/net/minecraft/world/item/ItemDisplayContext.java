// Remplaçant (stubs/) de net.minecraft.world.item.ItemDisplayContext du jeu.
package net.minecraft.world.item;

public enum ItemDisplayContext { NONE, FIRST_PERSON_RIGHT_HAND, GROUND, FIXED }
