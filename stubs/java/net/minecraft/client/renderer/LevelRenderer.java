// Remplaçant (stubs/) de net.minecraft.client.renderer.LevelRenderer du jeu : une grille de sections
// autour de la caméra (5×5 colonnes de 4 sections), recyclées quand la caméra change de section ; les
// sections sales sont compilées, le terrain dessiné couche par couche, puis les entités visibles soumises.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.Mesh;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadView;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher.RenderSection;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;
import org.joml.Vector4f;

public final class LevelRenderer {
    /**
     * The grid has a constant radius of two sections and is four sections high, whereas the game
     * sizes it from the render distance and the world's height.
     */
    private static final int RAYON = 2;
    private static final int HAUTEUR = 4;
    private static final double DISTANCE_DES_ENTITES = 48;
    /**
     * One light value is used for every submission, whereas the game samples block and sky light
     * at each entity.
     */
    private static final int LUMIERE = 0xF000F0;
    private static final Identifier TEXTURE_DU_BLAZE = Identifier.withDefaultNamespace("textures/entity/blaze.png");
    private static final Model<Entity> MODELE_DU_BLAZE = new Model<>(new ModelPart(
            List.of(new ModelPart.Cube(-4, -8, -4, 8, 8, 8, 0, 0, 64, 32)),
            java.util.Map.of("tige", new ModelPart(List.of(new ModelPart.Cube(-1, 0, -1, 2, 8, 2, 0, 16, 64, 32)),
                    java.util.Map.of()))));

    private final Minecraft minecraft;
    private final List<RenderSection> sections = new ArrayList<>();
    private final SubmitNodeCollection collection = new SubmitNodeCollection();
    private ClientLevel level;
    private long sectionDeLaCamera = Long.MIN_VALUE;
    private boolean terrainAnnonce;

    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public void setLevel(ClientLevel level) {
        this.level = level;
        sections.clear();
        sectionDeLaCamera = Long.MIN_VALUE;
    }

    /** Toutes les sections sont à recompiler (rechargement des ressources). */
    public void allChanged() { sections.forEach(RenderSection::setDirty); }

    public void setSectionDirty(int x, int y, int z) {
        long noeud = SectionPos.asLong(x, y, z);
        for (RenderSection s : sections) if (s.getSectionNode() == noeud) s.setDirty();
    }

    public void render(GraphicsResourceAllocator allocator, DeltaTracker delta, boolean outline, CameraRenderState camera,
                       Matrix4fc modelView, GpuBufferSlice fog, Vector4f fogColor, boolean sky) {
        suivreLaCamera(camera.pos);
        TextureAtlas atlas = minecraft.atlasDesBlocs();
        SectionCompiler compilateur = new SectionCompiler(etat -> atlas.getSprite(nomDeSprite(etat.getBlock())));
        for (RenderSection s : sections) {
            // Dirty sections are compiled at once on the calling thread, whereas the game usually
            // schedules section builds on worker threads.
            if (s.isDirty()) s.setCompiled(compilateur.compile(SectionPos.of(s.getSectionNode()), new RenderSectionRegion(level)));
        }
        ChunkSectionsToRender terrain = new ChunkSectionsToRender(sections);
        // The whole grid is passed for drawing with no frustum or occlusion culling, which the
        // game applies before drawing sections.
        for (ChunkSectionLayer couche : ChunkSectionLayer.values()) terrain.renderGroup(couche);
        if (!terrainAnnonce && terrain.dessinees() > 0) {
            terrainAnnonce = true;
            System.out.println("[Jeu] Terrain dessiné par le jeu : " + terrain.dessinees() + " couche(s) de section.");
        }
        soumettreLesEntites(camera.pos, delta.getGameTimeDeltaPartialTick(false));
    }

    public static Identifier nomDeSprite(net.minecraft.world.level.block.Block bloc) {
        return Identifier.withDefaultNamespace("block/" + net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(bloc).getPath());
    }

    private void suivreLaCamera(Vec3 pos) {
        int cx = SectionPos.blockToSectionCoord(pos.x), cz = SectionPos.blockToSectionCoord(pos.z);
        long centre = SectionPos.asLong(cx, 0, cz);
        if (centre == sectionDeLaCamera) return;
        sectionDeLaCamera = centre;
        Set<Long> voulues = new LinkedHashSet<>();
        for (int dx = -RAYON; dx <= RAYON; dx++)
            for (int dz = -RAYON; dz <= RAYON; dz++)
                for (int y = 0; y < HAUTEUR; y++) voulues.add(SectionPos.asLong(cx + dx, y, cz + dz));
        if (sections.isEmpty()) {
            for (long n : voulues) sections.add(new RenderSection(n));
            return;
        }
        List<RenderSection> libres = new ArrayList<>();
        for (RenderSection s : sections) if (!voulues.remove(s.getSectionNode())) libres.add(s);
        int i = 0;
        for (long n : voulues) libres.get(i++).setSectionNode(n);
    }

    private void soumettreLesEntites(Vec3 camera, float pt) {
        PoseStack pose = new PoseStack();
        ItemStack enMain = minecraft.player.getItemBySlot(EquipmentSlot.MAINHAND);
        // The held item is submitted here with the entities at a constant offset, whereas the game
        // renders the hand separately after the level.
        if (!enMain.isEmpty()) {
            pose.pushPose();
            pose.translate(0.3, -0.5, -0.8);
            pose.scale(0.25f, 0.25f, 0.25f);
            collection.submitItem(pose, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, LUMIERE, 0, 0, new int[0],
                    quadsDe(enMain), ItemStackRenderState.FoilType.NONE);
            pose.popPose();
        }
        for (Entity e : level.entitiesForRendering()) {
            if (e == minecraft.player || e.isRemoved()) continue;
            Vec3 position = e.getPosition(pt);
            double dx = position.x - camera.x, dy = position.y - camera.y, dz = position.z - camera.z;
            // Entities farther than 48 blocks are skipped by one sphere test, whereas the game
            // decides per entity type and from the render distance.
            if (dx * dx + dy * dy + dz * dz > DISTANCE_DES_ENTITES * DISTANCE_DES_ENTITES) continue;
            pose.pushPose();
            pose.translate(dx, dy, dz);
            if (e instanceof ItemEntity objet) {
                pose.scale(0.25f, 0.25f, 0.25f);
                List<BakedQuad> quads = quadsDe(objet.getItem());
                collection.submitItem(pose, ItemDisplayContext.GROUND, LUMIERE, 0, 0, new int[0], quads,
                        Mesh.of(quads.stream().map(LevelRenderer::vue).toList()), ItemStackRenderState.FoilType.NONE);
            } else if (e instanceof Display.BlockDisplay affichage) {
                BlockModelRenderState etat = new BlockModelRenderState();
                List<BlockStateModelPart> parties = etat.setupModel(minecraft.atlasDesBlocs().getSprite(
                        nomDeSprite(affichage.blockRenderState().blockState().getBlock())),
                        RenderType.entitySolid(TextureAtlas.LOCATION_BLOCKS));
                etat.submit(pose, collection, LUMIERE, 0, 0);
                // Le même bloc rendu par Fabric API, avec son maillage.
                List<BakedQuad> quads = new ArrayList<>();
                for (BlockStateModelPart p : parties) for (Direction d : Direction.values()) quads.addAll(p.getQuads(d));
                collection.submitBlockModel(pose, Function.identity(), false, parties,
                        Mesh.of(quads.stream().map(LevelRenderer::vue).toList()), new int[0], LUMIERE, 0, 0);
            } else {
                // Any entity that is neither a dropped item nor a block display is drawn with the
                // same blaze model and texture, whereas the game picks a renderer for each entity
                // type.
                RenderType type = RenderType.entitySolid(TEXTURE_DU_BLAZE);
                collection.submitModel(MODELE_DU_BLAZE, e, pose, type, LUMIERE, 0, -1, null, 0, null);
                // Les flammes autour du modèle : une géométrie libre, un quad.
                collection.submitCustomGeometry(pose, type, LUMIERE, (p, sortie) -> {
                    float[][] coins = {{-0.5f, 0.5f}, {0.5f, 0.5f}, {0.5f, 1.5f}, {-0.5f, 1.5f}};
                    for (float[] c : coins) {
                        org.joml.Vector3f v = p.pose().transformPosition(c[0], c[1], 0.6f, new org.joml.Vector3f());
                        sortie.addVertex(v.x, v.y, v.z).setUv(c[0] + 0.5f, c[1] - 0.5f).setColor(-1);
                    }
                });
            }
            pose.popPose();
        }
    }

    /** Les six faces d'un cube unité couvertes par le sprite du bloc que pose l'objet. */
    private List<BakedQuad> quadsDe(ItemStack objet) {
        if (!(objet.getItem() instanceof BlockItem bloc)) return List.of();
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction d : Direction.values()) {
            quads.add(BakedQuad.face(d, minecraft.atlasDesBlocs().getSprite(nomDeSprite(bloc.getBlock()))));
        }
        return quads;
    }

    private static QuadView vue(BakedQuad q) {
        return new QuadView() {
            @Override public float x(int i) { return q.position(i).x(); }
            @Override public float y(int i) { return q.position(i).y(); }
            @Override public float z(int i) { return q.position(i).z(); }
            @Override public float u(int i) { return Float.intBitsToFloat((int) (q.packedUV(i) >>> 32)); }
            @Override public float v(int i) { return Float.intBitsToFloat((int) q.packedUV(i)); }
        };
    }
}
