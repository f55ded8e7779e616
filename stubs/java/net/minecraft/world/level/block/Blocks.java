// Remplaçant (stubs/) de net.minecraft.world.level.block.Blocks du jeu : les blocs du petit monde plat.
package net.minecraft.world.level.block;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * The empty bootstrap only forces this class to load, and loading runs the register calls below in
 * the order listed.
 */
public final class Blocks {
    private static final ChunkSectionLayer SOLIDE = ChunkSectionLayer.SOLID;

    public static final Block AIR = register("air", new Block(0, 0, SOLIDE, 1, false));
    public static final Block STONE = register("stone", new Block(0, 0x7D7D7D, SOLIDE, 1, false));
    public static final Block DIRT = register("dirt", new Block(0, 0x866043, SOLIDE, 1, false));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(0, 0x5F9F35, SOLIDE, 1, false));
    public static final Block TORCH = register("torch", new Block(14, 0xFFD866, ChunkSectionLayer.CUTOUT, 1, false));
    public static final Block GLOWSTONE = register("glowstone", new Block(15, 0xF9D49C, SOLIDE, 1, false));
    /**
     * Each block has a single state here, while the game's lava and water have a level property
     * with sixteen states.
     */
    public static final Block LAVA = register("lava", new Block(15, 0xD95B12, SOLIDE, 4, true));
    public static final Block WATER = register("water", new Block(0, 0x3F76E4, ChunkSectionLayer.TRANSLUCENT, 4, false));
    public static final Block IRON_ORE = register("iron_ore", new Block(0, 0x8F8A86, SOLIDE, 1, false));
    public static final Block IRON_BLOCK = register("iron_block", new Block(0, 0xDCDCDC, SOLIDE, 1, false));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(0, 0xF6D03D, SOLIDE, 1, false));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(0, 0xC06B4F, SOLIDE, 1, false));
    public static final Block NETHERITE_BLOCK = register("netherite_block", new Block(0, 0x4D494D, SOLIDE, 1, false));
    public static final Block GLASS = register("glass", new Block(0, 0xC0E0E8, ChunkSectionLayer.CUTOUT, 1, false));

    private Blocks() {}

    /** Le démarrage du jeu enregistre les blocs avant tout le reste. */
    public static void bootstrap() {}

    private static Block register(String nom, Block bloc) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(nom), bloc);
    }
}
