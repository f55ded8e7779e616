// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.init.VulkanPNextStruct du jeu : une structure de
// fonctionnalités chaînée par pNext (son sType et sa taille).
package com.mojang.blaze3d.vulkan.init;

public record VulkanPNextStruct(int sType, int size) {}
