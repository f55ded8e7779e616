// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.init.VulkanFeature du jeu : une fonctionnalité de
// périphérique, par sa structure, son nom et son décalage dans la structure.
package com.mojang.blaze3d.vulkan.init;

public record VulkanFeature(VulkanPNextStruct struct, String name, int offset) {}
