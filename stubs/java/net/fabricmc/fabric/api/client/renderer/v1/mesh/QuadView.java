// Remplaçant (stubs/) de QuadView de Fabric API : les quatre sommets d'un quad d'un maillage.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

public interface QuadView {
    float x(int sommet);
    float y(int sommet);
    float z(int sommet);
    float u(int sommet);
    float v(int sommet);
}
