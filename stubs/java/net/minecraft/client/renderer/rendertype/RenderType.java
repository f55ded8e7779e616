// Remplaçant (stubs/) de net.minecraft.client.renderer.rendertype.RenderType du jeu : un nom et son
// RenderSetup, privé.
package net.minecraft.client.renderer.rendertype;

import java.util.Map;

import net.minecraft.resources.Identifier;

public class RenderType {
    private final String name;
    private final RenderSetup state;

    public RenderType(String name, RenderSetup state) {
        this.name = name;
        this.state = state;
    }

    /** Le type de rendu d'une entité opaque à la texture donnée. */
    public static RenderType entitySolid(Identifier texture) {
        return new RenderType("entity_solid", new RenderSetup(Map.of("Sampler0", new RenderSetup.TextureBinding(texture))));
    }

    @Override public String toString() { return "RenderType[" + name + "]"; }
}
