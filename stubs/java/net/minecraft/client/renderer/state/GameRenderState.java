// Remplaçant (stubs/) de net.minecraft.client.renderer.state.GameRenderState du jeu.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public final class GameRenderState {
    public final LevelRenderState levelRenderState = new LevelRenderState();
}
