// Remplaçant (stubs/) de net.minecraft.client.renderer.GameRenderer du jeu : remplit l'état de rendu du
// monde (caméra aux yeux du joueur, projection, milieu, soleil) puis fait rendre le monde.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public final class GameRenderer {
    private final Minecraft minecraft;
    private final GameRenderState etat = new GameRenderState();
    private final RenderTarget cible;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.cible = new RenderTarget(minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight());
    }

    public GameRenderState gameRenderState() { return etat; }

    public RenderTarget mainRenderTarget() { return cible; }

    public void renderLevel(DeltaTracker delta) {
        LocalPlayer joueur = minecraft.player;
        float pt = delta.getGameTimeDeltaPartialTick(false);
        CameraRenderState camera = etat.levelRenderState.cameraRenderState;
        // Field of view and far plane are constant here, while the game takes the field of view
        // from its options and the far plane from the render distance.
        camera.projectionMatrix = new Matrix4f().setPerspective((float) Math.toRadians(70),
                (float) cible.getColorTexture().getWidth(0) / cible.getColorTexture().getHeight(0), 0.05f, 512f, true);
        camera.orientation = new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(joueur.getYRot()),
                (float) -Math.toRadians(joueur.getXRot()), 0f);
        Vec3 pieds = joueur.getPosition(pt);
        camera.pos = new Vec3(pieds.x, pieds.y + joueur.getEyeHeight(), pieds.z);
        BlockPos oeil = new BlockPos((int) Math.floor(camera.pos.x), (int) Math.floor(camera.pos.y), (int) Math.floor(camera.pos.z));
        // Only water at the eye block gives fog here, while the game also reports lava and powder
        // snow.
        camera.fogType = minecraft.level.getBlockState(oeil).getBlock() == Blocks.WATER ? FogType.WATER : FogType.NONE;
        etat.levelRenderState.skyRenderState.sunAngle = minecraft.level.sunAngle();
        minecraft.levelExtractor.render(GraphicsResourceAllocator.UNPOOLED, delta, false, camera, new Matrix4f(),
                new GpuBufferSlice(0, 0), new Vector4f(), true);
    }
}
