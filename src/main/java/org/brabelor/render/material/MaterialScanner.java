package org.brabelor.render.material;

import java.util.concurrent.atomic.AtomicIntegerArray;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Scanneur de matériaux.
 *
 *  <p>Construit, pour une section, la grille 16³ d'index de matériaux, en ordre y-major
 *  (`[y][z][x]`), et fournit la teinte d'émission d'un état de bloc. Les résultats par état
 *  sont mis en cache et réinitialisés par {@link #install}. */
public final class MaterialScanner {
    private MaterialScanner() {}

    /** Cases par axe d'une section. */
    public static final int SECTION_SIZE = 16;
    /** Cases par section. */
    public static final int GRID_SIZE = SECTION_SIZE * SECTION_SIZE * SECTION_SIZE;

    /** Cache des index de matériau, un slot par identifiant d'état de bloc ; {@link #NON_RESOLU}
     *  tant que l'état n'a pas été résolu. */
    private static final int NON_RESOLU = -1;
    private static volatile AtomicIntegerArray cache;
    /** Pendant de {@link #cache} pour la teinte d'émission ([#tintOf]). */
    private static volatile AtomicIntegerArray cacheTeinte;
    /** Table courante. */
    private static volatile MaterialTable table;

    /** Grille d'index de matériaux de la section, ou {@code null} si aucune case n'a d'index non
     *  nul (ou si le scanneur n'est pas installé). */
    public static byte[] scan(SectionPos sectionPos, BlockGetter region) {
        if (region == null || cache == null || table == null) return null;
        int originX = sectionPos.minBlockX();
        int originY = sectionPos.minBlockY();
        int originZ = sectionPos.minBlockZ();
        byte[] grid = null;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy < SECTION_SIZE; dy++) {
            for (int dz = 0; dz < SECTION_SIZE; dz++) {
                for (int dx = 0; dx < SECTION_SIZE; dx++) {
                    pos.set(originX + dx, originY + dy, originZ + dz);
                    BlockState state = region.getBlockState(pos);
                    if (state == null || state.isAir()) continue;
                    int index = indexOf(state);
                    if (index == 0) continue;
                    if (grid == null) grid = new byte[GRID_SIZE]; // allouée au premier index non nul
                    grid[(dy * SECTION_SIZE + dz) * SECTION_SIZE + dx] = (byte) index;
                }
            }
        }
        return grid;
    }

    /** Installe une nouvelle table et réinitialise les caches d'index et de teinte. */
    public static void install(MaterialTable nouvelle) {
        table = nouvelle;
        int taille = Block.BLOCK_STATE_REGISTRY.size();
        AtomicIntegerArray neuf = new AtomicIntegerArray(Math.max(taille, 1));
        for (int i = 0; i < neuf.length(); i++) neuf.set(i, NON_RESOLU);
        cache = neuf;
        AtomicIntegerArray teintes = new AtomicIntegerArray(Math.max(taille, 1));
        for (int i = 0; i < teintes.length(); i++) teintes.set(i, NON_RESOLU);
        cacheTeinte = teintes;
    }

    public static MaterialTable table() { return table; }

    /** L'index de palette d'un état de bloc, mis en cache ; {@code 0} si le scanneur n'est pas
     *  installé, si l'état est hors du cache ou si la résolution échoue. */
    public static int indexOf(BlockState state) {
        AtomicIntegerArray c = cache;
        MaterialTable t = table;
        if (c == null || t == null) return 0;
        int stateId = Block.getId(state);
        if (stateId < 0 || stateId >= c.length()) return 0;
        int connu = c.get(stateId);
        if (connu != NON_RESOLU) return connu;
        int index;
        try {
            index = t.indexFor(BuiltInRegistries.BLOCK
                    .getKey(state.getBlock()).toString());
        } catch (RuntimeException ex) {
            index = 0;
        }
        c.set(stateId, index);
        return index;
    }

    /** La teinte d'émission d'un état de bloc (RGB 24 bits, d'après {@link MaterialTable#emissionLookup}),
     *  mise en cache ; blanc si le scanneur n'est pas installé, si l'état est hors du cache ou si la
     *  résolution échoue. */
    public static int tintOf(BlockState state) {
        AtomicIntegerArray c = cacheTeinte;
        MaterialTable t = table;
        if (c == null || t == null) return 0x00FF_FFFF;
        int stateId = Block.getId(state);
        if (stateId < 0 || stateId >= c.length()) return 0x00FF_FFFF;
        int connu = c.get(stateId);
        if (connu != NON_RESOLU) return connu;
        int packed = 0x00FF_FFFF;
        try {
            MaterialTable.Material teinte = t.emissionLookup(BuiltInRegistries.BLOCK
                    .getKey(state.getBlock()).toString());
            packed = canal(teinte.f0r()) << 16 | canal(teinte.f0g()) << 8 | canal(teinte.f0b());
        } catch (RuntimeException ignore) {
            // Échec de résolution : blanc.
        }
        c.set(stateId, packed);
        return packed;
    }

    /** Un canal flottant en octet, arrondi et borné à 0..255. */
    private static int canal(float lineaire) {
        return Math.clamp(Math.round(lineaire * 255.0f), 0, 255);
    }
}
