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

import org.brabelor.render.material.MaterialManager;

/**
 * Scénarios chargés par le chargeur du lanceur, donc avec les mixins du mod appliqués (les
 * accesseurs des sprites) ; ils rendent des valeurs simples au test qui les appelle.
 */
public final class ScenariosTisses {
    private ScenariosTisses() {}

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

    /** Capture un atlas 64×32 au sprite de fer placé en (x, 0) ; rend le journal et la matière au centre du sprite. */
    public static String capturerLAtlas(int x, int abgr) {
        PrintStream sortie = System.out, erreurs = System.err;
        ByteArrayOutputStream journal = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(journal, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        try {
            MaterialManager.init(null);
            Identifier fer = Identifier.withDefaultNamespace("block/iron_block");
            SpriteContents contenu = new SpriteContents(fer, 16, 16, image(16, 16, 5, abgr), null);
            AtlasBridge.onAtlasUploaded(TextureAtlas.LOCATION_BLOCKS, new SpriteLoader.Preparations(64, 32, 4,
                    Map.of(fer, new TextureAtlasSprite(contenu, 64, 32, x, 0)), CompletableFuture.completedFuture(null)));
            return journal.toString(StandardCharsets.UTF_8) + "\nmatiere=" + AtlasBridge.materiauDuSprite((x + 8) / 64f, 0.25f);
        } finally {
            System.setOut(sortie);
            System.setErr(erreurs);
        }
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
