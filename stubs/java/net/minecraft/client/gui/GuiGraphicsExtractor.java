// Remplaçant (stubs/) de net.minecraft.client.gui.GuiGraphicsExtractor du jeu : note chaque texte
// dessiné, avec sa position et sa couleur.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public final class GuiGraphicsExtractor {
    public record Texte(String texte, int x, int y, int couleur) {}

    private final List<Texte> textes = new ArrayList<>();

    public void text(Font font, String texte, int x, int y, int couleur) {
        textes.add(new Texte(texte, x, y, couleur));
    }

    public List<Texte> textes() { return textes; }
}
