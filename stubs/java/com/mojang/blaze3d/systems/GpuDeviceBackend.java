// Remplaçant (stubs/) de com.mojang.blaze3d.systems.GpuDeviceBackend du jeu.
package com.mojang.blaze3d.systems;

public interface GpuDeviceBackend {
    CommandEncoderBackend createCommandEncoder();
}
