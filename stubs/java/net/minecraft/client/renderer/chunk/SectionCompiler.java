// Remplaçant (stubs/) de net.minecraft.client.renderer.chunk.SectionCompiler du jeu : le maillage d'une
// section. Chaque face visible d'un bloc devient un quad au format BLOCK, positions relatives à
// l'origine de la section, UV dans l'atlas des blocs, gris d'ombrage par face, lumière en UV2.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3fc;

/**
 * Every non-air block that has a sprite becomes a unit cube here, with a face culled only against
 * a solid-layer or same-block neighbour and flat per-face grey with fixed sky light, whereas the
 * game's compiler renders each block's baked model with world lighting, also meshes fluids and
 * collects block entities.
 */
public final class SectionCompiler {
    /** Gris d'ombrage par face, dans l'ordre de {@link Direction}. */
    private static final int[] OMBRE = {127, 255, 204, 204, 153, 153};

    private final Function<BlockState, TextureAtlasSprite> sprites;

    public SectionCompiler(Function<BlockState, TextureAtlasSprite> sprites) { this.sprites = sprites; }

    public Results compile(SectionPos section, RenderSectionRegion region) {
        Map<ChunkSectionLayer, ByteBuffer> couches = new EnumMap<>(ChunkSectionLayer.class);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos voisin = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy < 16; dy++) {
            for (int dz = 0; dz < 16; dz++) {
                for (int dx = 0; dx < 16; dx++) {
                    int x = section.minBlockX() + dx, y = section.minBlockY() + dy, z = section.minBlockZ() + dz;
                    BlockState etat = region.getBlockState(pos.set(x, y, z));
                    TextureAtlasSprite sprite = etat.isAir() ? null : sprites.apply(etat);
                    if (sprite == null) continue;
                    Block bloc = etat.getBlock();
                    for (Direction d : Direction.values()) {
                        BlockState autre = region.getBlockState(voisin.set(x + d.stepX, y + d.stepY, z + d.stepZ));
                        if (!autre.isAir() && (autre.getBlock().couche == ChunkSectionLayer.SOLID || autre.getBlock() == bloc)) {
                            continue;
                        }
                        ByteBuffer tampon = couches.get(bloc.couche);
                        if (tampon == null || tampon.remaining() < 128) {
                            tampon = agrandir(tampon);
                            couches.put(bloc.couche, tampon);
                        }
                        ecrireQuad(tampon, BakedQuad.face(d, sprite), dx, dy, dz, OMBRE[d.ordinal()], bloc.lumiere, d);
                    }
                }
            }
        }
        Results resultats = new Results();
        couches.forEach((couche, tampon) -> {
            int sommets = tampon.position() / DefaultVertexFormat.BLOCK.getVertexSize();
            tampon.flip();
            int indices = VertexFormat.Mode.QUADS.indexCount(sommets);
            resultats.renderedLayers.put(couche, new MeshData(tampon, null, new MeshData.DrawState(
                    DefaultVertexFormat.BLOCK, sommets, indices, VertexFormat.Mode.QUADS, VertexFormat.IndexType.least(indices))));
        });
        return resultats;
    }

    private static ByteBuffer agrandir(ByteBuffer ancien) {
        ByteBuffer neuf = ByteBuffer.allocate(ancien == null ? 8192 : ancien.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN);
        if (ancien != null) neuf.put(ancien.flip());
        return neuf;
    }

    private static void ecrireQuad(ByteBuffer t, BakedQuad quad, int dx, int dy, int dz, int gris, int lumiere, Direction d) {
        for (int i = 0; i < 4; i++) {
            Vector3fc p = quad.position(i);
            t.putFloat(dx + p.x()).putFloat(dy + p.y()).putFloat(dz + p.z());
            t.put((byte) gris).put((byte) gris).put((byte) gris).put((byte) 255);
            long uv = quad.packedUV(i);
            t.putFloat(Float.intBitsToFloat((int) (uv >>> 32))).putFloat(Float.intBitsToFloat((int) uv));
            t.putShort((short) (lumiere * 16)).putShort((short) 240);
            t.put((byte) (d.stepX * 127)).put((byte) (d.stepY * 127)).put((byte) (d.stepZ * 127)).put((byte) 0);
        }
    }

    /**
     * This holds only the layer meshes, whereas the game's results also carry block entities and
     * the section's visibility data.
     */
    public static final class Results {
        public final Map<ChunkSectionLayer, MeshData> renderedLayers = new EnumMap<>(ChunkSectionLayer.class);
    }
}
