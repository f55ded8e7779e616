// Remplaçant (stubs/) de net.minecraft.world.entity.EntityType du jeu : un type d'entité, son identifiant et sa taille.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

public final class EntityType<T extends Entity> {
    private final Identifier cle;
    private final float largeur, hauteur;

    EntityType(String nom, float largeur, float hauteur) {
        this.cle = Identifier.withDefaultNamespace(nom);
        this.largeur = largeur;
        this.hauteur = hauteur;
    }

    public float largeur() { return largeur; }

    public float hauteur() { return hauteur; }

    public static Identifier getKey(EntityType<?> type) { return type.cle; }
}
