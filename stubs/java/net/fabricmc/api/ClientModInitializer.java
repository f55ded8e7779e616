// Remplaçant (stubs/) de net.fabricmc.api.ClientModInitializer de Fabric Loader : un point d'entrée client.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
