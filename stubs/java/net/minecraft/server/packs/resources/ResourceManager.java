// Remplaçant (stubs/) du gestionnaire de ressources du client : sert assets/<espace>/<chemin> depuis
// le classpath, une ressource par racine du classpath, le nom de la racine servant d'identifiant de pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class ResourceManager {
    private final Set<String> espaces;

    public ResourceManager(Set<String> espaces) { this.espaces = espaces; }

    public Set<String> getNamespaces() { return espaces; }

    public List<Resource> getResourceStack(Identifier id) {
        if (!espaces.contains(id.getNamespace())) return List.of();
        String chemin = "assets/" + id.getNamespace() + "/" + id.getPath();
        List<Resource> pile = new ArrayList<>();
        try {
            for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources(chemin))) {
                String racine = url.toString().substring(0, url.toString().length() - chemin.length() - 1);
                if (racine.endsWith("!")) racine = racine.substring(0, racine.length() - 1);
                pile.add(new Resource(racine.substring(racine.lastIndexOf('/') + 1), url));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return pile;
    }

    /** La ressource du pack le plus haut (le dernier de la pile). */
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> pile = getResourceStack(id);
        return pile.isEmpty() ? Optional.empty() : Optional.of(pile.get(pile.size() - 1));
    }
}
