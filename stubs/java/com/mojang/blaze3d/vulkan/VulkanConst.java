// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanConst du jeu : formats de texture en VkFormat.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.textures.TextureFormat;

import org.lwjgl.vulkan.VK10;

public final class VulkanConst {
    private VulkanConst() {}

    public static int toVk(TextureFormat format) {
        return format == TextureFormat.DEPTH32 ? VK10.VK_FORMAT_D32_SFLOAT : VK10.VK_FORMAT_R8G8B8A8_UNORM;
    }
}
