// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanCommandEncoder du jeu. Sans carte graphique,
// il n'existe aucun VkCommandBuffer : l'allocation rend null. Sur une carte réelle, un tampon transitoire
// est alloué et commencé ; execute le termine, le soumet à la file, attend et le libère.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.systems.CommandEncoderBackend;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkCommandBufferAllocateInfo;
import org.lwjgl.vulkan.VkCommandBufferBeginInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkSubmitInfo;

public final class VulkanCommandEncoder implements CommandEncoderBackend {
    private final VulkanDevice device;

    VulkanCommandEncoder(VulkanDevice device) { this.device = device; }

    public VkCommandBuffer allocateTransientCommandBuffer(boolean unUsage) {
        VkDevice d = device.vkDevice();
        if (d == null) return null;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer p = stack.mallocPointer(1);
            VulkanDevice.verifier(VK10.vkAllocateCommandBuffers(d, VkCommandBufferAllocateInfo.calloc(stack).sType$Default()
                    .commandPool(device.commandPool()).level(VK10.VK_COMMAND_BUFFER_LEVEL_PRIMARY).commandBufferCount(1), p),
                    "vkAllocateCommandBuffers");
            VkCommandBuffer tampon = new VkCommandBuffer(p.get(0), d);
            VulkanDevice.verifier(VK10.vkBeginCommandBuffer(tampon, VkCommandBufferBeginInfo.calloc(stack).sType$Default()
                    .flags(unUsage ? VK10.VK_COMMAND_BUFFER_USAGE_ONE_TIME_SUBMIT_BIT : 0)), "vkBeginCommandBuffer");
            return tampon;
        }
    }

    public void execute(VkCommandBuffer tampon) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VulkanDevice.verifier(VK10.vkEndCommandBuffer(tampon), "vkEndCommandBuffer");
            VulkanDevice.verifier(VK10.vkQueueSubmit(device.graphicsQueue().vkQueue(),
                    VkSubmitInfo.calloc(stack).sType$Default().pCommandBuffers(stack.pointers(tampon)), VK10.VK_NULL_HANDLE),
                    "vkQueueSubmit");
            // Waiting for the queue to go idle lets the next line free the buffer, since Vulkan
            // forbids freeing a command buffer whose submitted work is still pending.
            VulkanDevice.verifier(VK10.vkQueueWaitIdle(device.graphicsQueue().vkQueue()), "vkQueueWaitIdle");
            VK10.vkFreeCommandBuffers(tampon.getDevice(), device.commandPool(), tampon);
        }
    }
}
