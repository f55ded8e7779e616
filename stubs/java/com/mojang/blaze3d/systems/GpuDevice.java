// Remplaçant (stubs/) de com.mojang.blaze3d.systems.GpuDevice du jeu : son back-end reste privé.
package com.mojang.blaze3d.systems;

public class GpuDevice {
    private final GpuDeviceBackend backend;

    public GpuDevice(GpuDeviceBackend backend) { this.backend = backend; }

    public CommandEncoder createCommandEncoder() { return new CommandEncoder(backend.createCommandEncoder()); }
}
