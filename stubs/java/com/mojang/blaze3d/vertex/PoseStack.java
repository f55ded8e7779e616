// Remplaçant (stubs/) de com.mojang.blaze3d.vertex.PoseStack du jeu : une pile de matrices de pose.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public final class PoseStack {
    private final Deque<Pose> pile = new ArrayDeque<>();

    public PoseStack() { pile.push(new Pose(new Matrix4f())); }

    public void pushPose() { pile.push(new Pose(new Matrix4f(last().pose()))); }

    public void popPose() { pile.pop(); }

    public Pose last() { return pile.peek(); }

    public void translate(double x, double y, double z) { last().pose().translate((float) x, (float) y, (float) z); }

    public void scale(float x, float y, float z) { last().pose().scale(x, y, z); }

    public void mulPose(Quaternionfc rotation) { last().pose().rotate(rotation); }

    /**
     * Holds only the position matrix, whereas the game's Pose also carries a normal matrix that
     * scale and mulPose update.
     */
    public record Pose(Matrix4f pose) {}
}
