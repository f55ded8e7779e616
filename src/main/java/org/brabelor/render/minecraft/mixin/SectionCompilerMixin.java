package org.brabelor.render.minecraft.mixin;

import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.core.SectionPos;

import org.brabelor.render.material.MaterialScanner;
import org.brabelor.render.minecraft.LightExtractor;
import org.brabelor.render.minecraft.MeshDataBridge;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Autour de la compilation d'une section : l'époque de scène est notée à l'entrée ; au retour, si
 * elle n'a pas bougé, la section est poussée avec sa grille de matières, puis ses lumières.
 */
@Mixin(value = SectionCompiler.class, remap = false)
public class SectionCompilerMixin {

    @Inject(method = "compile", at = @At("HEAD"))
    private void omega$noterEpoque(final SectionPos section, final RenderSectionRegion region,
                                   final CallbackInfoReturnable<SectionCompiler.Results> cir) {
        MeshDataBridge.noterEpoque();
    }

    /** Une scène vidée pendant la compilation ne doit pas recevoir une géométrie périmée. */
    @Inject(method = "compile", at = @At("RETURN"))
    private void omega$pousserSection(final SectionPos section, final RenderSectionRegion region,
                                      final CallbackInfoReturnable<SectionCompiler.Results> cir) {
        final SectionCompiler.Results resultats = cir.getReturnValue();
        if (resultats == null || !MeshDataBridge.epoqueInchangee()) {
            return;
        }
        MeshDataBridge.pushSection(section, resultats, MaterialScanner.scan(section, region));
        LightExtractor.pushSection(section, region);
    }
}
