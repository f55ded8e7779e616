/*
 * Groups two Mixin accessor interfaces: a RenderType cast to Type yields its RenderSetup, which
 * cast to Setup yields its texture map.
 */
package org.brabelor.render.minecraft.mixin;

import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Lecture du {@link RenderSetup} d'un {@link RenderType} et de ses textures. */
public final class RenderTypeAccessor {
    private RenderTypeAccessor() {}

    @Mixin(value = RenderType.class, remap = false)
    public interface Type {
        @Accessor("state") RenderSetup omega$state();
    }

    @Mixin(value = RenderSetup.class, remap = false)
    public interface Setup {
        /**
         * Map values are wildcards, so each reader must check the value type it gets.
         */
        @Accessor("textures") Map<String, ?> omega$textures();
    }
}
