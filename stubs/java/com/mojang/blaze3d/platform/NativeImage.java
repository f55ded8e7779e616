// Remplaçant (stubs/) de com.mojang.blaze3d.platform.NativeImage du jeu : une image RGBA en mémoire,
// pixels rangés en ABGR (R dans l'octet bas), lue depuis un PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int largeur;
    private final int hauteur;
    private int[] pixels;

    public NativeImage(int largeur, int hauteur) {
        this.largeur = largeur;
        this.hauteur = hauteur;
        this.pixels = new int[largeur * hauteur];
    }

    public static NativeImage read(InputStream flux) throws IOException {
        BufferedImage lue = ImageIO.read(flux);
        if (lue == null) throw new IOException("image illisible");
        NativeImage image = new NativeImage(lue.getWidth(), lue.getHeight());
        for (int y = 0; y < image.hauteur; y++) {
            for (int x = 0; x < image.largeur; x++) {
                int argb = lue.getRGB(x, y);
                image.setPixelABGR(x, y, (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16);
            }
        }
        return image;
    }

    public int getWidth() { return largeur; }

    public int getHeight() { return hauteur; }

    /**
     * Coordinates are not checked here, so an x past the width writes into the next row, whereas
     * the game's NativeImage throws IllegalArgumentException for out-of-bounds pixels.
     */
    public void setPixelABGR(int x, int y, int abgr) { pixels()[y * largeur + x] = abgr; }

    public int[] getPixelsABGR() { return pixels().clone(); }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("image déjà libérée");
        return pixels;
    }

    /**
     * Only drops the Java array, whereas the game's NativeImage frees native memory on close.
     */
    @Override public void close() { pixels = null; }
}
