// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanInstance du jeu : prépare la description de
// l'application (un vrai VkApplicationInfo de LWJGL) et ses extensions d'instance. Sans pilote, aucune
// instance n'est créée.
package com.mojang.blaze3d.vulkan;

import java.util.LinkedHashSet;
import java.util.Set;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VkApplicationInfo;
import org.lwjgl.vulkan.VkInstance;

public final class VulkanInstance {
    private final Set<String> enabledExtensions = new LinkedHashSet<>();

    public VulkanInstance(int apiVersion, boolean validation, boolean debug) {
        enabledExtensions.add("VK_KHR_surface");
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkApplicationInfo application = VkApplicationInfo.calloc(stack).sType$Default()
                    .apiVersion(apiVersion);
            // Version lue à la main : VK10 chargerait le chargeur Vulkan, qui peut manquer.
            int version = application.apiVersion();
            System.out.println("[Jeu] Instance Vulkan préparée : API " + (version >>> 22 & 0x7F) + "."
                    + (version >>> 12 & 0x3FF) + ", extensions " + enabledExtensions + ".");
        }
    }

    public VkInstance vkInstance() { return null; }
}
