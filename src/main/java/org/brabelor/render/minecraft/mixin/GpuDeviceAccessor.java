/*
 * Mixin interface that exposes the backend field of Minecraft's GpuDevice, reached by casting a
 * GpuDevice to this interface.
 */
package org.brabelor.render.minecraft.mixin;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.GpuDeviceBackend;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accesseur du backend d'un {@link GpuDevice} de Minecraft. */
@Mixin(value = GpuDevice.class, remap = false)
public interface GpuDeviceAccessor {
    /**
     * Getter only, so callers can read the backend but not replace it.
     */
    @Accessor("backend")
    GpuDeviceBackend omega$backend();
}
