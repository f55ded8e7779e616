// Remplaçant (stubs/) de Mesh de Fabric API : un maillage fini, ici une liste de quads.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import java.util.List;
import java.util.function.Consumer;

public interface Mesh extends MeshView {
    static Mesh of(List<? extends QuadView> quads) {
        return new Mesh() {
            @Override public int size() { return quads.size(); }

            @Override public void forEach(Consumer<? super QuadView> action) { quads.forEach(action); }
        };
    }
}
