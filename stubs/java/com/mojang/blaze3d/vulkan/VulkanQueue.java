// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanQueue du jeu : une file et sa famille.
package com.mojang.blaze3d.vulkan;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkQueue;

public record VulkanQueue(VkQueue vkQueue, int queueFamilyIndex) {
    /** La file 0 de la famille 0 du périphérique ; sans périphérique, aucune file. */
    public static VulkanQueue premiere(VkDevice device) {
        if (device == null) return new VulkanQueue(null, 0);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer file = stack.mallocPointer(1);
            VK10.vkGetDeviceQueue(device, 0, 0, file);
            return new VulkanQueue(new VkQueue(file.get(0), device), 0);
        }
    }
}
