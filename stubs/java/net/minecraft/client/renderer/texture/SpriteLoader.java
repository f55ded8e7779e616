// Remplaçant (stubs/) de net.minecraft.client.renderer.texture.SpriteLoader du jeu : range des sprites
// de 16×16 en lignes dans un atlas aux côtés en puissances de deux.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.Identifier;

/**
 * Each sprite goes into a 16-pixel slot, eight per row, whatever its size, whereas the game packs
 * sprites by their real sizes.
 */
public final class SpriteLoader {
    private static final int PAR_LIGNE = 8;
    private static final int COTE = 16;

    private SpriteLoader() {}

    public static Preparations stitch(List<SpriteContents> sprites, int mipLevel) {
        int largeur = PAR_LIGNE * COTE;
        int hauteur = Integer.highestOneBit(Math.max(1, (sprites.size() + PAR_LIGNE - 1) / PAR_LIGNE) * 2 - 1) * COTE;
        Map<Identifier, TextureAtlasSprite> regions = new LinkedHashMap<>();
        for (int i = 0; i < sprites.size(); i++) {
            SpriteContents s = sprites.get(i);
            regions.put(s.name(), new TextureAtlasSprite(s, largeur, hauteur, i % PAR_LIGNE * COTE, i / PAR_LIGNE * COTE));
        }
        return new Preparations(largeur, hauteur, mipLevel, regions, CompletableFuture.completedFuture(null));
    }

    public record Preparations(int width, int height, int mipLevel, Map<Identifier, TextureAtlasSprite> regions,
                               CompletableFuture<Void> readyForUpload) {}
}
