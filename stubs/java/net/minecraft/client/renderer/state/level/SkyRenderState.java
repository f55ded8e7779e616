// Remplaçant (stubs/) de net.minecraft.client.renderer.state.level.SkyRenderState du jeu.
package net.minecraft.client.renderer.state.level;

public final class SkyRenderState {
    /** Angle du soleil, en radians : 0 à midi. */
    public float sunAngle;
}
