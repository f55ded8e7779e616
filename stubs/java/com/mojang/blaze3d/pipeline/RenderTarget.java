// Remplaçant (stubs/) de com.mojang.blaze3d.pipeline.RenderTarget du jeu : couleur et profondeur, et
// leurs vues, créées par le périphérique courant.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public final class RenderTarget {
    private final GpuTexture couleur;
    private final GpuTexture profondeur;
    private final GpuTextureView vueCouleur;
    private final GpuTextureView vueProfondeur;

    public RenderTarget(int largeur, int hauteur) {
        GpuDevice device = RenderSystem.getDevice();
        couleur = device.createTexture(TextureFormat.RGBA8, largeur, hauteur);
        // Depth is always created here, while the game's RenderTarget makes a depth texture only
        // when asked for one and otherwise gives null from getDepthTexture.
        profondeur = device.createTexture(TextureFormat.DEPTH32, largeur, hauteur);
        vueCouleur = device.createTextureView(couleur);
        vueProfondeur = device.createTextureView(profondeur);
    }

    public GpuTexture getColorTexture() { return couleur; }

    public GpuTextureView getColorTextureView() { return vueCouleur; }

    public GpuTexture getDepthTexture() { return profondeur; }

    public GpuTextureView getDepthTextureView() { return vueProfondeur; }
}
