package org.brabelor.render.minecraft;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.util.List;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.MeshView;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.brabelor.render.minecraft.ffi.GeometryBufferStruct;

/**
 * Capture la géométrie des entités, objets, modèles de bloc et géométries custom rendus à
 * chaque frame, et la pousse au moteur natif dans des slots numérotés, pour les ombres.
 * <p>
 * Expérimental, et désactivé par défaut : {@code OMEGA_ENTITY_SHADOWS} doit être défini,
 * non vide et différent de {@code 0}.
 */
public final class EntityGeometryBridge {

    /** 32 octets par sommet : position, UV, teinte, lumière, emplacement de texture. */
    private static final int OUT_VERTEX_STRIDE = 32;
    private static final int OUT_INDEX_STRIDE = 4;

    /** Teinte blanche neutre. */
    private static final int NEUTRAL_TINT = 0xffffffff;
    /** Lumière du ciel pleine. */
    private static final int FULL_SKY_LIGHT = 15 << 20;

    /** Nombre de slots disponibles par frame. */
    private static final int MAX_SLOTS = 32;
    private static final int SLOT_SHIFT = 16;

    private EntityGeometryBridge() {}

    private static final boolean ENABLED;
    static {
        String envEnabled = System.getenv("OMEGA_ENTITY_SHADOWS");
        ENABLED = envEnabled != null && !envEnabled.isEmpty() && !"0".equals(envEnabled);
    }

    /** Position de la caméra : les maillages capturés sont relatifs à elle. */
    private static double cameraX;
    private static double cameraY;
    private static double cameraZ;

    /** Nombre de slots occupés dans la frame en cours, puis celle d'avant (pour effacer). */
    private static int slotsUsed;
    private static int slotsUsedLastFrame;

    /** Annonce unique au premier modèle capturé. */
    private static boolean announced;
    /** Frames écoulées depuis le dernier compte-rendu. */
    private static int framesSinceReport;

    public static boolean isEnabled() { return ENABLED; }

    /**
     * Frame commencée : on efface les slots de la frame d'avant qui n'ont pas été réécrits,
     * puis on note la position de la caméra. Toutes les 120 frames, un compte-rendu est écrit.
     */
    public static void beginFrame(double camX, double camY, double camZ) {
        if (!ENABLED) return;

        for (int slot = slotsUsed; slot < slotsUsedLastFrame; slot++) {
            pushEmpty(slot);
        }
        slotsUsedLastFrame = slotsUsed;
        slotsUsed = 0;
        cameraX = camX;
        cameraY = camY;
        cameraZ = camZ;

        if (++framesSinceReport >= 120) {
            framesSinceReport = 0;
            System.out.println("[OMEGA] Ombres d'entites : " + slotsUsedLastFrame + " modele(s) pousse(s) a la derniere frame"
                    + (slotsUsedLastFrame >= MAX_SLOTS ? " (PLAFOND atteint)" : "")
                                + ", " + objetsPousses + " objet(s) et " + modelesDeBlocPousses
                    + " modele(s) de bloc sur les 120 dernieres frames (pour " + appelsDeModeleDeBloc
                    + " appel(s) du crochet ; par FABRIC : " + modelesDeBlocFabricPousses + " pousse(s)"
                    + " pour " + appelsDeModeleDeBlocFabric + " appel(s)) ; custom : " + geometriesCustomPoussees + " pousse(s)"
                        + " pour " + appelsDeGeometrieCustom + " appel(s) dont " + geometriesCustomHorsMonde
                        + " HORS MONDE (main, ecran)"
                        + (echecsDeGeometrieCustom > 0 ? " (" + echecsDeGeometrieCustom + " ECHEC(S) du producteur)" : "")
                        + ", " + EntityTextureRegistry.texturesTeleversees()
                        + " texture(s) d'entite dans le tableau bindless (dernier emplacement resolu : "
                        + dernierEmplacementDeTexture + ").");
            objetsPousses = 0;
            modelesDeBlocPousses = 0;
            appelsDeModeleDeBloc = 0;
            modelesDeBlocFabricPousses = 0;
            appelsDeModeleDeBlocFabric = 0;
            geometriesCustomPoussees = 0;
            appelsDeGeometrieCustom = 0;
            geometriesCustomHorsMonde = 0;
            String sonde = SondeDuModeleDeBloc.rapport();
            if (sonde != null) System.out.println(sonde);
        }
    }

    /** Emplacement bindless de la dernière texture résolue (pour le compte-rendu). */
    private static int dernierEmplacementDeTexture = -1;

    /**
     * Capture un {@code ModelPart} rendu à cette frame, avec la texture tirée de son
     * {@code RenderType}.
     */
    public static void capture(ModelPart root, PoseStack poseStack, RenderType renderType) {
        if (!ENABLED || root == null || poseStack == null) return;
        if (slotsUsed >= MAX_SLOTS) return;

        EntityMeshExtractor.Mesh mesh = EntityMeshExtractor.extract(root, poseStack);
        if (mesh.isEmpty()) return;

        dernierEmplacementDeTexture = EntityTextureRegistry.emplacementDe(renderType);
        int slot = slotsUsed++;
        pushMesh(slot, mesh, dernierEmplacementDeTexture);

        if (!announced) {
            announced = true;
            System.out.println("[OMEGA] Ombres d'entites ACTIVES (experimental) : premier modele"
                    + " capture, " + mesh.triangleCount() + " triangles.");
        }
    }

    /** Capture un objet déjà rassemblé en quads. Poussé avec l'emplacement de texture 0. */
    public static void captureItem(List<BakedQuad> quads, PoseStack poseStack) {
        if (!ENABLED || quads == null || quads.isEmpty() || poseStack == null) return;
        if (slotsUsed >= MAX_SLOTS) return;

        EntityMeshExtractor.Mesh mesh = ItemMeshExtractor.extract(quads, poseStack);
        if (mesh.isEmpty()) return;

        dernierEmplacementDeTexture = 0;
        int slot = slotsUsed++;
        pushMesh(slot, mesh, 0);
        objetsPousses++;
    }

    /**
     * Capture un modèle de bloc rendu hors des sections, à partir de ses parties.
     * Poussé avec l'emplacement de texture 0.
     */
    public static void captureBlockModel(List<BlockStateModelPart> parties, PoseStack poseStack) {
        if (!ENABLED) return;
        appelsDeModeleDeBloc++;
        if (parties == null || parties.isEmpty() || poseStack == null) return;
        if (slotsUsed >= MAX_SLOTS) return;

        List<BakedQuad> quads = ItemMeshExtractor.rassemblerLesQuads(parties);
        if (quads.isEmpty()) return;

        EntityMeshExtractor.Mesh mesh = ItemMeshExtractor.extract(quads, poseStack);
        if (mesh.isEmpty()) return;

        dernierEmplacementDeTexture = 0;
        int slot = slotsUsed++;
        pushMesh(slot, mesh, 0);
        modelesDeBlocPousses++;
    }

    /**
     * Capture un modèle de bloc donné sous forme de {@link MeshView} Fabric.
     * Poussé avec l'emplacement de texture 0.
     */
    public static void captureBlockModelFabric(MeshView mesh, PoseStack poseStack) {
        if (!ENABLED) return;
        appelsDeModeleDeBlocFabric++;
        if (mesh == null || poseStack == null || mesh.size() == 0) return;
        if (slotsUsed >= MAX_SLOTS) return;

        EntityMeshExtractor.Mesh maillage = ItemMeshExtractor.extraireDUnMeshFabric(mesh, poseStack);
        if (maillage.isEmpty()) return;

        dernierEmplacementDeTexture = 0;
        int slot = slotsUsed++;
        pushMesh(slot, maillage, 0);
        modelesDeBlocFabricPousses++;
    }

    // Appels reçus / modèles de bloc Fabric poussés, depuis le dernier compte-rendu.
    private static int appelsDeModeleDeBlocFabric = 0;
    private static int modelesDeBlocFabricPousses = 0;

    // Vrai pendant le rendu du monde : hors de cette passe (main, écran), les géométries
    // custom sont comptées mais pas capturées.
    private static boolean dansLaPasseDuMonde = false;

    /** Ouvre/ferme la passe du monde. */
    public static void ouvrirLaPasseDuMonde() { dansLaPasseDuMonde = true; }
    public static void fermerLaPasseDuMonde() { dansLaPasseDuMonde = false; }

    /**
     * Capture une géométrie custom : le producteur est appelé contre un consommateur qui
     * ne dessine rien, et Minecraft la dessine toujours de son côté.
     * <p>
     * Un producteur qui lève une exception sur ce consommateur n'est simplement pas capturé ;
     * seul le premier échec est écrit, les suivants sont comptés.
     */
    public static void captureGeometrieCustom(
            SubmitNodeCollector.CustomGeometryRenderer producteur,
            PoseStack poseStack) {
        if (!ENABLED) return;
        appelsDeGeometrieCustom++;
        if (!dansLaPasseDuMonde) { geometriesCustomHorsMonde++; return; }
        if (producteur == null || poseStack == null) return;
        if (slotsUsed >= MAX_SLOTS) return;

        CollecteurDeSommets collecteur = new CollecteurDeSommets();
        try {
            producteur.render(poseStack.last(), collecteur);
        } catch (Throwable t) {
            if (echecsDeGeometrieCustom++ == 0) {
                System.err.println("[OMEGA] Geometrie custom : le producteur a leve "
                        + t.getClass().getSimpleName() + " sur un consommateur etranger"
                        + " — capture abandonnee pour cette forme. Minecraft la dessine"
                        + " toujours.");
            }
            return;
        }
        EntityMeshExtractor.Mesh maillage = collecteur.versMaillage();
        if (maillage.isEmpty()) return;

        // À la première capture : centroïde relatif à la caméra et sa distance.
        if (!centroideDit) {
            centroideDit = true;
            double cx = 0.0;
            double cy = 0.0;
            double cz = 0.0;
            int n = maillage.vertexCount();
            for (int i = 0; i < n; i++) {
                cx += maillage.positions[i * 3];
                cy += maillage.positions[i * 3 + 1];
                cz += maillage.positions[i * 3 + 2];
            }
            System.out.printf("[OMEGA] Geometrie custom : PREMIERE capture — %d sommet(s), centroide camera-relatif (%.3f, %.3f, %.3f), distance %.3f bloc(s).%n",
                    n, cx / n, cy / n, cz / n,
                    Math.sqrt(cx / n * (cx / n) + cy / n * (cy / n) + cz / n * (cz / n)));
        }

        dernierEmplacementDeTexture = 0;
        int slot = slotsUsed++;
        pushMesh(slot, maillage, 0);
        geometriesCustomPoussees++;
    }

    // Géométries custom : appels reçus, poussées, échecs du producteur (jamais remis à zéro).
    private static int appelsDeGeometrieCustom = 0;
    private static int geometriesCustomPoussees = 0;
    private static int echecsDeGeometrieCustom = 0;
    // Le centroïde de la première capture a-t-il été écrit ?
    private static boolean centroideDit = false;
    // Géométries custom reçues hors de la passe du monde.
    private static int geometriesCustomHorsMonde = 0;

    // Objets et modèles de bloc poussés, appels du crochet des modèles de bloc.
    private static int objetsPousses = 0;
    private static int modelesDeBlocPousses = 0;
    private static int appelsDeModeleDeBloc = 0;

    /** Slots poussés à la dernière frame. */
    public static int lastFrameSlots() { return slotsUsedLastFrame; }

    /**
     * Recopie un maillage dans le slot voulu, en coordonnées relatives à son origine.
     * Sans texture connue, les UV et l'emplacement de texture sont mis à zéro.
     */
    private static void pushMesh(int slot, EntityMeshExtractor.Mesh mesh, int emplacementDeTexture) {
        boolean visible = emplacementDeTexture != EntityTextureRegistry.INCONNU;

        int vertexCount = mesh.vertexCount();

        // L'origine est le plancher, par axe, du minimum des positions en coordonnées du monde.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        for (int i = 0; i < vertexCount; i++) {
            minX = Math.min(minX, mesh.positions[i * 3] + cameraX);
            minY = Math.min(minY, mesh.positions[i * 3 + 1] + cameraY);
            minZ = Math.min(minZ, mesh.positions[i * 3 + 2] + cameraZ);
        }
        int originX = (int) Math.floor(minX);
        int originY = (int) Math.floor(minY);
        int originZ = (int) Math.floor(minZ);

        // Si le slot avait une autre origine ou l'autre catégorie de drapeaux, on efface l'ancienne.
        int[] precedente = lastOrigin[slot];
        if (precedente != null && (precedente[0] != originX || precedente[1] != originY || precedente[2] != originZ
                || precedente[3] != (visible ? 1 : 0))) {
            pushRemoval(slot, precedente[0], precedente[1], precedente[2]);
        }
        lastOrigin[slot] = new int[] { originX, originY, originZ, visible ? 1 : 0 };

        try (Arena arena = Arena.ofConfined()) {
            MemorySegment vertices = arena.allocate((long) vertexCount * OUT_VERTEX_STRIDE, 4);
            MemorySegment indices = arena.allocate((long) mesh.indices.length * OUT_INDEX_STRIDE, 4);

            for (int i = 0; i < vertexCount; i++) {
                long off = (long) i * OUT_VERTEX_STRIDE;
                vertices.set(ValueLayout.JAVA_FLOAT, off, (float) (mesh.positions[i * 3] + cameraX - originX));
                vertices.set(ValueLayout.JAVA_FLOAT, off + 4, (float) (mesh.positions[i * 3 + 1] + cameraY - originY));
                vertices.set(ValueLayout.JAVA_FLOAT, off + 8, (float) (mesh.positions[i * 3 + 2] + cameraZ - originZ));

                if (visible) {
                    vertices.set(ValueLayout.JAVA_FLOAT, off + 12, mesh.uvs[i * 2]);
                    vertices.set(ValueLayout.JAVA_FLOAT, off + 16, mesh.uvs[i * 2 + 1]);
                } else {
                    // Pas de texture : uv = (0,0).
                    vertices.set(ValueLayout.JAVA_FLOAT, off + 12, 0f);
                    vertices.set(ValueLayout.JAVA_FLOAT, off + 16, 0f);
                }

                vertices.set(ValueLayout.JAVA_INT, off + 20, NEUTRAL_TINT);
                vertices.set(ValueLayout.JAVA_INT, off + 24, FULL_SKY_LIGHT);
                vertices.set(ValueLayout.JAVA_INT, off + 28, visible ? emplacementDeTexture : 0);
            }

            for (int i = 0; i < mesh.indices.length; i++) {
                indices.set(ValueLayout.JAVA_INT, (long) i * OUT_INDEX_STRIDE, mesh.indices[i]);
            }

            MemorySegment struct = arena.allocate(GeometryBufferStruct.LAYOUT);
            GeometryBufferStruct.setVertexData(struct, vertices);
            GeometryBufferStruct.setIndexData(struct, indices);
            GeometryBufferStruct.setVertexCount(struct, vertexCount);
            GeometryBufferStruct.setIndexCount(struct, mesh.indices.length);
            GeometryBufferStruct.setVertexStrideBytes(struct, OUT_VERTEX_STRIDE);
            GeometryBufferStruct.setIndexStrideBytes(struct, OUT_INDEX_STRIDE);
            GeometryBufferStruct.setFormat(struct, GeometryBufferStruct.FORMAT_LIT);
            GeometryBufferStruct.setFlags(struct, slotFlags(slot, visible));
            GeometryBufferStruct.setFrameIndex(struct, 0L);
            GeometryBufferStruct.setChunkOrigin(struct, originX, originY, originZ);

            RenderHook.pushGeometryBuffer(struct);
        }
    }

    /** Le slot devient vide : on efface sa dernière origine connue. */
    private static void pushEmpty(int slot) {
        int[] origin = lastOrigin[slot];
        if (origin == null) return;
        pushRemoval(slot, origin[0], origin[1], origin[2]);
        lastOrigin[slot] = null;
    }

    /**
     * Efface le slot à l'origine donnée en poussant un maillage vide, dans les deux
     * catégories de drapeaux (sans puis avec texture).
     */
    private static void pushRemoval(int slot, int originX, int originY, int originZ) {
        pushRemoval(slot, originX, originY, originZ, false);
        pushRemoval(slot, originX, originY, originZ, true);
    }

    private static void pushRemoval(int slot, int originX, int originY, int originZ, boolean visible) {
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment struct = arena.allocate(GeometryBufferStruct.LAYOUT);
            GeometryBufferStruct.setVertexData(struct, MemorySegment.NULL);
            GeometryBufferStruct.setIndexData(struct, MemorySegment.NULL);
            GeometryBufferStruct.setVertexCount(struct, 0);
            GeometryBufferStruct.setIndexCount(struct, 0);
            GeometryBufferStruct.setVertexStrideBytes(struct, OUT_VERTEX_STRIDE);
            GeometryBufferStruct.setIndexStrideBytes(struct, OUT_INDEX_STRIDE);
            GeometryBufferStruct.setFormat(struct, GeometryBufferStruct.FORMAT_LIT);
            GeometryBufferStruct.setFlags(struct, slotFlags(slot, visible));
            GeometryBufferStruct.setFrameIndex(struct, 0L);
            GeometryBufferStruct.setChunkOrigin(struct, originX, originY, originZ);

            RenderHook.pushGeometryBuffer(struct);
        }
    }

    /** Dernière origine connue par slot, et sa catégorie (1 avec texture) — pour effacer là où l'ombre se tenait. */
    private static final int[][] lastOrigin = new int[MAX_SLOTS][];

    /**
     * Drapeaux transmis au moteur : la catégorie ({@link GeometryBufferStruct#FLAG_SHADOW_ONLY}
     * sans texture, {@link GeometryBufferStruct#FLAG_SECONDARY_ONLY} avec) et le numéro de slot à
     * partir du bit 16.
     */
    static int slotFlags(int slotId, boolean visible) {
        return (visible ? GeometryBufferStruct.FLAG_SECONDARY_ONLY : GeometryBufferStruct.FLAG_SHADOW_ONLY)
                | (slotId << SLOT_SHIFT);
    }

    static int slotFlags(int slotId) {
        return slotFlags(slotId, false);
    }
}
