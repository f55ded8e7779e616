// Remplaçant (stubs/) de com.mojang.blaze3d.systems.GpuDeviceBackend du jeu.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public interface GpuDeviceBackend {
    CommandEncoderBackend createCommandEncoder();

    GpuTexture createTexture(TextureFormat format, int largeur, int hauteur);

    GpuTextureView createTextureView(GpuTexture texture);
}
