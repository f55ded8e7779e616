// Remplaçant (stubs/) de net.minecraft.client.renderer.state.level.CameraRenderState du jeu.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class CameraRenderState {
    public Matrix4f projectionMatrix;
    public Quaternionf orientation;
    public Vec3 pos;
    public FogType fogType = FogType.NONE;
}
