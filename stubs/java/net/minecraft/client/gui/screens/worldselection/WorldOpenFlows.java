// Remplaçant (stubs/) de net.minecraft.client.gui.screens.worldselection.WorldOpenFlows du jeu : crée
// un monde (son dossier et ses réglages dans level.dat) puis l'ouvre, ou ouvre un monde existant.
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.LevelStorageSource;

public final class WorldOpenFlows {
    private final Minecraft minecraft;
    private final LevelStorageSource sauvegardes;

    public WorldOpenFlows(Minecraft minecraft, LevelStorageSource sauvegardes) {
        this.minecraft = minecraft;
        this.sauvegardes = sauvegardes;
    }

    public void createFreshLevel(String nom, LevelSettings reglages, WorldOptions options,
                                 Function<Object, String> dimensions, Screen precedent) {
        Path dossier = sauvegardes.dossier(nom);
        try {
            Files.createDirectories(dossier);
            // level.dat is written as plain key=value text here, while the game stores it as
            // gzip-compressed NBT.
            Files.writeString(dossier.resolve("level.dat"), "nom=" + reglages.levelName() + "\nmode=" + reglages.gameType()
                    + "\ndifficulte=" + reglages.difficultySettings().difficulty() + "\ncommandes=" + reglages.allowCommands()
                    + "\ngraine=" + options.seed() + "\ngenerateur=" + dimensions.apply(null) + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("[Jeu] Monde « " + nom + " » créé dans " + dossier + ".");
        minecraft.ouvrirLeMonde(nom);
    }

    public void openWorld(String nom, Runnable annuler) {
        if (!sauvegardes.levelExists(nom)) {
            annuler.run();
            return;
        }
        minecraft.ouvrirLeMonde(nom);
    }
}
