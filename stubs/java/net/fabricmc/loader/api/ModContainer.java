// Remplaçant (stubs/) de net.fabricmc.loader.api.ModContainer de Fabric Loader.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public record ModContainer(ModMetadata getMetadata) {}
