// Remplaçant (stubs/) de com.mojang.blaze3d.systems.RenderSystem du jeu : le périphérique courant.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static GpuDevice device;

    private RenderSystem() {}

    public static void initRenderer(GpuDevice d) { device = d; }

    public static GpuDevice tryGetDevice() { return device; }

    public static GpuDevice getDevice() {
        if (device == null) throw new IllegalStateException("Pas de périphérique");
        return device;
    }
}
