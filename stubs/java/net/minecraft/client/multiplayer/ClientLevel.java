// Remplaçant (stubs/) de net.minecraft.client.multiplayer.ClientLevel du jeu : un monde plat (pierre,
// terre, herbe sur y 0..5) avec, près de l'apparition, une torche, de la glowstone, de la lave, de
// l'eau, un minerai, des blocs de métal et du verre ; ses entités et l'heure du jour.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class ClientLevel implements BlockGetter {
    private final Map<Long, Block> decor = new HashMap<>();
    private final List<Entity> entites = new ArrayList<>();
    private long dayTime = 1000;

    public ClientLevel() {
        poser(Blocks.TORCH, 2, 6, 4);
        poser(Blocks.GLOWSTONE, -2, 6, 4);
        poser(Blocks.LAVA, 4, 5, 6);
        poser(Blocks.LAVA, 5, 5, 6);
        for (int x = -5; x <= -3; x++) for (int z = 6; z <= 8; z++) poser(Blocks.WATER, x, 5, z);
        poser(Blocks.IRON_ORE, 0, 5, 8);
        poser(Blocks.IRON_BLOCK, -3, 6, 10);
        poser(Blocks.GOLD_BLOCK, -1, 6, 10);
        poser(Blocks.COPPER_BLOCK, 1, 6, 10);
        poser(Blocks.NETHERITE_BLOCK, 3, 6, 10);
        poser(Blocks.GLASS, 5, 6, 10);
        poser(Blocks.GLASS, 5, 7, 10);
        // Un bassin profond en travers du chemin de marche (z = 0, x croissant) : l'œil y plonge.
        for (int x = 30; x <= 33; x++) for (int z = -1; z <= 1; z++) for (int y = 5; y <= 8; y++) poser(Blocks.WATER, x, y, z);
    }

    private void poser(Block bloc, int x, int y, int z) { decor.put(cle(x, y, z), bloc); }

    private static long cle(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        Block bloc = decor.get(cle(pos.getX(), y, pos.getZ()));
        if (bloc == null) {
            bloc = y < 0 || y > 5 ? Blocks.AIR : y <= 2 ? Blocks.STONE : y <= 4 ? Blocks.DIRT : Blocks.GRASS_BLOCK;
        }
        return bloc.defaultBlockState();
    }

    public void addEntity(Entity e) { entites.add(e); }

    public Iterable<Entity> entitiesForRendering() { return entites; }

    /** Angle du soleil, en radians : 0 à midi (temps 6000). */
    public float sunAngle() { return (float) ((dayTime - 6000) / 24000.0 * 2 * Math.PI); }

    public void tick() {
        dayTime++;
        for (Entity e : entites) e.tick();
    }
}
