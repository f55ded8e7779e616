package org.brabelor.render.minecraft;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.core.SectionPos;

import org.brabelor.render.minecraft.ffi.GeometryBufferStruct;

/**
 * Transforms Minecraft {@link MeshData} (the CPU-side output of the vanilla
 * chunk mesher) into the {@code GeometryBufferStruct} that the Omega solver
 * consumes, then hands it to the solver through {@link RenderHook}.
 */
public final class MeshDataBridge {

    /**
     * L'époque de scène lue à l'entrée de la compilation, mémorisée par fil.
     *
     * <p>{@code -1} signifie qu'aucune époque n'a été notée : la comparaison
     * est alors acceptée.
     */
    private static final ThreadLocal<Integer> EPOQUE_A_L_ENTREE = ThreadLocal.withInitial(() -> -1);

    /**
     * Sections encore détenues côté solveur.
     * Voir {@link #retirerSection(long)}.
     */
    private static final Set<Long> SECTIONS_VIVANTES = ConcurrentHashMap.newKeySet();

    /** Sections rendues au recyclage. */
    private static final AtomicLong RETRAITS = new AtomicLong();

    /** Pose la mémoire de l'époque qui entoure une compilation de section. */
    public static void noterEpoque() {
        EPOQUE_A_L_ENTREE.set(RenderHook.sceneEpoch());
    }

    /**
     * Vrai si l'époque de scène courante est celle notée à l'entrée, ou si
     * aucune n'a été notée.
     */
    public static boolean epoqueInchangee() {
        return epoqueInchangee(RenderHook.sceneEpoch());
    }

    /** Compare l'époque notée à l'entrée avec {@code epoqueCourante}. */
    static boolean epoqueInchangee(int epoqueCourante) {
        int entree = EPOQUE_A_L_ENTREE.get();
        if (entree < 0) {
            return true;
        }
        return entree == epoqueCourante;
    }

    static void noterEpoque(int epoque) {
        EPOQUE_A_L_ENTREE.set(epoque);
    }

    static void oublierEpoque() {
        EPOQUE_A_L_ENTREE.remove();
    }

    /**
     * Rend une section au recyclage du solveur : une géométrie vide est poussée
     * pour chacune de ses couches et sa lumière est retirée.
     *
     * <p>Sans effet si la section n'est pas détenue.
     */
    public static void retirerSection(long sectionNode) {
        if (!SECTIONS_VIVANTES.remove(sectionNode)) {
            return;
        }

        long n = RETRAITS.incrementAndGet();
        if (n == 1 || n % 256 == 0) {
            System.out.println("[OMEGA] Sections retirées au recyclage : " + n
                    + " (" + SECTIONS_VIVANTES.size() + " encore détenues).");
        }

        int originX = SectionPos.sectionToBlockCoord(SectionPos.x(sectionNode));
        int originY = SectionPos.sectionToBlockCoord(SectionPos.y(sectionNode));
        int originZ = SectionPos.sectionToBlockCoord(SectionPos.z(sectionNode));

        for (ChunkSectionLayer layer : ChunkSectionLayer.values()) {
            pushLayerRemoval(layer, originX, originY, originZ);
        }
        LightExtractor.retirerSection(originX, originY, originZ);
    }

    /** Oublie toutes les sections détenues, sans rien pousser au solveur. */
    public static void oublierToutesLesSections() {
        SECTIONS_VIVANTES.clear();
    }

    private MeshDataBridge() {
    }

    /**
     * Pushes a freshly compiled section to the Omega solver, one geometry buffer
     * per populated render layer; layers that produce nothing are replaced by
     * empty geometry.
     *
     * @param results would-be-empty meshes are normal for air sections and are
     *                skipped
     * @param materials 4096 octets indexés par cellule de la section, ou
     *                {@code null}
     */
    public static void pushSection(SectionPos sectionPos, SectionCompiler.Results results, byte[] materials) {
        if (results == null) {
            return;
        }

        int originX = sectionPos.minBlockX();
        int originY = sectionPos.minBlockY();
        int originZ = sectionPos.minBlockZ();

        // Au minimum UNE couche doit passer pour que la section compte comme vivante.
        boolean auMoinsUneCouche = false;

        for (ChunkSectionLayer layer : ChunkSectionLayer.values()) {
            MeshData mesh = results.renderedLayers.get(layer);
            boolean pushed = false;

            if (mesh != null) {
                try {
                    pushed = pushLayer(mesh, layer, originX, originY, originZ, materials);
                } catch (RuntimeException e) {
                    System.err.println("[OMEGA] Échec de conversion de la couche " + layer
                            + " en " + originX + "," + originY + "," + originZ + " : " + e);
                }
            }

            if (!pushed) {
                // The new mesh for this layer produced nothing (section emptied,
                // or its conversion failed). Empty geometry replaces the old one.
                pushLayerRemoval(layer, originX, originY, originZ);
            } else {
                auMoinsUneCouche = true;
            }
        }

        long cle = sectionPos.asLong();
        if (auMoinsUneCouche) {
            SECTIONS_VIVANTES.add(cle);
        } else {
            SECTIONS_VIVANTES.remove(cle);
        }
    }

    /**
     * Sends a geometry buffer of zero count for this origin+layer, purging the
     * solver's previous version.
     */
    private static void pushLayerRemoval(ChunkSectionLayer layer, int originX, int originY, int originZ) {
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment struct = arena.allocate(GeometryBufferStruct.LAYOUT);

            GeometryBufferStruct.setVertexData(struct, null);
            GeometryBufferStruct.setIndexData(struct, null);
            GeometryBufferStruct.setVertexCount(struct, 0);
            GeometryBufferStruct.setIndexCount(struct, 0);
            GeometryBufferStruct.setVertexStrideBytes(struct, OUT_VERTEX_STRIDE);
            GeometryBufferStruct.setIndexStrideBytes(struct, OUT_INDEX_STRIDE);
            GeometryBufferStruct.setFormat(struct, GeometryBufferStruct.FORMAT_LIT);
            GeometryBufferStruct.setFlags(struct, layerFlags(layer));
            GeometryBufferStruct.setFrameIndex(struct, 0L);
            GeometryBufferStruct.setChunkOrigin(struct, originX, originY, originZ);

            RenderHook.pushGeometryBuffer(struct);
        }
    }

    /**
     * Converts one layer of one section and publishes it.
     *
     * @return {@code true} when an actual buffer was pushed to the solver
     */
    private static boolean pushLayer(MeshData mesh, ChunkSectionLayer layer,
                                     int originX, int originY, int originZ, byte[] materials) {
        MeshData.DrawState draw = mesh.drawState();
        int vertexCount = draw.vertexCount();
        if (vertexCount <= 0) {
            return false;
        }

        VertexFormat.Mode mode = draw.mode();
        // Forme logique : 4 sommets/quad. Forme de stockage : 6 (deux triangles).
        int outIndexCount = mode.indexCount(vertexCount);
        if (outIndexCount <= 0 || outIndexCount % 3 != 0) {
            return false;
        }

        // The vertex buffer may be absent
        ByteBuffer src = mesh.vertexBuffer();
        if (src == null) {
            return false;
        }
        src = src.duplicate().order(ByteOrder.LITTLE_ENDIAN);

        int srcStride = draw.format().getVertexSize();
        if ((long) vertexCount * srcStride > src.limit()) {
            System.err.println("[OMEGA] Tampon de sommets trop court : attendu "
                    + ((long) vertexCount * srcStride) + ", disponible " + src.limit());
            return false;
        }

        if (!loggedFormat) {
            loggedFormat = true;
            ByteBuffer probe = mesh.indexBuffer();
            System.out.println("[OMEGA] Format de section : mode=" + mode
                    + " stride=" + srcStride
                    + " sommets=" + vertexCount
                    + " indices=" + outIndexCount
                    + " indexType=" + draw.indexType()
                    + " drawIndexCount=" + draw.indexCount()
                    + " tamponIndices=" + (probe == null ? "absent (généré)" : probe.remaining() + " octets"));
        }

        try (Arena arena = Arena.ofConfined()) {
            MemorySegment vertices = arena.allocate((long) vertexCount * OUT_VERTEX_STRIDE, 4);
            MemorySegment indices = arena.allocate((long) outIndexCount * OUT_INDEX_STRIDE, 4);

            writeVertices(src, srcStride, vertexCount, vertices);

            // Le matériau de chaque quad, écrit dans le mot réservé de ses sommets.
            appliquerMateriaux(vertices, vertexCount, materials);

            if (!writeIndices(mesh, draw, mode, vertexCount, outIndexCount, indices)) {
                return false;
            }

            MemorySegment struct = arena.allocate(GeometryBufferStruct.LAYOUT);

            GeometryBufferStruct.setVertexData(struct, vertices);
            GeometryBufferStruct.setIndexData(struct, indices);
            GeometryBufferStruct.setVertexCount(struct, vertexCount);
            GeometryBufferStruct.setIndexCount(struct, outIndexCount);
            GeometryBufferStruct.setVertexStrideBytes(struct, OUT_VERTEX_STRIDE);
            GeometryBufferStruct.setIndexStrideBytes(struct, OUT_INDEX_STRIDE);
            GeometryBufferStruct.setFormat(struct, GeometryBufferStruct.FORMAT_LIT);
            GeometryBufferStruct.setFlags(struct, layerFlags(layer));
            GeometryBufferStruct.setFrameIndex(struct, 0L);
            GeometryBufferStruct.setChunkOrigin(struct, originX, originY, originZ);

            return RenderHook.pushGeometryBuffer(struct);
        }
    }

    /**
     * Écrit l'index de matériau de chaque quad dans le mot à +28 de ses sommets.
     *
     * <p>L'index vient du sprite du quad si l'atlas le connaît, sinon de la
     * cellule du quad dans {@code materials}. Un index nul n'est pas écrit.
     */
    private static void appliquerMateriaux(MemorySegment out, int vertexCount, byte[] materials) {
        // Sans matériaux ni sprites disponibles, rien à écrire.
        boolean sprites = AtlasBridge.materiauDuSprite(0.5f, 0.5f) != -1 || AtlasBridge.indexDeSpriteDisponible();
        if (materials == null && !sprites) {
            return;
        }
        if (vertexCount == 0 || vertexCount % 4 != 0) {
            return; // forme inconnue : ne pas armer à tort
        }

        for (int quad = 0; quad < vertexCount / 4; quad++) {
            int v0 = quad * 4;

            float cx = 0, cy = 0, cz = 0;
            for (int k = 0; k < 4; k++) {
                long b = (v0 + k) * (long) OUT_VERTEX_STRIDE;
                cx += out.get(ValueLayout.JAVA_FLOAT, b);
                cy += out.get(ValueLayout.JAVA_FLOAT, b + 4);
                cz += out.get(ValueLayout.JAVA_FLOAT, b + 8);
            }
            cx *= 0.25f;
            cy *= 0.25f;
            cz *= 0.25f;

            // Normale du quad, depuis ses trois premiers sommets.
            long b0 = v0 * (long) OUT_VERTEX_STRIDE;
            long b1 = b0 + OUT_VERTEX_STRIDE;
            long b2 = b0 + 2L * OUT_VERTEX_STRIDE;
            float ax = out.get(ValueLayout.JAVA_FLOAT, b1) - out.get(ValueLayout.JAVA_FLOAT, b0);
            float ay = out.get(ValueLayout.JAVA_FLOAT, b1 + 4) - out.get(ValueLayout.JAVA_FLOAT, b0 + 4);
            float az = out.get(ValueLayout.JAVA_FLOAT, b1 + 8) - out.get(ValueLayout.JAVA_FLOAT, b0 + 8);
            float bx = out.get(ValueLayout.JAVA_FLOAT, b2) - out.get(ValueLayout.JAVA_FLOAT, b0);
            float by = out.get(ValueLayout.JAVA_FLOAT, b2 + 4) - out.get(ValueLayout.JAVA_FLOAT, b0 + 4);
            float bz = out.get(ValueLayout.JAVA_FLOAT, b2 + 8) - out.get(ValueLayout.JAVA_FLOAT, b0 + 8);
            float nx = ay * bz - az * by;
            float ny = az * bx - ax * bz;
            float nz = ax * by - ay * bx;
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (len > 1e-6f) {
                nx /= len;
                ny /= len;
                nz /= len;
            }

            // Le centroïde recule contre la normale, dans la cellule derrière la face.
            int gx = borner((int) Math.floor(cx - nx * EPS_FACE));
            int gy = borner((int) Math.floor(cy - ny * EPS_FACE));
            int gz = borner((int) Math.floor(cz - nz * EPS_FACE));

            float cu = 0, cv = 0;
            for (int k = 0; k < 4; k++) {
                long b = (v0 + k) * (long) OUT_VERTEX_STRIDE;
                cu += out.get(ValueLayout.JAVA_FLOAT, b + 12); // UV0
                cv += out.get(ValueLayout.JAVA_FLOAT, b + 16);
            }

            int index = AtlasBridge.materiauDuSprite(cu * 0.25f, cv * 0.25f);
            if (index < 0) {
                index = materials == null ? 0 : materials[(gy * 16 + gz) * 16 + gx] & 0xFF;
            }
            if (index == 0) {
                continue;
            }
            int mot = index << 16;
            for (int k = 0; k < 4; k++) {
                out.set(ValueLayout.JAVA_INT, (v0 + k) * (long) OUT_VERTEX_STRIDE + 28, mot);
            }
        }
    }

    private static int borner(int v) {
        return v < 0 ? 0 : (v > 15 ? 15 : v);
    }

    /** Recul du centroïde contre la normale, en blocs. */
    private static final float EPS_FACE = 0.05f;

    private static void writeVertices(ByteBuffer src, int srcStride, int vertexCount, MemorySegment out) {
        boolean isBlockFormat = srcStride == SRC_STRIDE;

        // Amplitudes des UV et de la position, journalisées pour la première
        // section contenant de la géométrie.
        float uMin = Float.MAX_VALUE, uMax = -Float.MAX_VALUE;
        float vMin = Float.MAX_VALUE, vMax = -Float.MAX_VALUE;
        float pMin = Float.MAX_VALUE, pMax = -Float.MAX_VALUE;

        // Amplitudes des octets de couleur et de la lumière vanille.
        int rMin = 255, rMax = 0, gMin = 255, gMax = 0, bMin = 255, bMax = 0;
        int blockLightMax = 0, skyLightMax = 0;

        for (int i = 0; i < vertexCount; i++) {
            int base = i * srcStride;
            long outBase = i * (long) OUT_VERTEX_STRIDE;

            // POSITION: three floats
            out.set(ValueLayout.JAVA_FLOAT, outBase, src.getFloat(base + SRC_POSITION_OFFSET));
            out.set(ValueLayout.JAVA_FLOAT, outBase + 4, src.getFloat(base + SRC_POSITION_OFFSET + 4));
            out.set(ValueLayout.JAVA_FLOAT, outBase + 8, src.getFloat(base + SRC_POSITION_OFFSET + 8));

            float u = 0f;
            float v = 0f;
            int tint = NEUTRAL_TINT;
            int light = FULL_SKY_LIGHT;

            if (isBlockFormat) {
                // Block format: UV0, colour and lightmap are read from the source
                u = src.getFloat(base + SRC_UV0_OFFSET);
                v = src.getFloat(base + SRC_UV0_OFFSET + 4);

                int r = src.get(base + SRC_COLOR_OFFSET) & 0xFF;
                int g = src.get(base + SRC_COLOR_OFFSET + 1) & 0xFF;
                int b = src.get(base + SRC_COLOR_OFFSET + 2) & 0xFF;
                int a = src.get(base + SRC_COLOR_OFFSET + 3) & 0xFF;
                tint = r | (g << 8) | (b << 16) | (a << 24);

                SOMMETS_VUS.incrementAndGet();
                // Un r==g==b < 250 est compté comme ombrage cuit par le mailleur.
                if (r == g && g == b && r < 250) {
                    SOMMETS_GRIS_OMBRES.incrementAndGet();
                    NIVEAUX_DE_GRIS.incrementAndGet(r);
                }

                int blockLight = src.getShort(base + SRC_UV2_OFFSET) & 0xFFFF;
                int skyLight = src.getShort(base + SRC_UV2_OFFSET + 2) & 0xFFFF;
                light = blockLight | (skyLight << 16);

                if (!loggedRanges) {
                    rMin = Math.min(rMin, r); rMax = Math.max(rMax, r);
                    gMin = Math.min(gMin, g); gMax = Math.max(gMax, g);
                    bMin = Math.min(bMin, b); bMax = Math.max(bMax, b);
                    blockLightMax = Math.max(blockLightMax, blockLight);
                    skyLightMax = Math.max(skyLightMax, skyLight);
                }
            }

            // UV0 at outBase + 12, Tint at + 20, Light at + 24, material word at + 28.
            out.set(ValueLayout.JAVA_FLOAT, outBase + 12, u);
            out.set(ValueLayout.JAVA_FLOAT, outBase + 16, v);
            out.set(ValueLayout.JAVA_INT, outBase + 20, tint);
            out.set(ValueLayout.JAVA_INT, outBase + 24, light);

            // Le mot de matériau est réécrit par quad dans `appliquerMateriaux`.
            out.set(ValueLayout.JAVA_INT, outBase + 28, 0);

            if (!loggedRanges) {
                float px = src.getFloat(base + SRC_POSITION_OFFSET);
                if (u < uMin) uMin = u;
                if (u > uMax) uMax = u;
                if (v < vMin) vMin = v;
                if (v > vMax) vMax = v;
                if (px < pMin) pMin = px;
                if (px > pMax) pMax = px;
            }
        }

        // Journalisé une seule fois.
        if (!loggedRanges && vertexCount > 0) {
            loggedRanges = true;
            System.out.printf("[OMEGA] Amplitudes de la 1re section : u[%.4f, %.4f] v[%.4f, %.4f] x[%.2f, %.2f]%n",
                    uMin, uMax, vMin, vMax, pMin, pMax);
            System.out.printf("[OMEGA] Teinte r[%d, %d] g[%d, %d] b[%d, %d] · lumière max bloc=%d ciel=%d%n",
                    rMin, rMax, gMin, gMax, bMin, bMax, blockLightMax, skyLightMax);
        }
    }

    /**
     * Builds the index buffer: copied when the mesh has one, otherwise generated
     * for QUADS (two triangles each) and TRIANGLES.
     */
    private static boolean writeIndices(MeshData mesh, MeshData.DrawState draw, VertexFormat.Mode mode,
                                        int vertexCount, int outIndexCount, MemorySegment out) {
        ByteBuffer indexBuffer = mesh.indexBuffer();

        // Explicit buffer from the vanilla mesher: copy as-is
        if (indexBuffer != null && draw.indexCount() >= outIndexCount) {
            ByteBuffer ib = indexBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            int width = draw.indexType().bytes;

            for (int i = 0; i < outIndexCount; i++) {
                int value = width == 2 ? (ib.getShort(i * 2) & 0xFFFF) : ib.getInt(i * 4);
                out.set(ValueLayout.JAVA_INT, i * (long) OUT_INDEX_STRIDE, value);
            }
            return true;
        }

        // No buffer: implicit topology for QUADS and TRIANGLES
        if (mode == VertexFormat.Mode.QUADS) {
            int quadCount = vertexCount / 4;
            int o = 0;
            for (int q = 0; q < quadCount; q++) {
                int b = q * 4;
                out.set(ValueLayout.JAVA_INT, o++ * (long) OUT_INDEX_STRIDE, b);
                out.set(ValueLayout.JAVA_INT, o++ * (long) OUT_INDEX_STRIDE, b + 1);
                out.set(ValueLayout.JAVA_INT, o++ * (long) OUT_INDEX_STRIDE, b + 2);
                out.set(ValueLayout.JAVA_INT, o++ * (long) OUT_INDEX_STRIDE, b + 2);
                out.set(ValueLayout.JAVA_INT, o++ * (long) OUT_INDEX_STRIDE, b + 3);
                out.set(ValueLayout.JAVA_INT, o++ * (long) OUT_INDEX_STRIDE, b);
            }
            return true;
        }
        if (mode == VertexFormat.Mode.TRIANGLES) {
            for (int i = 0; i < outIndexCount; i++) {
                out.set(ValueLayout.JAVA_INT, i * (long) OUT_INDEX_STRIDE, i);
            }
            return true;
        }

        // Ni quads ni liste de triangles, et sans tampon d'indices : rien à livrer.
        if (MODE_REFUSE.add(mode)) {
            System.err.println("[OMEGA] Mode de primitive « " + mode + " » sans tampon d'indices : ce moteur ne sait"
                    + " trianguler que QUADS et TRIANGLES. La géométrie concernée est IGNORÉE plutôt que triangulée"
                    + " à tort.");
        }
        return false;
    }

    private static final int OUT_VERTEX_STRIDE = 32;
    private static final int OUT_INDEX_STRIDE = 4;

    /** Block atlas identifier. */
    private static final int BLOCK_ATLAS_ID = 0;

    // Source format: DefaultVertexFormat.BLOCK
    private static final int SRC_STRIDE = DefaultVertexFormat.BLOCK.getVertexSize();
    private static final int SRC_POSITION_OFFSET = DefaultVertexFormat.BLOCK.getOffset(VertexFormatElement.POSITION);
    private static final int SRC_UV0_OFFSET = DefaultVertexFormat.BLOCK.getOffset(VertexFormatElement.UV0);
    private static final int SRC_COLOR_OFFSET = DefaultVertexFormat.BLOCK.getOffset(VertexFormatElement.COLOR);
    private static final int SRC_UV2_OFFSET = DefaultVertexFormat.BLOCK.getOffset(VertexFormatElement.UV2);

    /** Neutral multiplicative tint: the shader keeps the texture albedo. */
    private static final int NEUTRAL_TINT = 0xFFFFFFFF;
    /** Full sky light, zero block light. */
    private static final int FULL_SKY_LIGHT = 0xF << 20;

    private static boolean loggedFormat = false;
    private static boolean loggedRanges = false;

    /** Sommets de chunk convertis, tous confondus. */
    private static final AtomicLong SOMMETS_VUS = new AtomicLong();
    /** Sommets gris non blancs (r == g == b < 250) : l'ombrage cuit. */
    private static final AtomicLong SOMMETS_GRIS_OMBRES = new AtomicLong();
    /** Distribution des niveaux de gris. */
    private static final AtomicLongArray NIVEAUX_DE_GRIS = new AtomicLongArray(256);

    /** Modes de primitive déjà signalés, pour ne journaliser chacun qu'une fois. */
    private static final Set<VertexFormat.Mode> MODE_REFUSE = ConcurrentHashMap.newKeySet();

    /**
     * Rapport sur l'ombrage que Minecraft a cuit dans les couleurs de sommets.
     *
     * <p>{@code null} tant qu'aucun sommet de bloc n'a été converti.
     */
    public static String rapportDOmbrageCuit() {
        long vus = SOMMETS_VUS.get();
        if (vus == 0) {
            return null;
        }
        long gris = SOMMETS_GRIS_OMBRES.get();
        StringBuilder niveaux = new StringBuilder();
        // Le 255 est le blanc : il est exclu.
        for (int n = 0; n < 255; n++) {
            long c = NIVEAUX_DE_GRIS.get(n);
            if (c != 0) {
                if (niveaux.length() > 0) {
                    niveaux.append(" · ");
                }
                niveaux.append(n).append('=').append(c);
            }
        }
        return String.format("[OMEGA] Ombrage cuit dans l'albedo : %d sommet(s) gris non blancs sur %d (%.2f %%)%s",
                gris, vus, 100.0 * gris / vus,
                niveaux.length() == 0 ? " — aucun" : " · niveaux " + niveaux);
    }

    /**
     * Layer flags: the layer ordinal in the low bits, bit 8 for alpha-tested
     * layers, bit 9 for the translucent layer.
     */
    private static int layerFlags(ChunkSectionLayer layer) {
        int flags = layer.ordinal();
        if (layer == ChunkSectionLayer.TRANSLUCENT) {
            flags |= GeometryBufferStruct.FLAG_TRANSLUCENT;
        } else if (layer != ChunkSectionLayer.SOLID) {
            flags |= GeometryBufferStruct.FLAG_ALPHA_TEST;
        }
        return flags;
    }
}
