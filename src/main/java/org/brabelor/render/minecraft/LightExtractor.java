package org.brabelor.render.minecraft;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.state.BlockState;

import org.brabelor.render.material.MaterialScanner;
import org.brabelor.render.minecraft.ffi.LightBufferStruct;

/**
 * Transforme les lumières qu'une section de chunk <em>émet</em> en un
 * {@link LightBufferStruct} poussé au rendu.
 *
 * <p>Chaque bloc dont {@code getLightEmission} est positif est proposé à un
 * {@link Reservoir} qui borne le nombre de sources par section.
 *
 * <p>L'atténuation n'est pas calculée ici.
 */
public final class LightExtractor {

    /**
     * Vrai dès qu'un niveau d'émission au-delà de 15 a été signalé, pour ne le
     * signaler qu'une fois.
     */
    private static volatile boolean niveauHorsBornesSignale = false;

    /** Maximum de lumières inscrites par buffer de lumière. */
    public static final int MAX_LIGHTS_PER_SECTION = 16;

    /** Côté d'une section de chunk, en blocs. */
    private static final int SECTION_SIZE = 16;

    /** Part de blanc dans le mélange de la teinte (0..1). */
    private static final float WHITE_MIX = 0.5f;

    /** Subdivisions par axe du cube 16³ → sous-cubes de 8³ blocs (8 au total). */
    private static final int SUB_DIVISIONS = 2;

    /** Nombre de sous-cubes. */
    static final int SUB_CUBES = SUB_DIVISIONS * SUB_DIVISIONS * SUB_DIVISIONS;

    /** Un emplacement réservé par sous-cube. */
    static final int RESERVED_SLOTS = SUB_CUBES;

    /** Le pool partagé commence après les emplacements réservés. */
    static final int POOL_START = RESERVED_SLOTS;

    private LightExtractor() {}

    /**
     * Construit le buffer de lumière d'une section de chunk et le pousse au rendu.
     *
     * @param sectionPos position de la section dans la grille de sections
     * @param region     vue de région de la section ; peut être {@code null}
     */
    public static void pushSection(SectionPos sectionPos, RenderSectionRegion region) {
        if (region == null) {
            return; // aucune région : rien à extraire
        }

        int originX = sectionPos.minBlockX();
        int originY = sectionPos.minBlockY();
        int originZ = sectionPos.minBlockZ();

        float[] px = new float[MAX_LIGHTS_PER_SECTION];
        float[] py = new float[MAX_LIGHTS_PER_SECTION];
        float[] pz = new float[MAX_LIGHTS_PER_SECTION];
        int[] rgb = new int[MAX_LIGHTS_PER_SECTION];
        int[] level = new int[MAX_LIGHTS_PER_SECTION];
        Reservoir reservoir = new Reservoir();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Parcours de la section : Y, puis Z, puis X.
        for (int dy = 0; dy < SECTION_SIZE; dy++) {
            for (int dz = 0; dz < SECTION_SIZE; dz++) {
                for (int dx = 0; dx < SECTION_SIZE; dx++) {
                    pos.set(originX + dx, originY + dy, originZ + dz);
                    BlockState state = region.getBlockState(pos);
                    if (state == null || state.isAir()) {
                        continue;
                    }
                    int emissionBrute = state.getLightEmission();
                    if (emissionBrute <= 0) {
                        continue; // pas une source ; rien à inscrire
                    }
                    // Le format ne code que quatre bits : on écrête à 15 avant
                    // l'offre, sinon la source deviendrait 0.
                    int emission = Math.min(emissionBrute, 15);
                    if (emissionBrute > 15 && !niveauHorsBornesSignale) {
                        niveauHorsBornesSignale = true;
                        System.out.println("[OMEGA] Niveau d'emission " + emissionBrute
                            + " sur « " + state.getBlock()
                            + " » : le format n'en code que quatre bits, la source est"
                            + " ecretee a 15. Sans cet ecretage"
                            + " elle serait devenue 0, donc INVISIBLE.");
                    }
                    int slot = reservoir.offer(subCubeOf(dx, dy, dz), emission);
                    if (slot >= 0) {
                        px[slot] = dx + 0.5f;                    // centre du bloc, en coordonnées de section
                        py[slot] = dy + 0.5f;
                        pz[slot] = dz + 0.5f;
                        rgb[slot] = lightColor(state, region, pos);
                        level[slot] = emission;
                    }
                }
            }
        }

        try (Arena arena = Arena.ofConfined()) {
            int count = reservoir.count();
            MemorySegment lights = MemorySegment.NULL;
            // Les lumières sont écrites d'affilée en sautant les emplacements
            // vides, pour que le buffer soit dense.
            if (count > 0) {
                lights = arena.allocate(count * (long) LightBufferStruct.LIGHT_STRIDE, 4L);
                int ecrites = 0;
                for (int i = 0; i < MAX_LIGHTS_PER_SECTION; i++) {
                    if (level[i] == 0) {
                        continue;
                    }
                    LightBufferStruct.writeLight(lights, ecrites++, px[i], py[i], pz[i], rgb[i], level[i]);
                }
            }
            MemorySegment struct = arena.allocate(LightBufferStruct.LAYOUT);
            LightBufferStruct.setLightData(struct, count > 0 ? lights : null);
            LightBufferStruct.setLightCount(struct, count);
            // Compte de toutes les sources vues, y compris celles que le
            // réservoir a refusées.
            LightBufferStruct.setTotalCount(struct, Math.max(reservoir.totalVu(), count));
            LightBufferStruct.setChunkOrigin(struct, originX, originY, originZ);

            RenderHook.pushLightBuffer(struct);
        }
    }

    /**
     * Pousse un buffer de lumière vide pour la section d'origine donnée.
     *
     * @param originX origine X de la section, en blocs
     * @param originY origine Y de la section, en blocs
     * @param originZ origine Z de la section, en blocs
     */
    public static void retirerSection(int originX, int originY, int originZ) {
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment struct = arena.allocate(LightBufferStruct.LAYOUT);
            LightBufferStruct.setLightData(struct, null);
            LightBufferStruct.setLightCount(struct, 0);
            LightBufferStruct.setTotalCount(struct, 0);
            LightBufferStruct.setChunkOrigin(struct, originX, originY, originZ);
            RenderHook.pushLightBuffer(struct);
        }
    }

    /**
     * Indexe un bloc de la section dans son sous-cube.
     * L'ordre est {@code dy*4 + dz*2 + dx}.
     */
    static int subCubeOf(int dx, int dy, int dz) {
        int shift = Integer.numberOfTrailingZeros(SECTION_SIZE / SUB_DIVISIONS); // sous-cubes de 8 blocs : décalage de 3
        return (dx >> shift)
            | ((dz >> shift) << 1)
            | ((dy >> shift) << 2);
    }

    /**
     * Retient les sources d'une section : l'emplacement réservé de chaque
     * sous-cube va à la première source qui y tombe, les suivantes vont au
     * pool partagé, où la plus faible cède à une plus forte une fois le pool
     * plein.
     */
    static final class Reservoir {
        private final int[] level = new int[MAX_LIGHTS_PER_SECTION];
        /** Toutes les sources proposées, retenues ou refusées. */
        private int totalVu = 0;

        /** Propose une source. Donne l'emplacement occupé, ou {@code -1} si refusée. */
        int offer(int subCube, int emission) {
            if (emission <= 0) {
                return -1;
            }
            totalVu++;
            if (level[subCube] == 0) {
                level[subCube] = emission; // la première source d'un sous-cube prend son emplacement réservé
                return subCube;
            }
            // Premier emplacement libre du pool, en repérant au passage le plus faible.
            int weakest = -1;
            for (int i = POOL_START; i < MAX_LIGHTS_PER_SECTION; i++) {
                if (level[i] == 0) {
                    level[i] = emission;
                    return i;
                }
                if (weakest < 0 || level[i] < level[weakest]) {
                    weakest = i;
                }
            }
            // Le pool est plein : la plus faible cède si la source la dépasse strictement.
            if (weakest >= 0 && emission > level[weakest]) {
                level[weakest] = emission;
                return weakest;
            }
            return -1;
        }

        int totalVu() {
            return totalVu;
        }

        /** Nombre d'emplacements occupés. */
        int count() {
            int n = 0;
            for (int l : level) {
                if (l != 0) {
                    n++;
                }
            }
            return n;
        }

        /** Niveau retenu à cet emplacement, ou {@code 0} s'il est vide. */
        int levelAt(int slot) {
            return level[slot];
        }
    }

    /** Teinte de la lumière émise par l'état, selon {@link MaterialScanner}. */
    private static int lightColor(BlockState state, RenderSectionRegion region, BlockPos pos) {
        return MaterialScanner.tintOf(state);
    }

    /** Mélange une composante 0..255 avec du blanc selon {@link #WHITE_MIX}. */
    private static int mixWhite(int channel) {
        return Math.min(255, Math.round(channel * (1f - WHITE_MIX) + 255f * WHITE_MIX));
    }
}
