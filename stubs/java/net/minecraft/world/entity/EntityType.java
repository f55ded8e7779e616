// Remplaçant (stubs/) de net.minecraft.world.entity.EntityType du jeu : un type d'entité et son identifiant.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

public final class EntityType<T extends Entity> {
    private final Identifier cle;
    private final float hauteur;

    EntityType(String nom, float hauteur) {
        this.cle = Identifier.withDefaultNamespace(nom);
        this.hauteur = hauteur;
    }

    public float hauteur() { return hauteur; }

    public static Identifier getKey(EntityType<?> type) { return type.cle; }
}
