// Remplaçant (stubs/) de net.minecraft.world.entity.EntityTypes du jeu : les types d'entités connus.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;

public final class EntityTypes {
    public static final EntityType<Entity> PLAYER = new EntityType<>("player", 0.6f, 1.8f);
    public static final EntityType<Entity> BLAZE = new EntityType<>("blaze", 0.6f, 1.8f);
    /**
     * The box is fixed here, while the game scales a magma cube's box by its size.
     */
    public static final EntityType<Entity> MAGMA_CUBE = new EntityType<>("magma_cube", 0.52f, 0.52f);
    public static final EntityType<Entity> GLOW_SQUID = new EntityType<>("glow_squid", 0.8f, 0.8f);
    public static final EntityType<Entity> ALLAY = new EntityType<>("allay", 0.35f, 0.6f);
    public static final EntityType<Entity> END_CRYSTAL = new EntityType<>("end_crystal", 2f, 2f);
    public static final EntityType<Entity> GLOW_ITEM_FRAME = new EntityType<>("glow_item_frame", 0.5f, 0.5f);
    public static final EntityType<Entity> SMALL_FIREBALL = new EntityType<>("small_fireball", 0.3125f, 0.31f);
    public static final EntityType<Entity> LIGHTNING_BOLT = new EntityType<>("lightning_bolt", 0f, 0f);
    public static final EntityType<Entity> ZOMBIE = new EntityType<>("zombie", 0.6f, 1.95f);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", 0.25f, 0.25f);
    /**
     * The game gives block displays a zero-size box, not this height of 1.
     */
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = new EntityType<>("block_display", 0f, 1f);

    private EntityTypes() {}
}
