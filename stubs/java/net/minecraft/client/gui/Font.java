// Remplaçant (stubs/) de net.minecraft.client.gui.Font du jeu : une police à chasse fixe de 6 pixels.
package net.minecraft.client.gui;

public final class Font {
    public int width(String texte) { return texte.length() * 6; }
}
