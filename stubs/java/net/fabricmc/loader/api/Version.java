// Remplaçant (stubs/) de net.fabricmc.loader.api.Version de Fabric Loader.
package net.fabricmc.loader.api;

public record Version(String getFriendlyString) {}
