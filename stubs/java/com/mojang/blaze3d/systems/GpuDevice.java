// Remplaçant (stubs/) de com.mojang.blaze3d.systems.GpuDevice du jeu : son back-end reste privé.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public class GpuDevice {
    private final GpuDeviceBackend backend;

    public GpuDevice(GpuDeviceBackend backend) { this.backend = backend; }

    public CommandEncoder createCommandEncoder() { return new CommandEncoder(backend.createCommandEncoder()); }

    public GpuTexture createTexture(TextureFormat format, int largeur, int hauteur) {
        return backend.createTexture(format, largeur, hauteur);
    }

    public GpuTextureView createTextureView(GpuTexture texture) { return backend.createTextureView(texture); }
}
