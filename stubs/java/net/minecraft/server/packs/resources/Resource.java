// Remplaçant (stubs/) de net.minecraft.server.packs.resources.Resource du jeu : une ressource d'un pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class Resource {
    private final String packId;
    private final URL url;

    /**
     * Built from an id and a URL; the game's Resource takes its pack and a stream supplier
     * instead.
     */
    public Resource(String packId, URL url) {
        this.packId = packId;
        this.url = url;
    }

    public String sourcePackId() { return packId; }

    public InputStream open() throws IOException { return url.openStream(); }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }
}
