// Remplaçant (stubs/) de net.minecraft.client.renderer.chunk.ChunkSectionsToRender du jeu : le dessin
// du terrain, couche par couche ; sans carte graphique, il compte les couches de section dessinées.
package net.minecraft.client.renderer.chunk;

import java.util.List;

public final class ChunkSectionsToRender {
    private final List<SectionRenderDispatcher.RenderSection> sections;
    private int dessinees;

    public ChunkSectionsToRender(List<SectionRenderDispatcher.RenderSection> sections) { this.sections = sections; }

    public void renderGroup(ChunkSectionLayer couche) {
        for (SectionRenderDispatcher.RenderSection s : sections) {
            if (s.compiled() != null && s.compiled().renderedLayers.containsKey(couche)) dessinees++;
        }
    }

    public int dessinees() { return dessinees; }
}
