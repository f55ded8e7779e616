// Remplaçant (stubs/) de net.minecraft.world.level.storage.LevelStorageSource du jeu : les sauvegardes,
// un dossier par monde dans saves/.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;

public final class LevelStorageSource {
    private final Path saves;

    public LevelStorageSource(Path saves) { this.saves = saves; }

    public Path dossier(String nom) { return saves.resolve(nom); }

    public boolean levelExists(String nom) { return Files.isDirectory(dossier(nom)); }
}
