/*
 * Builds small models, quads and meshes from the test versions of the game classes and checks the
 * geometry that EntityMeshExtractor, ItemMeshExtractor and CollecteurDeSommets produce, plus
 * EntityGeometryBridge's slot flag encoding.
 */
package org.brabelor.render.minecraft;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.Mesh;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadView;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** EntityMeshExtractor, ItemMeshExtractor, CollecteurDeSommets et les drapeaux de slot d'EntityGeometryBridge. */
class GeometrieTest {
    /**
     * One quad folded into two triangles, 0-1-2 and 2-3-0.
     */
    private static final int[] QUAD = {0, 1, 2, 2, 3, 0};

    /**
     * Largest coordinate on one axis when signe is 1, smallest when it is -1, found by maxing
     * signe times each value and flipping back.
     */
    private static float borne(float[] positions, int axe, float signe) {
        float m = -Float.MAX_VALUE;
        for (int i = axe; i < positions.length; i += 3) m = Math.max(m, signe * positions[i]);
        return signe * m;
    }

    @Test
    void modeleDEntiteSousSaPoseEtCellesDeSesParties() {
        ModelPart enfant = new ModelPart(List.of(new ModelPart.Cube(0, 0, 0, 16, 16, 16, 0, 0, 64, 64)), Map.of());
        enfant.y = 16;
        ModelPart cache = new ModelPart(List.of(new ModelPart.Cube(0, 0, 0, 16, 16, 16, 0, 0, 64, 64)), Map.of());
        cache.visible = false;
        ModelPart racine = new ModelPart(List.of(new ModelPart.Cube(0, 0, 0, 16, 16, 16, 16, 0, 64, 64)),
                Map.of("enfant", enfant, "cache", cache));
        racine.x = 16;
        PoseStack pose = new PoseStack();
        pose.translate(10, 0, 0);
        // The hidden part is skipped, so root and child give two cubes of 6 quads each: 48
        // vertices, 24 triangles. Root x 16 model units is one block, plus the translate of 10, so
        // the minimum x is 11. The child's y of 16 lifts its top to 2.
        EntityMeshExtractor.Mesh m = EntityMeshExtractor.extract(racine, pose);
        assertEquals(48, m.vertexCount());
        assertEquals(24, m.triangleCount());
        assertEquals(11f, borne(m.positions, 0, -1), 1e-6f);
        assertEquals(2f, borne(m.positions, 1, 1), 1e-6f);
        assertArrayEquals(QUAD, java.util.Arrays.copyOf(m.indices, 6));
        // The third quad's first index is 8, so each quad's indices are offset by 4 vertices.
        assertEquals(8, m.indices[12]);
        // UVs come out normalised: the root cube's first u is 0.25 on a 64-wide texture.
        assertEquals(0.25f, m.uvs[0], 1e-6f);
        assertTrue(EntityMeshExtractor.extract(null, pose).isEmpty());
    }

    @Test
    void quadsDObjetEtMaillageFabric() {
        TextureAtlasSprite sprite = new TextureAtlasSprite(new SpriteContents(Identifier.withDefaultNamespace("block/x"),
                16, 16, new NativeImage[] {new NativeImage(16, 16)}, null), 64, 32, 16, 0);
        BakedQuad dessus = BakedQuad.face(Direction.UP, sprite);
        PoseStack pose = new PoseStack();
        pose.translate(1, 2, 3);
        EntityMeshExtractor.Mesh m = ItemMeshExtractor.extract(List.of(dessus), pose);
        // The top face of the unit cube (y = 1) moved by the translate (1, 2, 3): x spans 1 to 2,
        // y is 3 and z spans 3 to 4.
        assertArrayEquals(new float[] {1, 3, 3, 1, 3, 4, 2, 3, 4, 2, 3, 3}, m.positions);
        assertArrayEquals(new float[] {0.25f, 0f, 0.25f, 0.5f, 0.5f, 0.5f, 0.5f, 0f}, m.uvs);
        assertArrayEquals(QUAD, m.indices);
        // A packed UV pair decodes back to the same u and v.
        assertEquals(0.25f, ItemMeshExtractor.uDe(BakedQuad.packUV(0.25f, 0.75f)));
        assertEquals(0.75f, ItemMeshExtractor.vDe(BakedQuad.packUV(0.25f, 0.75f)));

        QuadView vue = new QuadView() {
            @Override public float x(int i) { return i; }
            @Override public float y(int i) { return 0; }
            @Override public float z(int i) { return 0; }
            @Override public float u(int i) { return i / 4f; }
            @Override public float v(int i) { return 1; }
        };
        // The Fabric quad is read vertex by vertex through QuadView and moved by the pose: x 0 to
        // 3 becomes 1 to 4, while y and z take the translate.
        EntityMeshExtractor.Mesh f = ItemMeshExtractor.extraireDUnMeshFabric(Mesh.of(List.of(vue)), pose);
        assertArrayEquals(new float[] {1, 2, 3, 2, 2, 3, 3, 2, 3, 4, 2, 3}, f.positions);
        assertArrayEquals(new float[] {0, 1, 0.25f, 1, 0.5f, 1, 0.75f, 1}, f.uvs);
        assertTrue(ItemMeshExtractor.extraireDUnMeshFabric(Mesh.of(List.of()), pose).isEmpty());

        // A single function that always returns the top quad yields seven quads in all.
        List<BakedQuad> tous = ItemMeshExtractor.rassemblerLesQuads(List.of(face -> List.of(dessus)));
        assertEquals(7, tous.size());
    }

    @Test
    void collecteurPlieLesSommetsEnQuads() {
        CollecteurDeSommets c = new CollecteurDeSommets();
        assertTrue(c.versMaillage().isEmpty());
        // Six vertices go in, but only a complete group of four forms a quad, so the last two are
        // dropped and 4 vertices with one quad remain. The fourth vertex's UV at slots 6 and 7 is
        // (3, -3).
        for (int i = 0; i < 6; i++) c.addVertex(i, 0, 0).setUv(i, -i);
        EntityMeshExtractor.Mesh m = c.versMaillage();
        assertEquals(4, m.vertexCount());
        assertArrayEquals(QUAD, m.indices);
        assertEquals(3f, m.uvs[6]);
        assertEquals(-3f, m.uvs[7]);
    }

    @Test
    void drapeauxDeSlot() {
        // Slot 3 with the flag set gives 2048 plus the slot shifted to bit 16, and the
        // one-argument form for slot 0 gives 1024.
        assertEquals(2048 | 3 << 16, EntityGeometryBridge.slotFlags(3, true));
        assertEquals(1024, EntityGeometryBridge.slotFlags(0));
    }
}
