/*
 * Captures the block atlas once the game has prepared it and rebuilds it in native memory for the
 * render engine. onAtlasUploaded waits for the sprite images. buildAtlas then chooses a mip count,
 * copies each sprite's per-level images into one packed RGBA buffer, registers animated sprites
 * with AtlasAnimation and builds a UV-to-material lookup. The finished buffer and its
 * TextureDataStruct stay in the pending fields until flushPending finds RenderHook ready, sends
 * them and frees their arena. The pending fields are only touched under the class lock, while the
 * sprite index and material array are volatile so materiauDuSprite can read them without it.
 */
package org.brabelor.render.minecraft;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.brabelor.render.material.MaterialScanner;
import org.brabelor.render.material.MaterialTable;
import org.brabelor.render.material.SpriteIndex;
import org.brabelor.render.minecraft.ffi.TextureDataStruct;
import org.brabelor.render.minecraft.mixin.SpriteContentsAccessor;

public final class AtlasBridge {

    /**
     * Atlas id written into the struct and given to AtlasAnimation for its region updates.
     */
    public static final int BLOCK_ATLAS_ID = 0;

    private static final int FORMAT_RGBA8 = 0;
    private static final int BYTES_PER_PIXEL = 4;

    /**
     * Arena owning both the pixel buffer and the struct that wait for RenderHook; closing it frees
     * both.
     */
    private static Arena pendingArena;
    private static MemorySegment pendingStruct;
    private static int pendingWidth;
    private static int pendingHeight;

    /**
     * Replaced after each build; spriteMateriau maps a rank from spriteIndex to a material.
     */
    private static volatile SpriteIndex spriteIndex;
    private static volatile int[] spriteMateriau;

    private AtlasBridge() {}

    public static synchronized void onAtlasUploaded(Identifier location, SpriteLoader.Preparations preparations) {
        // Only the block atlas is captured, and every other atlas is ignored.
        if (!TextureAtlas.LOCATION_BLOCKS.equals(location))
                return;
        if (preparations == null)
                return;

        int width = preparations.width();
        int height = preparations.height();
        if (width <= 0 || height <= 0)
                return;

        try {
            // join blocks until the sprite images are ready, so the copy never reads them
            // unfilled; a failure there surfaces as a RuntimeException and is handled below.
            CompletableFuture<Void> prete = preparations.readyForUpload();
            if (prete != null)
                    prete.join();
            buildAtlas(width, height, preparations.mipLevel(), preparations.regions());
            System.out.println("[OMEGA] Atlas de blocs capturé : " + width + "x" + height
                    + " (" + preparations.regions().size() + " sprites, "
                    + preparations.mipLevel() + " niveaux de mip annoncés)");
            // Sends the atlas at once if the engine is ready; otherwise it waits for a later
            // flushPending call.
            flushPending();
            EntityTextureRegistry.oublierTout();
        } catch (RuntimeException | OutOfMemoryError e) {
            System.err.println("[OMEGA] Échec de capture de l'atlas de blocs : " + e);
            // Drops any half-built pending atlas, so a failed capture leaves nothing to send.
            releasePending();
        }
    }

    public static boolean indexDeSpriteDisponible() {
        return spriteIndex != null && spriteMateriau != null;
    }

    public static int materiauDuSprite(float u, float v) {
        // Both fields are read once into locals so the pair used below cannot change mid-lookup,
        // and the range check rejects a rank that does not fit the array.
        SpriteIndex index = spriteIndex;
        int[] parRang = spriteMateriau;
        if (index == null || parRang == null)
                return -1;
        int rang = index.rangA(u, v);
        if (rang < 0 || rang >= parRang.length)
                return -1;
        return parRang[rang];
    }

    private static int niveauxDeMip(int width, int height, int mipLevelAnnonce,
                                     Map<Identifier, TextureAtlasSprite> regions) {

        // mipLevel is the highest level index, so the level count is one more; a 1024x512 atlas
        // announcing 10 starts at 11, then drops to 10 because 512 >> 10 is 0.
        int niveaux = Math.max(1, mipLevelAnnonce + 1);
        while (niveaux > 1 && ((width >> (niveaux - 1)) == 0 || (height >> (niveaux - 1)) == 0)) {
            niveaux--;
        }
        for (TextureAtlasSprite sprite : regions.values()) {
            if (sprite == null)
                    continue;
            SpriteContents contents = sprite.contents();
            if (contents == null)
                    continue;
            NativeImage[] mips;
            try {
                // A sprite whose contents cannot be cast to the accessor, or that has no images,
                // forces a single level for the whole atlas.
                mips = ((SpriteContentsAccessor) contents).omega$byMipLevel();
            } catch (ClassCastException | NullPointerException e) {
                return 1;
            }
            if (mips == null || mips.length == 0)
                    return 1;

            niveaux = Math.min(niveaux, mips.length);

            // Chaque niveau doit garder l'origine et la taille du sprite entières
            int originX = Math.round(sprite.getU0() * width);
            int originY = Math.round(sprite.getV0() * height);
            // The lowest set bit of origin and size bounds how many halvings keep them whole;
            // origin (48,16) with size 16x16 ORs to 48, which has four trailing zeros, so at most
            // 5 levels, and all zeros imposes no limit.
            int alignement = originX | originY | contents.width() | contents.height();
            int mAlign = (alignement == 0) ? 31 : Integer.numberOfTrailingZeros(alignement);
            niveaux = Math.min(niveaux, mAlign + 1);

            // Returns early, since no later sprite can raise the count again.
            if (niveaux <= 1)
                    return 1;
        }
        return niveaux;
    }

    /**
     * Gives the byte offset of each packed level plus a final entry for the total; 256x128 with 3
     * levels gives 0, 131072 and 163840, with a total of 172032, and each level keeps at least one
     * pixel per side.
     */
    private static long[] decalagesDeNiveau(int width, int height, int niveaux) {
        long[] decalages = new long[niveaux + 1];
        long total = 0;
        for (int m = 0; m < niveaux; m++) {
            decalages[m] = total;
            total += (long) Math.max(1, width >> m) * Math.max(1, height >> m) * BYTES_PER_PIXEL;
        }
        decalages[niveaux] = total;
        return decalages;
    }

    private static void buildAtlas(
            int width,
            int height,
            int mipLevelAnnonce,
            Map<Identifier, TextureAtlasSprite> regions) {
        // Frees any earlier atlas still waiting to be sent before building a new one.
        releasePending();

        int niveaux = niveauxDeMip(width, height, mipLevelAnnonce, regions);
        long[] decalages = decalagesDeNiveau(width, height, niveaux);

        Arena arena = Arena.ofShared();
        long byteCount = decalages[niveaux];

        MemorySegment pixels = arena.allocate(byteCount, BYTES_PER_PIXEL);
        // Zeroing leaves every texel that no sprite covers fully transparent black.
        pixels.fill((byte) 0);

        // Animations from the previous atlas are dropped before this atlas's animated sprites
        // register.
        AtlasAnimation.reset(BLOCK_ATLAS_ID);
        int copied = 0;
        SpriteIndex.Builder indexBuilder = new SpriteIndex.Builder();
        List<Integer> matiereParRang = new ArrayList<>();
        MaterialTable table = MaterialScanner.table();

        for (Map.Entry<Identifier, TextureAtlasSprite> entree : regions.entrySet()) {
            TextureAtlasSprite sprite = entree.getValue();
            if (sprite == null)
                    continue;
            if (!blitSprite(sprite, pixels, decalages, width, height, niveaux))
                    continue;
            copied++;
            try {
                SpriteContents contenu = sprite.contents();
                if (contenu != null && contenu.isAnimated()) {
                    // Uses the same rounded origin as blitSprite, so updates land where the sprite
                    // was copied.
                    AtlasAnimation.enregistrer(sprite,
                            ((SpriteContentsAccessor) contenu).omega$byMipLevel(),
                            niveaux,
                            Math.round(sprite.getU0() * width),
                            Math.round(sprite.getV0() * height));
                }
            } catch (ClassCastException | NullPointerException e) {
                // sprite laissé statique
            }
            if (table == null)
                    continue;
            int matiere = table.spriteIndexFor(entree.getKey().toString());
            if (matiere < 0)
                    continue;
            // Only copied sprites with a known material get a rank, and the rank is the position
            // in matiereParRang, so the index and the array stay in step.
            SpriteContents contents = sprite.contents();
            indexBuilder.ajouter(
                    Math.round(sprite.getU0() * width),
                    Math.round(sprite.getV0() * height),
                    contents.width(), contents.height(),
                    matiereParRang.size());
            matiereParRang.add(matiere);
        }

        // With nothing copied, the arena is not yet pending, so it is closed here, and the
        // exception makes onAtlasUploaded log the failure.
        if (copied == 0) {
            AtlasAnimation.reset(BLOCK_ATLAS_ID);
            arena.close();
            throw new IllegalStateException("aucun sprite n'a pu être copié");
        }

        long opaque = 0;
        // Samples about 4096 level-0 texels evenly, so 1024x1024 gives a step of 256; the mask
        // keeps the three colour bytes and ignores alpha, so a sample counts when its colour is
        // not black.
        long step = Math.max(1L, ((long) width * height) / 4096L);
        for (long i = 0; i < (long) width * height; i += step) {
            if ((pixels.get(ValueLayout.JAVA_INT, i * BYTES_PER_PIXEL) & 0x00FFFFFF) != 0)
                    opaque++;
        }
        if (opaque == 0) {
            AtlasAnimation.reset(BLOCK_ATLAS_ID);
            arena.close();
            throw new IllegalStateException(
                "atlas entièrement noir après copie de " + copied
                    + " sprites — les images source ont probablement déjà été libérées");
        }

        // Without a material table or any described sprite the lookup is cleared, so
        // materiauDuSprite returns -1.
        if (table != null && !matiereParRang.isEmpty()) {
            int[] parRang = new int[matiereParRang.size()];
            for (int i = 0; i < parRang.length; i++) parRang[i] = matiereParRang.get(i);
            spriteIndex = indexBuilder.construire(width, height);
            spriteMateriau = parRang;
            System.out.println("[OMEGA] Matieres par sprite : " + parRang.length
                + " sprite(s) decrit(s), grille de " + spriteIndex.pas() + " texels.");
        } else {
            spriteIndex = null;
            spriteMateriau = null;
        }

        if (AtlasAnimation.compte() > 0) {
            System.out.println("[OMEGA] Textures animees : " + AtlasAnimation.compte()
                + " sprite(s) suivront le cycle du jeu, dont "
                + AtlasAnimation.compteInterpoles() + " en fondu (mcmeta interpolate).");
        }
        // decalages[1] equals the size of level 0, so the percentage is the extra memory of the
        // mip chain; a full chain of halving levels adds about 33 %.
        System.out.println("[OMEGA] Atlas assemblé : " + copied + "/" + regions.size() + " sprites copiés, " + opaque
                + " échantillons non noirs, " + niveaux + " niveau(x) de mip pour "
                + (decalages[niveaux] / 1024 / 1024) + " Mio ("
                + String.format(Locale.ROOT, "%+.1f",
                        100.0 * decalages[niveaux] / decalages[1] - 100.0)
                + " % par rapport au niveau 0 seul)");
        // Reports when the image or alignment checks gave fewer levels than the count announced.
        if (niveaux < mipLevelAnnonce + 1) {
            System.out.println("[OMEGA] ⚠️ Niveaux de mip abaissés de " + (mipLevelAnnonce + 1) + " à " + niveaux
                    + " — un sprite ne fournit pas la chaîne complète, ou son origine n'est pas alignée."
                    + " La minification lointaine sera moins bien filtrée.");
        }

        // Only the variable's presence matters, not its value.
        if (System.getenv("OMEGA_DUMP_ATLAS") != null) {
            dumpAtlas(pixels, width, height);
        }

        // The struct lives in the same arena as the pixels, so releasePending frees both together.
        MemorySegment struct = arena.allocate(TextureDataStruct.LAYOUT);
        TextureDataStruct.setAtlasId(struct, BLOCK_ATLAS_ID);
        TextureDataStruct.setWidth(struct, width);
        TextureDataStruct.setHeight(struct, height);
        TextureDataStruct.setFormat(struct, FORMAT_RGBA8);
        TextureDataStruct.setMipLevels(struct, niveaux);
        TextureDataStruct.setPixelData(struct, pixels);

        // Kept pending until flushPending sends it; the caller onAtlasUploaded holds the class
        // lock.
        pendingArena = arena;
        pendingStruct = struct;
        pendingWidth = width;
        pendingHeight = height;
    }

    private static boolean blitSprite(
            TextureAtlasSprite sprite,
            MemorySegment dst,
            long[] decalages,
            int atlasWidth,
            int atlasHeight,
            int niveaux) {

        SpriteContents contents = sprite.contents();
        if (contents == null)
                return false;

        NativeImage[] mips;
        try {
            mips = ((SpriteContentsAccessor) contents).omega$byMipLevel();
        } catch (ClassCastException | NullPointerException e) {
            return false;
        }
        if (mips == null || mips.length == 0 || mips[0] == null)
                return false;

        // The origin comes from rounding U0/V0 times the atlas size, and a sprite that would
        // extend past the atlas is skipped.
        int originX = Math.round(sprite.getU0() * atlasWidth);
        int originY = Math.round(sprite.getV0() * atlasHeight);

        if (originX < 0 || originY < 0
                || originX + contents.width() > atlasWidth
                || originY + contents.height() > atlasHeight) {
            return false;
        }

        // Level 0 must copy for the sprite to count, while higher levels are copied on a
        // best-effort basis.
        if (!blitNiveau(mips[0], contents.width(), contents.height(),
                dst, decalages[0], atlasWidth, originX, originY)) {
            return false;
        }

        // Stops at the first missing image; level m uses the atlas width, sprite size and origin
        // halved m times, matching the level widths from decalagesDeNiveau.
        for (int m = 1; m < niveaux && m < mips.length && mips[m] != null; m++) {
            blitNiveau(mips[m], contents.width() >> m, contents.height() >> m,
                    dst, decalages[m], atlasWidth >> m, originX >> m, originY >> m);
        }

        return true;
    }

    private static boolean blitNiveau(NativeImage image, int spriteWidth, int spriteHeight,
                                       MemorySegment dst, long decalageOctets,
                                       int niveauLargeur, int originX, int originY) {
        if (image == null || spriteWidth <= 0 || spriteHeight <= 0)
                return false;

        int[] source;
        try {
            source = image.getPixelsABGR();
        } catch (RuntimeException e) {
            return false;
        }
        if (source == null)
                return false;

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        // Copies only the overlap of the sprite and image sizes, so a smaller image is never read
        // past its end.
        int w = Math.min(spriteWidth, imageWidth);
        int h = Math.min(spriteHeight, imageHeight);
        if (w <= 0 || h <= 0)
                return false;

        for (int y = 0; y < h; y++) {
            int srcRow = y * imageWidth;
            // Pixel index within the level: origin (16,32) in a 256-wide level starts row 0 at
            // 32*256+16 = 8208, which is byte 32832 past the level offset.
            long dstRow = (long) (originY + y) * niveauLargeur + originX;
            for (int x = 0; x < w; x++) {
                // Pixels are stored as read, as ABGR ints, which is the layout dumpAtlas decodes.
                dst.set(
                        ValueLayout.JAVA_INT,
                        decalageOctets + (dstRow + x) * BYTES_PER_PIXEL,
                        source[srcRow + x]);
            }
        }
        return true;
    }

    public static synchronized void flushPending() {
        if (pendingStruct == null)
                return;
        // Leaves the atlas pending when the engine is not ready, so a later call can still send
        // it.
        if (!RenderHook.isReady())
                return;
        RenderHook.pushTextureData(pendingStruct);
        System.out.println("[OMEGA] Atlas de blocs transmis au moteur (" + pendingWidth + "x" + pendingHeight + ")");
        // The struct and the pixels are freed right after the push returns.
        releasePending();
    }

    private static void dumpAtlas(MemorySegment pixels, int width, int height) {
        try {
            // Writes only level 0, and each ABGR texel is rearranged to ARGB by swapping the red
            // and blue bytes.
            BufferedImage img = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    long offset = ((long) y * width + x) * BYTES_PER_PIXEL;
                    int abgr = pixels.get(ValueLayout.JAVA_INT, offset);
                    int r = abgr & 0xFF;
                    int g = (abgr >>> 8) & 0xFF;
                    int b = (abgr >>> 16) & 0xFF;
                    int a = (abgr >>> 24) & 0xFF;
                    img.setRGB(x, y, (a << 24) | (r << 16) | (g << 8) | b);
                }
            }
            // The file is written to the working directory, and any failure is only logged.
            File out = new File("omega_atlas_dump.png");
            ImageIO.write(img, "png", out);
            System.out.println("[OMEGA] Atlas écrit dans " + out.getAbsolutePath());
        } catch (Exception e) {
            System.err.println("[OMEGA] Échec du dump d'atlas : " + e);
        }
    }

    /**
     * Can be called repeatedly; with nothing pending it only resets the fields.
     */
    private static void releasePending() {
        if (pendingArena != null) {
            pendingArena.close();
            pendingArena = null;
        }
        pendingStruct = null;
        pendingWidth = 0;
        pendingHeight = 0;
    }
}
