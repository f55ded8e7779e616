// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanInstance du jeu : prépare la description de
// l'application (un vrai VkApplicationInfo de LWJGL) et ses extensions d'instance. Sans pilote, aucune
// instance n'est créée ; quand le lanceur a pointé LWJGL sur la carte à ray tracing de remplacement
// (OMEGA_STANDIN_RAY_TRACING=1), un vrai VkInstance l'est, par la bibliothèque Vulkan de cette carte.
package com.mojang.blaze3d.vulkan;

import java.util.LinkedHashSet;
import java.util.Set;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkApplicationInfo;
import org.lwjgl.vulkan.VkInstance;
import org.lwjgl.vulkan.VkInstanceCreateInfo;

public final class VulkanInstance {
    private final Set<String> enabledExtensions = new LinkedHashSet<>();
    private VkInstance instance;

    public VulkanInstance(int apiVersion, boolean validation, boolean debug) {
        enabledExtensions.add("VK_KHR_surface");
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkApplicationInfo application = VkApplicationInfo.calloc(stack).sType$Default()
                    .apiVersion(apiVersion);
            // Version lue à la main : VK10 chargerait le chargeur Vulkan, qui peut manquer.
            int version = application.apiVersion();
            System.out.println("[Jeu] Instance Vulkan préparée : API " + (version >>> 22 & 0x7F) + "."
                    + (version >>> 12 & 0x3FF) + ", extensions " + enabledExtensions + ".");
            if (System.getProperty("org.lwjgl.vulkan.libname") != null) {
                PointerBuffer noms = stack.mallocPointer(enabledExtensions.size());
                enabledExtensions.forEach(e -> noms.put(stack.UTF8(e)));
                VkInstanceCreateInfo info = VkInstanceCreateInfo.calloc(stack).sType$Default()
                        .pApplicationInfo(application).ppEnabledExtensionNames(noms.flip());
                PointerBuffer poignee = stack.mallocPointer(1);
                VulkanDevice.verifier(VK10.vkCreateInstance(info, null, poignee), "vkCreateInstance");
                instance = new VkInstance(poignee.get(0), info);
            }
        }
    }

    /** Null sans pilote. */
    public VkInstance vkInstance() { return instance; }
}
