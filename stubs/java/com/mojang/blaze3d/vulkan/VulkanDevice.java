// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanDevice du jeu : le back-end Vulkan du
// périphérique. Sans carte graphique, ses poignées Vulkan restent nulles.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.systems.CommandEncoderBackend;
import com.mojang.blaze3d.systems.GpuDeviceBackend;

import org.lwjgl.vulkan.VkDevice;

public final class VulkanDevice implements GpuDeviceBackend {
    private final VulkanInstance instance;
    private final VkDevice device;
    private final VulkanQueue file;

    public VulkanDevice(VulkanInstance instance, VkDevice device, VulkanQueue file) {
        this.instance = instance;
        this.device = device;
        this.file = file;
    }

    public VulkanInstance instance() { return instance; }

    public VkDevice vkDevice() { return device; }

    public VulkanQueue graphicsQueue() { return file; }

    @Override public CommandEncoderBackend createCommandEncoder() { return new VulkanCommandEncoder(); }
}
