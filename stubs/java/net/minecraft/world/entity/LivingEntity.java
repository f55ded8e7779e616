// Remplaçant (stubs/) de net.minecraft.world.entity.LivingEntity du jeu : une entité équipée.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipement = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(EntityType<?> type, double x, double y, double z) {
        super(type, x, y, z);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipement.getOrDefault(slot, ItemStack.EMPTY);
    }

    /**
     * Only stores the stack; the game's version also runs its equip handling.
     */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipement.put(slot, stack);
    }
}
