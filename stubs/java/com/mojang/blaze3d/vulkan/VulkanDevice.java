// Remplaçant (stubs/) de com.mojang.blaze3d.vulkan.VulkanDevice du jeu : le back-end Vulkan du
// périphérique. Sans carte graphique, ses poignées Vulkan restent nulles et ses textures n'ont pas
// d'image ; sur une carte réelle, il tient l'instance, le périphérique, la file, un pool de commandes,
// et crée ses textures et leurs vues par Vulkan.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.systems.CommandEncoderBackend;
import com.mojang.blaze3d.systems.GpuDeviceBackend;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.LongBuffer;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandPoolCreateInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkImageCreateInfo;
import org.lwjgl.vulkan.VkImageViewCreateInfo;

/**
 * The images created here get no device memory, since nothing allocates or binds any, while Vulkan
 * needs memory bound to an image before it is used, as the game's backend does.
 */
public final class VulkanDevice implements GpuDeviceBackend {
    private final VulkanInstance instance;
    private final VkDevice device;
    private final VulkanQueue file;
    private long pool;

    public VulkanDevice(VulkanInstance instance, VkDevice device, VulkanQueue file) {
        this.instance = instance;
        this.device = device;
        this.file = file;
    }

    public VulkanInstance instance() { return instance; }

    public VkDevice vkDevice() { return device; }

    public VulkanQueue graphicsQueue() { return file; }

    @Override public CommandEncoderBackend createCommandEncoder() { return new VulkanCommandEncoder(this); }

    @Override public GpuTexture createTexture(TextureFormat format, int largeur, int hauteur) {
        if (device == null) return new GpuTexture(format, largeur, hauteur);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            boolean profondeur = format == TextureFormat.DEPTH32;
            VkImageCreateInfo info = VkImageCreateInfo.calloc(stack).sType$Default().imageType(VK10.VK_IMAGE_TYPE_2D)
                    .format(VulkanConst.toVk(format)).mipLevels(1).arrayLayers(1).samples(VK10.VK_SAMPLE_COUNT_1_BIT)
                    .usage(profondeur ? VK10.VK_IMAGE_USAGE_DEPTH_STENCIL_ATTACHMENT_BIT | VK10.VK_IMAGE_USAGE_SAMPLED_BIT
                            : VK10.VK_IMAGE_USAGE_COLOR_ATTACHMENT_BIT | VK10.VK_IMAGE_USAGE_TRANSFER_DST_BIT);
            info.extent().set(largeur, hauteur, 1);
            LongBuffer image = stack.mallocLong(1);
            verifier(VK10.vkCreateImage(device, info, null, image), "vkCreateImage");
            return new VulkanGpuTexture(format, largeur, hauteur, image.get(0));
        }
    }

    @Override public GpuTextureView createTextureView(GpuTexture texture) {
        if (!(texture instanceof VulkanGpuTexture vk)) return new GpuTextureView(texture);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkImageViewCreateInfo info = VkImageViewCreateInfo.calloc(stack).sType$Default().image(vk.vkImage())
                    .viewType(VK10.VK_IMAGE_VIEW_TYPE_2D).format(VulkanConst.toVk(texture.getFormat()));
            info.subresourceRange().aspectMask(texture.getFormat() == TextureFormat.DEPTH32
                    ? VK10.VK_IMAGE_ASPECT_DEPTH_BIT : VK10.VK_IMAGE_ASPECT_COLOR_BIT).levelCount(1).layerCount(1);
            LongBuffer vue = stack.mallocLong(1);
            verifier(VK10.vkCreateImageView(device, info, null, vue), "vkCreateImageView");
            return new VulkanGpuTextureView(texture, vue.get(0));
        }
    }

    /** Le pool des tampons de commandes transitoires, créé au premier besoin. */
    long commandPool() {
        if (pool == 0) {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                LongBuffer p = stack.mallocLong(1);
                verifier(VK10.vkCreateCommandPool(device, VkCommandPoolCreateInfo.calloc(stack).sType$Default()
                        .flags(VK10.VK_COMMAND_POOL_CREATE_TRANSIENT_BIT).queueFamilyIndex(file.queueFamilyIndex()), null, p),
                        "vkCreateCommandPool");
                pool = p.get(0);
            }
        }
        return pool;
    }

    static void verifier(int code, String appel) {
        if (code != VK10.VK_SUCCESS) throw new IllegalStateException(appel + " a échoué (code " + code + ")");
    }
}
