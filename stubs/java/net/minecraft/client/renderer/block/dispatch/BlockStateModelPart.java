// Remplaçant (stubs/) de net.minecraft.client.renderer.block.dispatch.BlockStateModelPart du jeu : les
// quads d'une partie de modèle de bloc, par face (null : sans face).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

@FunctionalInterface
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(Direction face);
}
