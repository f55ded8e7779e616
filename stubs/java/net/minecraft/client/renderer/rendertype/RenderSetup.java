// Remplaçant (stubs/) de net.minecraft.client.renderer.rendertype.RenderSetup du jeu : les textures
// liées d'un type de rendu, par nom d'échantillonneur.
package net.minecraft.client.renderer.rendertype;

import java.util.Map;

import net.minecraft.resources.Identifier;

public class RenderSetup {
    private final Map<String, TextureBinding> textures;

    public RenderSetup(Map<String, TextureBinding> textures) { this.textures = textures; }

    public record TextureBinding(Identifier location) {}
}
