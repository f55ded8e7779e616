// Remplaçant (stubs/) de net.minecraft.world.entity.item.ItemEntity du jeu : un objet lâché au sol.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(double x, double y, double z, ItemStack item) {
        super(EntityTypes.ITEM, x, y, z);
        this.item = item;
    }

    public ItemStack getItem() { return item; }
}
