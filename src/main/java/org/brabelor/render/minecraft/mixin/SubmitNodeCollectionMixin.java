/*
 * Hooks the start of submit methods on Minecraft's per-frame SubmitNodeCollection and hands the
 * submitted geometry, with the PoseStack given at that call, to EntityGeometryBridge before
 * Minecraft handles it. Entity models pass their root part, items their baked quads, block models
 * their part list, Fabric variants their mesh, and custom geometry its producer object. None of
 * the injections cancels, so Minecraft's own submission carries on unchanged. GameRendererMixin
 * opens the bridge's world pass at the head of renderLevel and closes it just after
 * LevelRenderer.render, before composing. The three hooks with require = 0 may match no target
 * method without making the mixin fail to apply.
 */
package org.brabelor.render.minecraft.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.Mesh;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.MeshView;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;

import org.brabelor.render.minecraft.EntityGeometryBridge;
import org.brabelor.render.minecraft.ItemQuadProbe;
import org.brabelor.render.minecraft.SondeDuModeleDeBloc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Capture la géométrie des modèles d'entités, des items, des modèles de blocs et des géométries
 * custom soumise à la collection du frame, avec sa matrice de pose.
 */
@Mixin(value = SubmitNodeCollection.class, remap = false)
public class SubmitNodeCollectionMixin {

    /** Capture l'arbre du modèle d'une entité. */
    @Inject(method = "submitModel", at = @At("HEAD"))
    private <S> void omega$captureEntityModel(final Model<? super S> model, final S state,
                                              final PoseStack poseStack, final RenderType renderType,
                                              final int packedLight, final int packedOverlay,
                                              final int color, final TextureAtlasSprite sprite,
                                              final int outlineColor,
                                              final ModelFeatureRenderer.CrumblingOverlay crumbling,
                                              final CallbackInfo ci) {
        // A null model is skipped because model.root() would throw; Minecraft still processes the
        // submission.
        if (model == null) return;
        // Only the root part, the PoseStack reference and the render type are passed; light,
        // overlay, colour, sprite, outline and crumbling arguments play no part in the capture.
        EntityGeometryBridge.capture(model.root(), poseStack, renderType);
    }

    /** Sonde les quads de l'item, puis les capture. */
    @Inject(method = "submitItem", at = @At("HEAD"))
    private void omega$captureItem(final PoseStack poseStack,
                                               final ItemDisplayContext contexte,
                                               final int packedLight, final int packedOverlay,
                                               final int outlineColor, final int[] tints,
                                               final List<BakedQuad> quads,
                                               final ItemStackRenderState.FoilType foil,
                                               final CallbackInfo ci) {
        // The probe runs first on the same list that is captured next; the Fabric item hook below
        // skips this probe.
        ItemQuadProbe.examiner(quads);
        // Tints and foil type are not forwarded, so this capture carries no tint or glint data
        // from the call.
        EntityGeometryBridge.captureItem(quads, poseStack);
    }

    /** Signale l'appel à la sonde, puis capture les parties du modèle de bloc. */
    @Inject(method = "submitBlockModel", at = @At("HEAD"))
    private void omega$captureBlockModel(final PoseStack poseStack, final RenderType renderType,
                                         final List<BlockStateModelPart> parties, final int[] tints,
                                         final int packedLight, final int packedOverlay,
                                         final int outlineColor, final CallbackInfo ci) {
        // The probe is told the hook fired before capture, unconditionally, whatever the part list
        // holds.
        SondeDuModeleDeBloc.crochetAppele();
        // Render type, tints and lighting are dropped; only the parts and the pose reach the
        // bridge.
        EntityGeometryBridge.captureBlockModel(parties, poseStack);
    }

    /** Variante Fabric du modèle de bloc : seul le maillage est capturé (optionnelle). */
    @Inject(method = "submitBlockModel(Lcom/mojang/blaze3d/vertex/PoseStack;Ljava/util/function/Function;ZLjava/util/List;Lnet/fabricmc/fabric/api/client/renderer/v1/mesh/Mesh;[IIII)V",
            at = @At("HEAD"), require = 0)
    private void omega$captureBlockModelDeFabric(final PoseStack poseStack,
                                                 final Function<?, ?> fabriqueDeRenderType,
                                                 final boolean melange,
                                                 final List<BlockStateModelPart> parties,
                                                 final Mesh mesh, final int[] tints,
                                                 final int packedLight, final int packedOverlay,
                                                 final int outlineColor, final CallbackInfo ci) {
        // This overload receives both a parts list and a mesh, but only the mesh is captured; the
        // parts, the render-type function and the blend flag are ignored, and the block probe is
        // not notified.
        EntityGeometryBridge.captureBlockModelFabric(mesh, poseStack);
    }

    /** Géométries custom : le producteur est capturé avec sa matrice de pose (optionnelle). */
    @Inject(method = "submitCustomGeometry", at = @At("HEAD"), require = 0)
    private void omega$captureGeometrieCustom(final PoseStack poseStack, final RenderType renderType,
                                              final int packedLight,
                                              final SubmitNodeCollector.CustomGeometryRenderer producteur,
                                              final CallbackInfo ci) {
        // The producer object itself is handed over, not invoked here; render type and light are
        // not passed.
        EntityGeometryBridge.captureGeometrieCustom(producteur, poseStack);
    }

    /** Variante Fabric de l'item : quads et maillage sont capturés (optionnelle). */
    @Inject(method = "submitItem(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemDisplayContext;III[ILjava/util/List;Lnet/fabricmc/fabric/api/client/renderer/v1/mesh/MeshView;Lnet/minecraft/client/renderer/item/ItemStackRenderState$FoilType;)V",
            at = @At("HEAD"), require = 0)
    private void omega$captureItemDeFabric(final PoseStack poseStack,
                                           final ItemDisplayContext contexte,
                                           final int packedLight, final int packedOverlay,
                                           final int outlineColor, final int[] tints,
                                           final List<BakedQuad> quads, final MeshView mesh,
                                           final ItemStackRenderState.FoilType foil,
                                           final CallbackInfo ci) {
        // Quads take the same path as in the plain item hook, but without the ItemQuadProbe call.
        EntityGeometryBridge.captureItem(quads, poseStack);
        // The mesh view then goes through the Fabric block-mesh path, so an item with both quads
        // and a mesh gives two captures under the same pose.
        EntityGeometryBridge.captureBlockModelFabric(mesh, poseStack);
    }
}
