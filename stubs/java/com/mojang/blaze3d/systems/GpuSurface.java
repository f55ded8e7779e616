// Remplaçant (stubs/) de com.mojang.blaze3d.systems.GpuSurface du jeu : la surface de la fenêtre ;
// sans carte graphique, une présentation ne fait que compter.
package com.mojang.blaze3d.systems;

public final class GpuSurface {
    private long presentations;

    public void present() { presentations++; }

    public long presentations() { return presentations; }
}
