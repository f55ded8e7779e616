// Remplaçant (stubs/) de com.mojang.blaze3d.platform.Window du jeu : la fenêtre, sa poignée et sa taille
// (854×480 à l'échelle d'interface 2). Sans écran, la poignée est un simple numéro non nul.
package com.mojang.blaze3d.platform;

public final class Window {
    private static final long POIGNEE = 0x5EED0001L;
    private final int largeur;
    private final int hauteur;
    private final int echelle;

    public Window(int largeur, int hauteur, int echelle) {
        this.largeur = largeur;
        this.hauteur = hauteur;
        this.echelle = echelle;
    }

    public long handle() { return POIGNEE; }

    public int getWidth() { return largeur; }

    public int getHeight() { return hauteur; }

    public int getGuiScaledWidth() { return largeur / echelle; }

    public int getGuiScaledHeight() { return hauteur / echelle; }
}
