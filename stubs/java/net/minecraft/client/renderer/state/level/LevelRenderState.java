// Remplaçant (stubs/) de net.minecraft.client.renderer.state.level.LevelRenderState du jeu.
package net.minecraft.client.renderer.state.level;

public final class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public final SkyRenderState skyRenderState = new SkyRenderState();
}
