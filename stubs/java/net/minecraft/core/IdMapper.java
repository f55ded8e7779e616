// Remplaçant (stubs/) de net.minecraft.core.IdMapper du jeu : des objets numérotés dans l'ordre d'ajout.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class IdMapper<T> {
    private final List<T> parId = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();

    public void add(T objet) {
        ids.put(objet, parId.size());
        parId.add(objet);
    }

    public int getId(T objet) {
        Integer id = ids.get(objet);
        return id == null ? -1 : id;
    }

    public int size() { return parId.size(); }
}
