/*
 * Replays the block atlas's animated sprites on the render engine's side. enregistrer reads a
 * sprite's frame list, frame durations and interpolation flag by reflection and stores them with
 * the sprite's per-mip pixel arrays in an Anime record. Each tick() call advances every record's
 * frame counter. Through pousser it then writes the frame, or a blend of two frames, for every
 * fitting mip level into one shared native buffer and hands it to RenderHook.pushTextureRegion.
 * reset empties the list and frees that buffer when the atlas is rebuilt, and every public method
 * locks the class so registration, ticking and reset never interleave.
 */
package org.brabelor.render.minecraft;

import com.mojang.blaze3d.platform.NativeImage;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public final class AtlasAnimation {

    private AtlasAnimation() {}

    /**
     * Per-sprite animation state: the fields down to sourceHauteur are set at registration, and
     * the last three change on ticks.
     */
    private static final class Anime {
        int atlasX;
        int atlasY;
        int largeur;
        int hauteur;
        /**
         * Position of each frame within the source sheet, in playback order; frameTime holds each
         * frame's duration in ticks, at least 1.
         */
        int[] frameIndex;
        int[] frameTime;
        /**
         * Frames per row of the source sheet, used to turn a frame index into a column and a row.
         */
        int frameRowSize;
        boolean interpole;
        int niveaux;
        /**
         * ABGR pixels of each mip level of the source sheet, with that level's width and height in
         * the two arrays below.
         */
        int[][] sourceABGR;
        int[] sourceLargeur;
        int[] sourceHauteur;

        /**
         * rang is the current slot in frameIndex, and sousTick counts the ticks already spent in
         * it.
         */
        int rang;
        int sousTick;

        /**
         * Frame last sent for a non-interpolated sprite; -1 means none, so the next tick always
         * sends one.
         */
        int dernierPousse = -1;
    }

    private static final List<Anime> ANIMES = new ArrayList<>();

    /**
     * Scratch buffer shared by all sprites, regrown by pousser and freed with its arena by reset.
     */
    private static Arena arene;
    private static MemorySegment tampon;

    private static int atlasId = AtlasBridge.BLOCK_ATLAS_ID;

    public static synchronized void reset(int atlas) {
        ANIMES.clear();
        atlasId = atlas;
        // Closing the arena invalidates tampon, so both are cleared and the next push allocates
        // afresh.
        if (arene != null) {
            arene.close();
            arene = null;
            tampon = null;
        }
    }

    public static synchronized boolean enregistrer(
            TextureAtlasSprite sprite,
            NativeImage[] mips,
            int niveauxAtlas,
            int atlasX,
            int atlasY) {

        SpriteContents contents = sprite.contents();
        // Any missing piece leaves the sprite unregistered and returns false, so the caller keeps
        // it static.
        if (contents == null || mips == null || mips.length == 0 || mips[0] == null)
                return false;
        if (!contents.isAnimated())
                return false;

        // Champs internes de l'animation lus par réflexion
        Object animated = champ(contents, "animatedTexture");
        if (animated == null)
                return false;

        Object framesObj = champ(animated, "frames");
        if (!(framesObj instanceof List<?> frames) || frames.isEmpty())
                return false;

        Object rowObj = champ(animated, "frameRowSize");
        if (!(rowObj instanceof Integer rowSize) || rowSize <= 0)
                return false;

        Object interpObj = champ(animated, "interpolateFrames");

        int[] index = new int[frames.size()];
        int[] temps = new int[frames.size()];
        for (int i = 0; i < frames.size(); i++) {
            Object info = frames.get(i);
            Object idx = champ(info, "index");
            Object tps = champ(info, "time");
            if (!(idx instanceof Integer vi) || !(tps instanceof Integer vt))
                    return false;
            index[i] = vi;
            // A duration of 0 or less is raised to 1, so tick never divides by zero and each frame
            // lasts at least one tick.
            temps[i] = Math.max(1, vt);
        }

        // The level count is capped by both the atlas and the images supplied: 5 atlas levels and
        // 3 images give 3, and 0 atlas levels still gives 1.
        int niveaux = Math.max(1, Math.min(niveauxAtlas, mips.length));
        int[][] pixels = new int[niveaux][];
        int[] larg = new int[niveaux];
        int[] haut = new int[niveaux];
        for (int m = 0; m < niveaux; m++) {
            if (mips[m] == null)
                    return false;
            try {
                pixels[m] = mips[m].getPixelsABGR();
            } catch (RuntimeException e) {
                return false;
            }
            if (pixels[m] == null)
                    return false;
            larg[m] = mips[m].getWidth();
            haut[m] = mips[m].getHeight();
        }

        Anime a = new Anime();
        a.atlasX = atlasX;
        a.atlasY = atlasY;
        a.largeur = contents.width();
        a.hauteur = contents.height();
        a.frameIndex = index;
        a.frameTime = temps;
        a.frameRowSize = rowSize;
        // Only a Boolean true enables blending; a missing or non-Boolean field means plain frame
        // switching.
        a.interpole = interpObj instanceof Boolean b && b;
        a.niveaux = niveaux;
        a.sourceABGR = pixels;
        a.sourceLargeur = larg;
        a.sourceHauteur = haut;

        ANIMES.add(a);
        return true;
    }

    public static synchronized int compte() {
        return ANIMES.size();
    }

    public static synchronized int compteInterpoles() {
        int n = 0;
        for (Anime a : ANIMES) {
            if (a.interpole)
                    n++;
        }
        return n;
    }

    public static synchronized void tick() {
        if (ANIMES.isEmpty())
                return;
        for (Anime a : ANIMES) {
            a.sousTick++;
            // Example: with frameTime {2,3}, rang 0 and sousTick 1, the increment reaches 2, so
            // sousTick resets to 0 and rang moves to 1, wrapping to 0 after the last frame.
            if (a.sousTick >= a.frameTime[a.rang]) {
                a.sousTick = 0;
                a.rang = (a.rang + 1) % a.frameIndex.length;
            }

            int image = a.frameIndex[a.rang];
            // Blended sprites are sent on every tick, mixing the current frame toward the next by
            // the share of its duration already spent, so 1 of 3 ticks gives about 0.33.
            if (a.interpole) {
                int suivante = a.frameIndex[(a.rang + 1) % a.frameIndex.length];
                pousser(a, image, suivante, (float) a.sousTick / a.frameTime[a.rang]);
                a.dernierPousse = -1;
            } else {
                // A static frame is resent only when the frame changes; dernierPousse is set only
                // on success, so a failed push is retried on the next tick.
                if (image == a.dernierPousse)
                        continue;
                if (pousser(a, image, image, 0f)) {
                    a.dernierPousse = image;
                }
            }
        }
    }

    private static boolean pousser(Anime a, int index, int suivant, float f) {
        f = Math.max(0f, Math.min(1f, f));

        // Nombre de niveaux de mip dont les deux images tiennent dans la source
        int niveaux = 0;
        long octets = 0;
        for (int m = 0; m < a.niveaux; m++) {
            int larg = a.largeur >> m;
            int haut = a.hauteur >> m;
            if (larg <= 0 || haut <= 0)
                    break;
            // A frame index gives column index % frameRowSize and row index / frameRowSize, times
            // the sprite size, halved m times; index 3 with 2 frames per row and a 16x16 sprite
            // gives (16,16), then (8,8) at level 1.
            int sx = index % a.frameRowSize * a.largeur >> m;
            int sy = index / a.frameRowSize * a.hauteur >> m;
            int nx = suivant % a.frameRowSize * a.largeur >> m;
            int ny = suivant / a.frameRowSize * a.hauteur >> m;
            if (sx + larg > a.sourceLargeur[m] || sy + haut > a.sourceHauteur[m]
                    || nx + larg > a.sourceLargeur[m] || ny + haut > a.sourceHauteur[m])
                    break;
            niveaux = m + 1;
            // Levels are packed back to back in the buffer, larg*haut*4 bytes each.
            octets += (long) larg * haut * 4L;
        }
        if (niveaux == 0)
                return false;

        // The buffer is replaced only when too small, and never with fewer than 16384 bytes;
        // closing the old arena frees the old buffer.
        if (tampon == null || tampon.byteSize() < octets) {
            if (arene != null)
                    arene.close();
            arene = Arena.ofShared();
            tampon = arene.allocate(Math.max(octets, 16384), 4);
        }

        long dstNiveau = 0;
        for (int m = 0; m < niveaux; m++) {
            int larg = a.largeur >> m;
            int haut = a.hauteur >> m;
            int sx = index % a.frameRowSize * a.largeur >> m;
            int sy = index / a.frameRowSize * a.hauteur >> m;
            int nx = suivant % a.frameRowSize * a.largeur >> m;
            int ny = suivant / a.frameRowSize * a.hauteur >> m;
            int[] src = a.sourceABGR[m];
            int pas = a.sourceLargeur[m];

            for (int ligne = 0; ligne < haut; ligne++) {
                int srcBase = (sy + ligne) * pas + sx;
                int nxtBase = (ny + ligne) * pas + nx;
                long dstBase = dstNiveau + (long) ligne * larg * 4L;
                for (int col = 0; col < larg; col++) {
                    int abgr = src[srcBase + col];
                    int abgrB = src[nxtBase + col];
                    long o = dstBase + col * 4L;
                    // Byte k of the output pixel comes from bits k*8 to k*8+7 of the packed
                    // values, lowest byte first; channel 10 moving toward 30 at f 0.25 gives 15,
                    // and with both frames equal and f at 0 the source is copied unchanged.
                    for (int k = 0; k < 4; k++) {
                        int ca = (abgr >> (k * 8)) & 0xFF;
                        int cb = (abgrB >> (k * 8)) & 0xFF;
                        tampon.set(ValueLayout.JAVA_BYTE, o + k,
                                (byte) Math.round(ca + (cb - ca) * f));
                    }
                }
            }
            dstNiveau += (long) larg * haut * 4L;
        }

        // The region is placed at the sprite's atlas origin with its level-0 size, and niveaux
        // tells how many packed levels follow in tampon.
        RenderHook.pushTextureRegion(atlasId, a.atlasX, a.atlasY, a.largeur, a.hauteur, niveaux, tampon);
        return true;
    }

    private static Object champ(Object cible, String nom) {
        try {
            // getDeclaredField searches only the object's own runtime class; any failure,
            // including a null target, yields null, which callers treat as not animatable.
            Field f = cible.getClass().getDeclaredField(nom);
            f.setAccessible(true);
            return f.get(cible);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
