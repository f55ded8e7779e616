// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanInstance du jeu : prépare la description de
// l'application (un vrai VkApplicationInfo de LWJGL) et ses extensions d'instance. Sans pilote, aucune
// instance n'est créée.
package com.mojang.blaze3d.vulkan;

import java.util.LinkedHashSet;
import java.util.Set;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkApplicationInfo;
import org.lwjgl.vulkan.VkInstance;

public final class VulkanInstance {
    private final Set<String> enabledExtensions = new LinkedHashSet<>();
    private final int apiVersion;

    public VulkanInstance(int apiVersion, boolean validation, boolean debug) {
        enabledExtensions.add("VK_KHR_surface");
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkApplicationInfo application = VkApplicationInfo.calloc(stack).sType$Default()
                    .apiVersion(apiVersion);
            this.apiVersion = application.apiVersion();
        }
        System.out.println("[Jeu] Instance Vulkan préparée : API " + VK10.VK_VERSION_MAJOR(this.apiVersion) + "."
                + VK10.VK_VERSION_MINOR(this.apiVersion) + ", extensions " + enabledExtensions + ".");
    }

    public int apiVersion() { return apiVersion; }

    public VkInstance vkInstance() { return null; }
}
