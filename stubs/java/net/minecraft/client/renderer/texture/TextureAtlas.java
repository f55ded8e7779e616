// Remplaçant (stubs/) de net.minecraft.client.renderer.texture.TextureAtlas du jeu : un atlas et ses
// sprites, remplacés à chaque téléversement.
package net.minecraft.client.renderer.texture;

import java.util.Map;

import net.minecraft.resources.Identifier;

public final class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private final Identifier location;
    private Map<Identifier, TextureAtlasSprite> sprites = Map.of();

    public TextureAtlas(Identifier location) { this.location = location; }

    public void upload(SpriteLoader.Preparations preparations) {
        sprites = Map.copyOf(preparations.regions());
        System.out.println("[Jeu] Atlas " + location + " téléversé : " + preparations.width() + "x"
                + preparations.height() + ", " + sprites.size() + " sprites, " + (preparations.mipLevel() + 1)
                + " niveaux de mip.");
    }

    /**
     * An unknown name gives null here, unlike the game's atlas, which returns its missing-texture
     * sprite.
     */
    public TextureAtlasSprite getSprite(Identifier nom) { return sprites.get(nom); }
}
