// Remplaçant (stubs/) de net.minecraft.client.renderer.feature.ModelFeatureRenderer du jeu.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {}

    public record CrumblingOverlay(int progress) {}
}
