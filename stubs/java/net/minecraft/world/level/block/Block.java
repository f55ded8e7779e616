// Remplaçant (stubs/) de net.minecraft.world.level.block.Block du jeu : un bloc à un seul état, avec sa
// lumière émise, la couleur de sa texture de remplacement et sa couche de rendu.
package net.minecraft.world.level.block;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.IdMapper;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final IdMapper<BlockState> BLOCK_STATE_REGISTRY = new IdMapper<>();

    public final int lumiere;
    public final int couleur;
    public final ChunkSectionLayer couche;
    /** Nombre d'images de la texture (1 = fixe), et fondu entre elles. */
    public final int images;
    public final boolean fondu;
    private final BlockState etat;

    public Block(int lumiere, int couleur, ChunkSectionLayer couche, int images, boolean fondu) {
        this.lumiere = lumiere;
        this.couleur = couleur;
        this.couche = couche;
        this.images = images;
        this.fondu = fondu;
        this.etat = new BlockState(this);
        BLOCK_STATE_REGISTRY.add(etat);
    }

    public BlockState defaultBlockState() { return etat; }

    public static int getId(BlockState state) { return BLOCK_STATE_REGISTRY.getId(state); }
}
