// Remplaçant (stubs/) de net.minecraft.client.resources.model.geometry.BakedQuad du jeu : quatre
// positions, quatre UV empaquetées (u en haut, v en bas, en bits de flottant) et le sprite.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public record BakedQuad(Vector3fc[] positions, long[] packedUVs, Direction direction, MaterialInfo materialInfo) {

    /** Coins de chaque face d'un cube unité, dans l'ordre des faces de {@link Direction}. */
    private static final int[][][] COINS = {
        {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}},
        {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}},
        {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}},
        {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}},
        {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}},
        {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}},
    };

    public Vector3fc position(int sommet) { return positions[sommet]; }

    public long packedUV(int sommet) { return packedUVs[sommet]; }

    public static long packUV(float u, float v) {
        return (long) Float.floatToRawIntBits(u) << 32 | Float.floatToRawIntBits(v) & 0xFFFFFFFFL;
    }

    /** La face d'un cube unité tournée vers {@code d}, couverte par le sprite. */
    public static BakedQuad face(Direction d, TextureAtlasSprite sprite) {
        int[][] coins = COINS[d.ordinal()];
        Vector3fc[] positions = new Vector3fc[4];
        long[] uvs = new long[4];
        for (int i = 0; i < 4; i++) {
            positions[i] = new Vector3f(coins[i][0], coins[i][1], coins[i][2]);
            uvs[i] = packUV(i < 2 ? sprite.getU0() : sprite.getU1(), i == 0 || i == 3 ? sprite.getV0() : sprite.getV1());
        }
        return new BakedQuad(positions, uvs, d, new MaterialInfo(sprite));
    }

    public record MaterialInfo(TextureAtlasSprite sprite) {}
}
