// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanBackend du jeu : les fonctionnalités exigées du
// périphérique et sa création. Sans carte graphique, la création rend compte de la demande et aucun
// VkDevice n'existe.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.vulkan.init.VulkanFeature;
import com.mojang.blaze3d.vulkan.init.VulkanPNextStruct;

import java.util.Collection;
import java.util.Set;

import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkPhysicalDeviceFeatures;
import org.lwjgl.vulkan.VkPhysicalDeviceVulkan12Features;

public final class VulkanBackend {
    public static final VulkanPNextStruct VK10_FEATURES_STRUCT = new VulkanPNextStruct(0, VkPhysicalDeviceFeatures.SIZEOF);
    public static final VulkanPNextStruct VK12_FEATURES_STRUCT = new VulkanPNextStruct(51, VkPhysicalDeviceVulkan12Features.SIZEOF);
    public static final Set<VulkanFeature> REQUIRED_DEVICE_FEATURES = Set.of(
            new VulkanFeature(VK10_FEATURES_STRUCT, "samplerAnisotropy", VkPhysicalDeviceFeatures.SAMPLERANISOTROPY),
            new VulkanFeature(VK12_FEATURES_STRUCT, "timelineSemaphore", VkPhysicalDeviceVulkan12Features.TIMELINESEMAPHORE));

    public VkDevice createDevice(Collection<String> extensions, VulkanPhysicalDevice physical) {
        System.out.println("[Jeu] Périphérique Vulkan demandé sur « " + physical.deviceName() + " » : extensions "
                + extensions + ", " + REQUIRED_DEVICE_FEATURES.size() + " fonctionnalité(s) exigée(s), "
                + physical.getMissingExtensions(extensions).size() + " extension(s) absente(s) de la carte.");
        return null;
    }
}
