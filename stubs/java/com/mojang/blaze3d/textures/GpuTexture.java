// Remplaçant (stubs/) de com.mojang.blaze3d.textures.GpuTexture du jeu : une texture et sa taille.
package com.mojang.blaze3d.textures;

public class GpuTexture {
    private final TextureFormat format;
    private final int largeur;
    private final int hauteur;

    public GpuTexture(TextureFormat format, int largeur, int hauteur) {
        this.format = format;
        this.largeur = largeur;
        this.hauteur = hauteur;
    }

    public TextureFormat getFormat() { return format; }

    public int getWidth(int mip) { return Math.max(1, largeur >> mip); }

    public int getHeight(int mip) { return Math.max(1, hauteur >> mip); }

    /**
     * Fixed flags for every texture in this stub, whereas the game's GpuTexture returns the usage
     * it was created with.
     */
    public int usage() { return 0x1F; }
}
