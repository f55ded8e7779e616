// Remplaçant (stubs/) de net.minecraft.client.renderer.block.BlockModelRenderState du jeu : les parties
// du modèle d'un bloc hors section (ou son rendu spécial), préparées puis soumises.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;

public final class BlockModelRenderState {
    private List<BlockStateModelPart> modelParts;
    private SpecialModelRenderer<?> specialRenderer;
    private RenderType renderType;

    /** Un cube couvert par le sprite : une partie dont chaque face est un quad. */
    public List<BlockStateModelPart> setupModel(TextureAtlasSprite sprite, RenderType type) {
        renderType = type;
        List<BlockStateModelPart> parties = new ArrayList<>();
        if (sprite != null) parties.add(face -> face == null ? List.of() : List.of(BakedQuad.face(face, sprite)));
        modelParts = parties;
        return parties;
    }

    public boolean isEmpty() { return specialRenderer == null && (modelParts == null || modelParts.isEmpty()); }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, int packedOverlay,
                       int outlineColor) {
        if (isEmpty()) return;
        if (specialRenderer != null) {
            collector.submitSpecialRenderer(poseStack, specialRenderer, packedLight, packedOverlay, outlineColor);
        } else {
            collector.submitBlockModel(poseStack, renderType, modelParts, new int[0], packedLight, packedOverlay,
                    outlineColor);
        }
    }

}
