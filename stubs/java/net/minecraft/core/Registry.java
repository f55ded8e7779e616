// Remplaçant (stubs/) de net.minecraft.core.Registry du jeu : objets enregistrés sous un identifiant.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<T, Identifier> cles = new IdentityHashMap<>();
    private final Map<Identifier, T> valeurs = new LinkedHashMap<>();

    public T register(Identifier cle, T valeur) {
        cles.put(valeur, cle);
        valeurs.put(cle, valeur);
        return valeur;
    }

    public Identifier getKey(T valeur) { return cles.get(valeur); }

    /** Les entrées, dans l'ordre d'enregistrement. */
    public Map<Identifier, T> entries() { return valeurs; }
}
