package org.brabelor.render.minecraft.mixin;

import org.brabelor.render.minecraft.MeshDataBridge;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Point unique où un emplacement de section change d'occupant : les données de l'ancien nœud
 * sont retirées.
 *
 * <p>Le test d'identité écarte les écritures qui ne changent pas de nœud.
 */
@Mixin(targets = "net.minecraft.client.renderer.chunk.SectionRenderDispatcher$RenderSection", remap = false)
public abstract class RenderSectionRecyclingMixin {

    @Shadow private volatile long sectionNode;

    @Inject(method = "setSectionNode(J)V", at = @At("HEAD"))
    private void omega$onSectionNodeChanged(final long nouveau, final CallbackInfo ci) {
        if (nouveau == this.sectionNode) {
            return;
        }
        // Interrupteur forensique : neutralise le retrait.
        if (System.getenv("OMEGA_NO_RECYCLE") != null) {
            return;
        }
        MeshDataBridge.retirerSection(this.sectionNode);
    }
}
