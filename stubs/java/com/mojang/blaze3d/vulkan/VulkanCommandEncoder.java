// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanCommandEncoder du jeu. Sans carte graphique,
// il n'existe aucun VkCommandBuffer : l'allocation rend null.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.systems.CommandEncoderBackend;

import org.lwjgl.vulkan.VkCommandBuffer;

public final class VulkanCommandEncoder implements CommandEncoderBackend {
    public VkCommandBuffer allocateTransientCommandBuffer(boolean unUsage) { return null; }

    public void execute(VkCommandBuffer tampon) {}
}
