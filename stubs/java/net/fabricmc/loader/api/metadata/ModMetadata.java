// Remplaçant (stubs/) de net.fabricmc.loader.api.metadata.ModMetadata de Fabric Loader.
package net.fabricmc.loader.api.metadata;

import java.util.List;

import net.fabricmc.loader.api.Version;

public record ModMetadata(String getId, Version getVersion, List<String> clientEntrypoints) {}
