package org.brabelor.render.material;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Feeds JSON to MaterialTable.merge and checks lookup precedence, named materials, the sprite and
 * emission tables, the capped palette with its dirty flag, and refusal of unreadable input.
 */
class MaterialTableTest {
    /**
     * Each fixture must merge, so a parse failure fails here rather than surfacing later as a
     * wrong lookup.
     */
    private static MaterialTable table(String json) {
        MaterialTable t = new MaterialTable();
        assertTrue(t.merge(new StringReader(json), "test"));
        return t;
    }

    @Test
    void dernierMotifGagneEtBlocExactAvantLesMotifs() {
        MaterialTable t = table("""
                { "regles": [ { "motif": "a:*", "f0": [0.1, 0.1, 0.1] }, { "motif": "a:*_ore", "f0": [0.2, 0.2, 0.2] } ],
                  "blocs": { "a:iron_ore": { "f0": [0.3, 0.3, 0.3], "metallique": 0.5 } } }""");
        // a:gold_ore matches both patterns and takes the later one (0.2); a:stone matches only a:*
        // (0.1). An exact block entry beats every pattern, and an unmatched namespace returns
        // DEFAUT itself. motifsNonDeclenches lists the patterns that none of the given ids
        // triggered.
        assertEquals(0.2f, t.lookup("a:gold_ore").f0r());
        assertEquals(0.1f, t.lookup("a:stone").f0r());
        assertEquals(0.3f, t.lookup("a:iron_ore").f0r());
        assertEquals(0.5f, t.lookup("a:iron_ore").metallic());
        assertSame(MaterialTable.DEFAUT, t.lookup("b:stone"));
        assertEquals(List.of("a:*_ore"), t.motifsNonDeclenches(List.of("a:stone")));
    }

    @Test
    void materiauxNommesMineraiEtExtinction() {
        MaterialTable t = table("""
                { "materiaux": { "fer": { "metal": [0.5, 0.6, 0.7] }, "eau": { "ior": 1.33, "extinction": [0.4, -1, 0.05] } },
                  "blocs": { "a:ore": { "minerai": "fer", "fraction": 0.5, "rugosite": 0.8 }, "a:eau": "eau",
                             "a:defaut": { "minerai": "fer" }, "a:inconnu": { "minerai": "rien" } } }""");
        MaterialTable.Material minerai = t.lookup("a:ore");
        // The ore blends material fer into the default by fraction 0.5: red is 0.04 + (0.5 - 0.04)
        // * 0.5 = 0.27. Without a fraction, a:defaut blends at 0.25.
        assertEquals(0.27f, minerai.f0r(), 1e-6f);
        assertEquals(0.5f, minerai.metallic());
        assertEquals(0.8f, minerai.roughness());
        assertEquals(0.04f + 0.46f * 0.25f, t.lookup("a:defaut").f0r(), 1e-6f);
        MaterialTable.Material eau = t.lookup("a:eau");
        assertTrue(eau.absorbe());
        // A negative extinction component comes out as 0. Water's f0 derives from ior 1.33 as ((n
        // - 1) / (n + 1))², and an unknown ore name falls back to DEFAUT.
        assertEquals(0.4f, eau.extR());
        assertEquals(0f, eau.extG());
        assertEquals((0.33f / 2.33f) * (0.33f / 2.33f), eau.f0r(), 1e-6f);
        assertSame(MaterialTable.DEFAUT, t.lookup("a:inconnu"));
    }

    @Test
    void spritesEtEmission() {
        MaterialTable t = table("""
                { "sprites": { "regles": [ { "motif": "a:block/*_ore", "f0": [0.2, 0.2, 0.2] } ],
                               "blocs": { "a:block/verre": { "ior": 1.5 } } },
                  "emission": { "teintes": { "flamme": { "lumiere": [1, 0.5, 0.25] } },
                                "regles": [ { "motif": "a:*_lamp", "lumiere": [0, 0, 1] } ],
                                "blocs": { "a:torch": "flamme" } } }""");
        // Sprite entries, exact or by pattern, get a positive index, and unmatched sprites get -1.
        // Emission tints resolve by name or pattern, and anything else returns TEINTE_NEUTRE.
        assertTrue(t.spriteIndexFor("a:block/verre") > 0);
        assertTrue(t.spriteIndexFor("a:block/iron_ore") > 0);
        assertEquals(-1, t.spriteIndexFor("a:block/stone"));
        assertEquals(0.5f, t.emissionLookup("a:torch").f0g());
        assertEquals(1f, t.emissionLookup("a:red_lamp").f0b());
        assertSame(MaterialTable.TEINTE_NEUTRE, t.emissionLookup("a:stone"));
        assertEquals(1, t.emissionRegleCount());
        assertEquals(1, t.emissionBlocCount());
    }

    @Test
    void paletteInterneePlafonneeEtSale() {
        StringBuilder blocs = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            blocs.append(i == 0 ? "" : ",").append("\"a:b").append(i).append("\": { \"f0\": [").append(0.001f * (i + 1)).append(", 0, 0] }");
        }
        // 300 blocks a:b0 to a:b299 with distinct red values from 0.001 up, plus a:double equal to
        // a:b0 and an all-black a:noir.
        MaterialTable t = table("{ \"blocs\": { " + blocs + ", \"a:double\": { \"f0\": [0.001, 0, 0] }, \"a:noir\": { \"f0\": [0, 0, 0] } } }");
        assertTrue(t.isDirty());
        // The first snapshot holds one entry and clears the dirty flag. Black and unknown blocks
        // map to index 0 without dirtying the table.
        assertEquals(1, t.snapshot().size());
        assertFalse(t.isDirty());
        assertEquals(0, t.indexFor("a:noir"));
        assertEquals(0, t.indexFor("a:rien"));
        assertFalse(t.isDirty());
        // The first real material takes index 1 and marks the table dirty, and an identical
        // material reuses that index.
        int premier = t.indexFor("a:b0");
        assertEquals(1, premier);
        assertTrue(t.isDirty());
        assertEquals(premier, t.indexFor("a:double"));
        for (int i = 1; i < 300; i++) t.indexFor("a:b" + i);
        assertNotEquals(0, t.indexFor("a:b254"));
        // Indices 1 to 255 fill from a:b0 through a:b254, so a:b255 finds the palette full and
        // gets 0. The snapshot then holds MAX_MATERIAUX entries.
        assertEquals(0, t.indexFor("a:b255"));
        assertEquals(MaterialTable.MAX_MATERIAUX, t.snapshot().size());
    }

    @Test
    void jsonIllisibleRefuse() {
        MaterialTable t = new MaterialTable();
        // A top-level array and truncated JSON are both refused and add no blocks.
        assertFalse(t.merge(new StringReader("[1, 2]"), "tableau"));
        assertFalse(t.merge(new StringReader("{ \"blocs\": "), "tronque"));
        assertEquals(0, t.blocCount());
    }
}
