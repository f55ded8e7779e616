// Remplaçant (stubs/) de net.minecraft.client.renderer.SubmitNodeCollector du jeu : ce qui reçoit les
// soumissions de rendu d'un frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;

public interface SubmitNodeCollector {
    void submitBlockModel(PoseStack poseStack, RenderType renderType, List<BlockStateModelPart> parts, int[] tints,
                          int packedLight, int packedOverlay, int outlineColor);

    void submitSpecialRenderer(PoseStack poseStack, SpecialModelRenderer<?> renderer, int packedLight,
                               int packedOverlay, int outlineColor);

    /** Une géométrie libre, écrite par son producteur dans le consommateur qu'on lui tend. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
