// Remplaçant (stubs/) de net.minecraft.world.entity.Display du jeu : les entités d'affichage, dont
// celle qui porte un bloc.
package net.minecraft.world.entity;

import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, double x, double y, double z) {
        super(type, x, y, z);
    }

    public static class BlockDisplay extends Display {
        private final BlockRenderState etat;

        public BlockDisplay(double x, double y, double z, BlockState bloc) {
            super(EntityTypes.BLOCK_DISPLAY, x, y, z);
            this.etat = new BlockRenderState(bloc);
        }

        public BlockRenderState blockRenderState() { return etat; }

        public record BlockRenderState(BlockState blockState) {}
    }
}
