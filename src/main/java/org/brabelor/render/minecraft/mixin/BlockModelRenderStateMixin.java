/*
 * Hooks BlockModelRenderState at four points and forwards each to SondeDuModeleDeBloc. At the
 * start of submit it passes the empty flag, the collector, the model parts and the special
 * renderer, which are read through an accessor. Inside submit it reports each call to
 * submitBlockModel and each call to submitSpecialRenderer. When setupModel returns, it hands over
 * the part list that method built. The probe thus sees the state first, then which submission path
 * submit takes, while allocation is reported separately.
 */
package org.brabelor.render.minecraft.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;

import org.brabelor.render.minecraft.SondeDuModeleDeBloc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Les points du rendu d'un modèle de bloc que compte {@link SondeDuModeleDeBloc}. */
@Mixin(value = BlockModelRenderState.class, remap = false)
public abstract class BlockModelRenderStateMixin {

    /**
     * Bound to the target's own isEmpty, so the head hook reports the value the state computes
     * instead of recomputing it.
     */
    @Shadow public abstract boolean isEmpty();

    @Inject(method = "submit", at = @At("HEAD"))
    private void omega$observer(final PoseStack poseStack, final SubmitNodeCollector collecteur, final int packedLight,
                                final int packedOverlay, final int outlineColor, final CallbackInfo ci) {
        // The cast through Object lets this mixin instance be viewed as the accessor interface
        // applied to the same target class. At HEAD no part of submit has run yet.
        final BlockModelRenderStateAccessor etat = (BlockModelRenderStateAccessor) (Object) this;
        SondeDuModeleDeBloc.observer(isEmpty(), collecteur, etat.omega$modelParts(), etat.omega$specialRenderer());
    }

    /**
     * Mixin runs this just before each matching submitBlockModel invocation inside submit.
     */
    @Inject(method = "submit", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitBlockModel(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/rendertype/RenderType;Ljava/util/List;[IIII)V"))
    private void omega$pointDInvocation(final CallbackInfo ci) {
        SondeDuModeleDeBloc.appelSurLePointDInvocation();
    }

    /**
     * Same placement as above, before each submitSpecialRenderer invocation, so the probe can tell
     * the two paths apart.
     */
    @Inject(method = "submit", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitSpecialRenderer(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/special/SpecialModelRenderer;III)V"))
    private void omega$rendeurSpecial(final CallbackInfo ci) {
        SondeDuModeleDeBloc.appelDuRendeurSpecial();
    }

    /**
     * At RETURN the callback carries the list setupModel produced, and that list is what gets
     * reported.
     */
    @Inject(method = "setupModel", at = @At("RETURN"))
    private void omega$allocation(final CallbackInfoReturnable<List<BlockStateModelPart>> cir) {
        SondeDuModeleDeBloc.allocationDesParties(cir.getReturnValue());
    }
}
