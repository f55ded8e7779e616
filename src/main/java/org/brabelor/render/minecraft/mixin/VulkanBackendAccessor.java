package org.brabelor.render.minecraft.mixin;

import com.mojang.blaze3d.vulkan.VulkanBackend;
import com.mojang.blaze3d.vulkan.init.VulkanFeature;

import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Permet de remplacer l'ensemble des features de device exigées par le backend Vulkan. */
@Mixin(value = VulkanBackend.class, remap = false)
public interface VulkanBackendAccessor {
    @Mutable
    @Accessor("REQUIRED_DEVICE_FEATURES")
    static void omega$setRequiredDeviceFeatures(final Set<VulkanFeature> features) {
        throw new AssertionError("Remplacé par Mixin");
    }
}
