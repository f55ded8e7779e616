// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanQueue du jeu : une file et sa famille.
package com.mojang.blaze3d.vulkan;

import org.lwjgl.vulkan.VkQueue;

public record VulkanQueue(VkQueue vkQueue, int queueFamilyIndex) {}
