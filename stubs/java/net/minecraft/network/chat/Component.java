// Remplaçant (stubs/) de net.minecraft.network.chat.Component du jeu : un texte affiché.
package net.minecraft.network.chat;

/**
 * This is a final class here, but an interface in the game.
 */
public final class Component {
    private final String texte;

    private Component(String texte) { this.texte = texte; }

    public static Component literal(String texte) { return new Component(texte); }

    public static Component empty() { return new Component(""); }

    public String getString() { return texte; }

    @Override public String toString() { return texte; }
}
