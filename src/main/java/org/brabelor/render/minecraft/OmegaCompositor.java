package org.brabelor.render.minecraft;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vulkan.VulkanCommandEncoder;
import com.mojang.blaze3d.vulkan.VulkanConst;
import com.mojang.blaze3d.vulkan.VulkanGpuTexture;
import com.mojang.blaze3d.vulkan.VulkanGpuTextureView;

import java.lang.foreign.MemorySegment;

import net.minecraft.client.Minecraft;

import org.lwjgl.vulkan.VkCommandBuffer;
import org.brabelor.render.config.OmegaConfigManager;
import org.brabelor.render.minecraft.mixin.CommandEncoderAccessor;

/**
 * Colle la sortie d'Ω sur la cible principale de Minecraft — ce qui la rend VISIBLE à l'écran.
 *
 * <p>La composition passe par une command buffer transitoire empruntée à l'encodeur Vulkan de Minecraft.
 * Par défaut, elle se fait avec la profondeur de Minecraft ; {@code OMEGA_COMPOSITE_BLIT} la ramène à
 * une simple copie de couleur. Un échec est journalisé, jamais propagé.</p>
 */
public final class OmegaCompositor {

    private static boolean loggedTargetInfo = false;
    private static boolean compositingAnnounced = false;

    private OmegaCompositor() {}

    /**
     * Compose Ω sur la cible de Minecraft. Ne fait rien si Ω est désactivé, ne remplace pas le terrain
     * ou ne partage pas le device de Minecraft.
     */
    public static void compose() {
        final boolean wanted = OmegaConfigManager.get().enabled
            && OmegaConfigManager.get().replaceMinecraftTerrain
            && RenderHook.isSharingMinecraftDevice();
        if (wanted != compositingAnnounced) {
            compositingAnnounced = wanted;
            RenderHook.setCompositing(wanted);
        }
        if (!wanted) return;
        try {
            final Minecraft client = Minecraft.getInstance();
            if (client == null || client.gameRenderer == null) return;
            final RenderTarget target = client.gameRenderer.mainRenderTarget();
            if (target == null) return;

            final GpuTexture color = target.getColorTexture();
            if (!(color instanceof VulkanGpuTexture)) return;
            final GpuTextureView colorView = target.getColorTextureView();
            final GpuTextureView depthView = target.getDepthTextureView();
            if (!(colorView instanceof VulkanGpuTextureView vkColorView)) return;
            final VulkanGpuTextureView vkDepthView =
                depthView instanceof VulkanGpuTextureView v ? v : null;

            if (!loggedTargetInfo) {
                loggedTargetInfo = true;
                System.out.println("[OMEGA] Cible de Minecraft : " + color.getWidth(0) + "x" + color.getHeight(0)
                    + ", usage 0x" + Integer.toHexString(color.usage()));
            }

            // Command buffer transitoire empruntée à l'encodeur Vulkan de Minecraft, exécutée par lui ensuite.
            final Object backend = ((CommandEncoderAccessor) RenderSystem.getDevice().createCommandEncoder()).omega$backend();
            if (!(backend instanceof VulkanCommandEncoder encoder)) return;
            final VkCommandBuffer borrowed = encoder.allocateTransientCommandBuffer(true);
            if (borrowed == null) return;

            final int colorFormat = VulkanConst.toVk(color.getFormat());
            final int depthFormat = vkDepthView != null && target.getDepthTexture() != null
                ? VulkanConst.toVk(target.getDepthTexture().getFormat()) : 0;

            // Composition avec profondeur par défaut ; OMEGA_COMPOSITE_BLIT retombe sur la copie de couleur.
            final boolean tryDepth = System.getenv("OMEGA_COMPOSITE_BLIT") == null;
            final int rc = tryDepth
                ? RenderHook.compositeDepth(
                    MemorySegment.ofAddress(borrowed.address()),
                    MemorySegment.ofAddress(vkColorView.vkImageView()), colorFormat,
                    vkDepthView != null ? MemorySegment.ofAddress(vkDepthView.vkImageView()) : MemorySegment.NULL,
                    depthFormat, color.getWidth(0), color.getHeight(0))
                : RenderHook.compositeBlit(
                    MemorySegment.ofAddress(borrowed.address()),
                    MemorySegment.ofAddress(((VulkanGpuTexture) color).vkImage()),
                    color.getWidth(0), color.getHeight(0));

            encoder.execute(borrowed);

            // Les codes 0 et -2 ne sont pas signalés.
            if (rc != 0 && rc != -2) {
                System.err.println("[OMEGA] Composition refusée (code " + rc + ").");
            }
        } catch (final Throwable e) {
            System.err.println("[OMEGA] Composition impossible : " + e);
        }
    }

}
