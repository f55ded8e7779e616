// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanBackend du jeu : les fonctionnalités exigées du
// périphérique et sa création. Sans carte graphique, la création rend compte de la demande et aucun
// VkDevice n'existe ; sur une carte réelle, le VkDevice est créé avec ces extensions et ces
// fonctionnalités, chaînées en pNext.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.vulkan.init.VulkanFeature;
import com.mojang.blaze3d.vulkan.init.VulkanPNextStruct;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VK11;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkDeviceCreateInfo;
import org.lwjgl.vulkan.VkDeviceQueueCreateInfo;
import org.lwjgl.vulkan.VkPhysicalDevice;
import org.lwjgl.vulkan.VkPhysicalDeviceFeatures;
import org.lwjgl.vulkan.VkPhysicalDeviceFeatures2;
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
        VkPhysicalDevice carte = physical.vkPhysicalDevice();
        if (carte == null) return null;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Une structure par VulkanPNextStruct dans la chaîne pNext ; les fonctionnalités de base passent
            // par VkPhysicalDeviceFeatures2.
            Map<VulkanPNextStruct, Long> structures = new HashMap<>();
            long chaine = MemoryUtil.NULL;
            for (VulkanFeature f : REQUIRED_DEVICE_FEATURES) {
                boolean base = f.struct().equals(VK10_FEATURES_STRUCT);
                Long adresse = structures.get(f.struct());
                if (adresse == null) {
                    adresse = stack.ncalloc(8, base ? VkPhysicalDeviceFeatures2.SIZEOF : f.struct().size(), 1);
                    MemoryUtil.memPutInt(adresse, base ? VK11.VK_STRUCTURE_TYPE_PHYSICAL_DEVICE_FEATURES_2 : f.struct().sType());
                    MemoryUtil.memPutAddress(adresse + 8, chaine);
                    chaine = adresse;
                    structures.put(f.struct(), adresse);
                }
                MemoryUtil.memPutInt(adresse + (base ? VkPhysicalDeviceFeatures2.FEATURES : 0) + f.offset(), VK10.VK_TRUE);
            }
            VkDeviceQueueCreateInfo.Buffer file = VkDeviceQueueCreateInfo.calloc(1, stack).sType$Default()
                    .queueFamilyIndex(0).pQueuePriorities(stack.floats(1f));
            PointerBuffer noms = stack.mallocPointer(extensions.size());
            extensions.forEach(e -> noms.put(stack.UTF8(e)));
            VkDeviceCreateInfo info = VkDeviceCreateInfo.calloc(stack).sType$Default().pNext(chaine)
                    .pQueueCreateInfos(file).ppEnabledExtensionNames(noms.flip());
            PointerBuffer poignee = stack.mallocPointer(1);
            VulkanDevice.verifier(VK10.vkCreateDevice(carte, info, null, poignee), "vkCreateDevice");
            return new VkDevice(poignee.get(0), carte, info);
        }
    }
}
