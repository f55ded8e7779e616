// Remplaçant (stubs/) de net.minecraft.client.renderer.SubmitNodeCollection du jeu, avec les deux
// surcharges qu'y ajoute Fabric API. Sans carte graphique, une soumission n'est pas dessinée.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.Mesh;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.MeshView;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Every submit method here has an empty body, so each submission is dropped, whereas the game's
 * collection stores each one so its feature renderers can draw it later in the frame.
 */
public final class SubmitNodeCollection implements SubmitNodeCollector {
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int packedLight, int packedOverlay, int color, TextureAtlasSprite sprite,
                                int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumbling) {
    }

    public void submitItem(PoseStack poseStack, ItemDisplayContext context, int packedLight, int packedOverlay,
                           int outlineColor, int[] tints, List<BakedQuad> quads, ItemStackRenderState.FoilType foil) {
    }

    public void submitItem(PoseStack poseStack, ItemDisplayContext context, int packedLight, int packedOverlay,
                           int outlineColor, int[] tints, List<BakedQuad> quads, MeshView mesh,
                           ItemStackRenderState.FoilType foil) {
    }

    @Override
    public void submitBlockModel(PoseStack poseStack, RenderType renderType, List<BlockStateModelPart> parts,
                                 int[] tints, int packedLight, int packedOverlay, int outlineColor) {
    }

    public void submitBlockModel(PoseStack poseStack, Function<?, ?> renderTypes, boolean blend,
                                 List<BlockStateModelPart> parts, Mesh mesh, int[] tints, int packedLight,
                                 int packedOverlay, int outlineColor) {
    }

    @Override
    public void submitSpecialRenderer(PoseStack poseStack, SpecialModelRenderer<?> renderer, int packedLight,
                                      int packedOverlay, int outlineColor) {
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, int packedLight,
                                     SubmitNodeCollector.CustomGeometryRenderer renderer) {
    }
}
