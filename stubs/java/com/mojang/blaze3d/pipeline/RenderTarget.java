// Remplaçant (stubs/) de com.mojang.blaze3d.pipeline.RenderTarget du jeu : couleur et profondeur.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public final class RenderTarget {
    private final GpuTexture couleur;
    private final GpuTexture profondeur;

    public RenderTarget(int largeur, int hauteur) {
        couleur = new GpuTexture(TextureFormat.RGBA8, largeur, hauteur);
        profondeur = new GpuTexture(TextureFormat.DEPTH32, largeur, hauteur);
    }

    public GpuTexture getColorTexture() { return couleur; }

    public GpuTextureView getColorTextureView() { return new GpuTextureView(couleur); }

    public GpuTexture getDepthTexture() { return profondeur; }

    public GpuTextureView getDepthTextureView() { return new GpuTextureView(profondeur); }
}
