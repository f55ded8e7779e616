// Remplaçant (stubs/) de net.fabricmc.loader.api.FabricLoader de Fabric Loader : lit chaque
// fabric.mod.json du classpath, répond sur les dossiers du jeu et les mods, et appelle les points
// d'entrée client quand le jeu le lui demande. Le dossier du jeu est le dossier courant.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<ModContainer> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    List<String> client = new ArrayList<>();
                    JsonObject entrees = json.getAsJsonObject("entrypoints");
                    JsonArray liste = entrees == null ? null : entrees.getAsJsonArray("client");
                    if (liste != null) liste.forEach(e -> client.add(e.getAsString()));
                    // A missing id or version ends in a NullPointerException here, because
                    // getAsString is called on null, where Fabric Loader reports a metadata error.
                    mods.add(new ModContainer(new ModMetadata(json.get("id").getAsString(),
                            new Version(json.get("version").getAsString()), client)));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return Path.of("").toAbsolutePath(); }

    public Path getConfigDir() { return getGameDir().resolve("config"); }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(m -> m.getMetadata().getId().equals(id)).findFirst();
    }

    public List<ModContainer> getAllMods() { return mods; }

    /** Instancie et appelle chaque point d'entrée client, mod après mod. */
    public void invokeClientEntrypoints() {
        for (ModContainer mod : mods) {
            // Only plain class-name strings for classes with a no-argument constructor work here;
            // Fabric Loader also accepts object entries that name an adapter, and field or method
            // references.
            for (String classe : mod.getMetadata().clientEntrypoints()) {
                try {
                    ((ClientModInitializer) Class.forName(classe, true, FabricLoader.class.getClassLoader())
                            .getDeclaredConstructor().newInstance()).onInitializeClient();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Point d'entrée « " + classe + " » introuvable", e);
                }
            }
        }
    }
}
