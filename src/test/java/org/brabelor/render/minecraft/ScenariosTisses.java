package org.brabelor.render.minecraft;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.brabelor.render.material.MaterialManager;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Scénarios chargés par le chargeur du lanceur, donc avec les mixins du mod appliqués (les
 * accesseurs des sprites) ; ils rendent des valeurs simples au test qui les appelle.
 */
public final class ScenariosTisses {
    private ScenariosTisses() {}

    /** Appelle, depuis un test, le scénario nommé dans la copie de cette classe que charge le lanceur. */
    static Object lancer(String nom, Class<?>[] types, Object... arguments) throws Exception {
        return Class.forName(ScenariosTisses.class.getName(), true, net.fabricmc.loader.impl.launch.knot.KnotClient.preparer())
                .getMethod(nom, types).invoke(null, arguments);
    }

    /** Un scénario sans argument qui rend son compte rendu. */
    static String lancer(String nom) throws Exception {
        return (String) lancer(nom, new Class<?>[0]);
    }

    private static NativeImage[] image(int largeur, int hauteur, int niveaux, int... abgrParImage) {
        NativeImage[] mips = new NativeImage[niveaux];
        for (int m = 0; m < niveaux; m++) {
            mips[m] = new NativeImage(largeur >> m, hauteur >> m);
            for (int y = 0; y < hauteur >> m; y++) {
                for (int x = 0; x < largeur >> m; x++) {
                    mips[m].setPixelABGR(x, y, abgrParImage[(y << m) / largeur % abgrParImage.length]);
                }
            }
        }
        return mips;
    }

    /** Le journal (sortie et erreurs) de l'action. */
    private static String journal(Runnable action) {
        PrintStream sortie = System.out, erreurs = System.err;
        ByteArrayOutputStream journal = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(journal, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        try {
            action.run();
            return journal.toString(StandardCharsets.UTF_8);
        } finally {
            System.setOut(sortie);
            System.setErr(erreurs);
        }
    }

    /** Le moteur démarré et sa surface attachée, comme au premier frame du jeu. */
    private static void moteurPret() {
        MaterialManager.init(null);
        RenderHook.onFlipFrame(0x5EED0001L);
    }

    private static MeshData maillage(VertexFormat.Mode mode, int sommets) {
        ByteBuffer b = ByteBuffer.allocate(sommets * 32).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < sommets; i++) b.putFloat(i % 2).putFloat(i / 2 % 2).putFloat(i / 4).putInt(-1).putLong(0).putLong(0);
        b.flip();
        return new MeshData(b, null, new MeshData.DrawState(DefaultVertexFormat.BLOCK, sommets, mode.indexCount(sommets), mode,
                VertexFormat.IndexType.SHORT));
    }

    /**
     * Instances du moteur après : une section de deux couches de quads, une section en bande de
     * triangles sans indices, le recyclage de la première ; puis le journal.
     */
    public static String sections() {
        StringBuilder instances = new StringBuilder();
        String log = journal(() -> {
            moteurPret();
            SectionCompiler.Results deuxCouches = new SectionCompiler.Results();
            deuxCouches.renderedLayers.put(ChunkSectionLayer.SOLID, maillage(VertexFormat.Mode.QUADS, 8));
            deuxCouches.renderedLayers.put(ChunkSectionLayer.TRANSLUCENT, maillage(VertexFormat.Mode.QUADS, 8));
            MeshDataBridge.pushSection(SectionPos.of(0, 0, 0), deuxCouches, null);
            instances.append(RenderHook.capabilities().tlasInstances()).append(',');
            SectionCompiler.Results bande = new SectionCompiler.Results();
            bande.renderedLayers.put(ChunkSectionLayer.SOLID, maillage(VertexFormat.Mode.TRIANGLE_STRIP, 4));
            MeshDataBridge.pushSection(SectionPos.of(1, 0, 0), bande, null);
            instances.append(RenderHook.capabilities().tlasInstances()).append(',');
            MeshDataBridge.retirerSection(SectionPos.asLong(0, 0, 0));
            instances.append(RenderHook.capabilities().tlasInstances());
        });
        return "instances=" + instances + "\n" + log;
    }

    /** Une source d'émission 20 au milieu d'une section d'air. */
    public static String lumiereTropForte() {
        Block braise = new Block(20, 0xFF8000, ChunkSectionLayer.SOLID, 1, false);
        return journal(() -> {
            moteurPret();
            LightExtractor.pushSection(SectionPos.of(0, 0, 0), new RenderSectionRegion(pos ->
                    (pos.getX() == 3 && pos.getY() == 3 && pos.getZ() == 3 ? braise : Blocks.AIR).defaultBlockState()));
        });
    }

    /** Des frames : projection dégénérée, caméra qui s'éloigne puis revient, et caméra sous l'eau. */
    public static String frames() {
        Matrix4f projection = new Matrix4f().setPerspective(1.2f, 1.7f, 0.05f, 100f, true);
        return journal(() -> {
            moteurPret();
            RenderHook.pushFrameData(new Matrix4f().zero(), new Quaternionf(), new Vec3(0, 0, 0), 0, 0f, true, FogType.NONE);
            double[] xs = {800, 500, -300};
            for (int i = 0; i < xs.length; i++) {
                RenderHook.pushFrameData(projection, new Quaternionf(), new Vec3(xs[i], 70, -10), i + 1, 0f, true, FogType.NONE);
            }
            RenderHook.pushFrameData(projection, new Quaternionf(), new Vec3(-300, 70, -10), 4, 0f, true, FogType.WATER);
        });
    }

    /**
     * Emplacements de texture d'entité : deux types de rendu sur la même texture, une texture absente,
     * puis, après un oubli, le plafond ; le jeu démarré d'abord, pour ses ressources.
     */
    public static String texturesDEntites() throws ReflectiveOperationException {
        StringBuilder r = new StringBuilder();
        java.lang.reflect.Field prochain = EntityTextureRegistry.class.getDeclaredField("prochainEmplacement");
        prochain.setAccessible(true);
        String log = journal(() -> {
            new net.minecraft.client.Minecraft();
            Identifier blaze = Identifier.withDefaultNamespace("textures/entity/blaze.png");
            Identifier absente = Identifier.withDefaultNamespace("textures/entity/absente.png");
            r.append(EntityTextureRegistry.emplacementDe(RenderType.entitySolid(blaze))).append(',')
                    .append(EntityTextureRegistry.emplacementDe(RenderType.entitySolid(blaze))).append(',')
                    .append(EntityTextureRegistry.emplacementDe(RenderType.entitySolid(absente))).append(',');
            EntityTextureRegistry.oublierTout();
            try {
                prochain.setInt(null, EntityTextureRegistry.MAX_TEXTURES - 1);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            r.append(EntityTextureRegistry.emplacementDe(RenderType.entitySolid(blaze))).append(',')
                    .append(EntityTextureRegistry.emplacementDe(RenderType.entitySolid(Identifier.withDefaultNamespace(
                            "textures/atlas/blocks.png"))));
        });
        return r + "\n" + log;
    }

    /**
     * Instances du moteur au début de chaque frame d'ombres : deux objets, puis un seul, puis cet objet
     * déplacé, puis rien.
     */
    public static String ombres() {
        StringBuilder r = new StringBuilder();
        String log = journal(() -> {
            moteurPret();
            TextureAtlasSprite sprite = new TextureAtlasSprite(new SpriteContents(Identifier.withDefaultNamespace("block/x"),
                    16, 16, image(16, 16, 1, -1), null), 64, 32, 0, 0);
            List<net.minecraft.client.resources.model.geometry.BakedQuad> cube = new java.util.ArrayList<>();
            for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
                cube.add(net.minecraft.client.resources.model.geometry.BakedQuad.face(d, sprite));
            }
            double[][] frames = {{0, 5}, {0}, {9}, {}};
            for (double[] objets : frames) {
                EntityGeometryBridge.beginFrame(100, 0, 100);
                r.append(RenderHook.capabilities().tlasInstances()).append(',');
                for (double x : objets) {
                    com.mojang.blaze3d.vertex.PoseStack pose = new com.mojang.blaze3d.vertex.PoseStack();
                    pose.translate(x, 0, 0);
                    EntityGeometryBridge.captureItem(cube, pose);
                }
            }
        });
        return r + "\n" + log;
    }

    /** Capture un atlas 64×32 au sprite de fer placé en (x, 0) ; rend le journal et la matière au centre du sprite. */
    public static String capturerLAtlas(int x, int abgr) {
        return journal(() -> {
            MaterialManager.init(null);
            Identifier fer = Identifier.withDefaultNamespace("block/iron_block");
            SpriteContents contenu = new SpriteContents(fer, 16, 16, image(16, 16, 5, abgr), null);
            AtlasBridge.onAtlasUploaded(TextureAtlas.LOCATION_BLOCKS, new SpriteLoader.Preparations(64, 32, 4,
                    Map.of(fer, new TextureAtlasSprite(contenu, 64, 32, x, 0)), CompletableFuture.completedFuture(null)));
        }) + "\nmatiere=" + AtlasBridge.materiauDuSprite((x + 8) / 64f, 0.25f);
    }

    /**
     * Un sprite animé de deux images (rouge puis bleue) de deux ticks chacune ; rend, après chaque
     * tick, le rouge du premier pixel que l'animation pousse.
     */
    public static int[] animer(boolean fondu, int ticks) throws ReflectiveOperationException {
        SpriteContents contenu = new SpriteContents(Identifier.withDefaultNamespace("block/lava"), 16, 16,
                image(16, 32, 1, 0xFF0000C8, 0xFFC80000),
                new SpriteContents.AnimatedTexture(List.of(new SpriteContents.FrameInfo(0, 2), new SpriteContents.FrameInfo(1, 2)), 1, fondu));
        AtlasAnimation.reset(AtlasBridge.BLOCK_ATLAS_ID);
        TextureAtlasSprite sprite = new TextureAtlasSprite(contenu, 64, 32, 0, 0);
        NativeImage[] mips = ((org.brabelor.render.minecraft.mixin.SpriteContentsAccessor) contenu).omega$byMipLevel();
        AtlasAnimation.enregistrer(sprite, mips, 1, 0, 0);
        java.lang.reflect.Field tampon = AtlasAnimation.class.getDeclaredField("tampon");
        tampon.setAccessible(true);
        int[] rouges = new int[ticks];
        for (int t = 0; t < ticks; t++) {
            AtlasAnimation.tick();
            rouges[t] = ((MemorySegment) tampon.get(null)).get(ValueLayout.JAVA_BYTE, 0) & 0xFF;
        }
        return rouges;
    }
}
