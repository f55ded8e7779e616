// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanPhysicalDevice du jeu : une carte nommée et
// ses extensions de périphérique.
package com.mojang.blaze3d.vulkan;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.lwjgl.vulkan.VkPhysicalDevice;

public final class VulkanPhysicalDevice {
    private final String nom;
    private final Set<String> extensions;

    public VulkanPhysicalDevice(String nom, Set<String> extensions) {
        this.nom = nom;
        this.extensions = extensions;
    }

    public String deviceName() { return nom; }

    public boolean hasDeviceExtension(String extension) { return extensions.contains(extension); }

    public Set<String> getMissingExtensions(Collection<String> voulues) {
        Set<String> manquantes = new LinkedHashSet<>(voulues);
        manquantes.removeAll(extensions);
        return manquantes;
    }

    /** Aucune carte réelle derrière ce remplaçant. */
    public VkPhysicalDevice vkPhysicalDevice() { return null; }
}
