// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanGpuTextureView du jeu : une vue et son VkImageView.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class VulkanGpuTextureView extends GpuTextureView {
    private final long vue;

    public VulkanGpuTextureView(GpuTexture texture, long vue) {
        super(texture);
        this.vue = vue;
    }

    public long vkImageView() { return vue; }
}
