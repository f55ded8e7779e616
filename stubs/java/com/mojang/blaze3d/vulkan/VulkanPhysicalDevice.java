// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanPhysicalDevice du jeu : une carte nommée et
// ses extensions de périphérique ; lue par Vulkan quand une instance réelle existe.
package com.mojang.blaze3d.vulkan;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkExtensionProperties;
import org.lwjgl.vulkan.VkInstance;
import org.lwjgl.vulkan.VkPhysicalDevice;
import org.lwjgl.vulkan.VkPhysicalDeviceProperties;

public final class VulkanPhysicalDevice {
    private final String nom;
    private final Set<String> extensions;
    private final VkPhysicalDevice carte;

    public VulkanPhysicalDevice(String nom, Set<String> extensions) {
        this(nom, extensions, null);
    }

    private VulkanPhysicalDevice(String nom, Set<String> extensions, VkPhysicalDevice carte) {
        this.nom = nom;
        this.extensions = extensions;
        this.carte = carte;
    }

    /** La première carte de l'instance, son nom et ses extensions tels que Vulkan les donne. */
    public static VulkanPhysicalDevice premiere(VkInstance instance) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer nombre = stack.ints(1);
            PointerBuffer poignee = stack.mallocPointer(1);
            VulkanDevice.verifier(VK10.vkEnumeratePhysicalDevices(instance, nombre, poignee), "vkEnumeratePhysicalDevices");
            VkPhysicalDevice carte = new VkPhysicalDevice(poignee.get(0), instance);
            VkPhysicalDeviceProperties proprietes = VkPhysicalDeviceProperties.calloc(stack);
            VK10.vkGetPhysicalDeviceProperties(carte, proprietes);
            // This call passes no array, so it only sets nombre to the card's extension count,
            // which sizes lues before the second call fills it.
            VK10.vkEnumerateDeviceExtensionProperties(carte, (ByteBuffer) null, nombre, null);
            VkExtensionProperties.Buffer lues = VkExtensionProperties.malloc(nombre.get(0), stack);
            VulkanDevice.verifier(VK10.vkEnumerateDeviceExtensionProperties(carte, (ByteBuffer) null, nombre, lues),
                    "vkEnumerateDeviceExtensionProperties");
            Set<String> noms = new LinkedHashSet<>();
            lues.forEach(e -> noms.add(e.extensionNameString()));
            return new VulkanPhysicalDevice(proprietes.deviceNameString(), noms, carte);
        }
    }

    public String deviceName() { return nom; }

    public boolean hasDeviceExtension(String extension) { return extensions.contains(extension); }

    public Set<String> getMissingExtensions(Collection<String> voulues) {
        Set<String> manquantes = new LinkedHashSet<>(voulues);
        manquantes.removeAll(extensions);
        return manquantes;
    }

    /** Null quand aucune carte réelle n'est derrière ce remplaçant. */
    public VkPhysicalDevice vkPhysicalDevice() { return carte; }
}
