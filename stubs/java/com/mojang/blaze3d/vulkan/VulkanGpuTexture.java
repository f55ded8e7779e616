// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanGpuTexture du jeu : une texture et son VkImage.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

public class VulkanGpuTexture extends GpuTexture {
    private final long image;

    public VulkanGpuTexture(TextureFormat format, int largeur, int hauteur, long image) {
        super(format, largeur, hauteur);
        this.image = image;
    }

    public long vkImage() { return image; }
}
