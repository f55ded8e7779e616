// Remplaçant (stubs/) de net.minecraft.world.item.ItemStack du jeu.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    public Item getItem() { return item; }

    /**
     * Only a null item is empty here; the game also checks for air and the count.
     */
    public boolean isEmpty() { return item == null; }

    public boolean is(Item autre) { return item == autre; }
}
