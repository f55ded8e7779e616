// Remplaçant (stubs/) de net.minecraft.client.main.Main du jeu : crée le client et le fait tourner.
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;

public final class Main {
    private Main() {}

    public static void main(String[] args) {
        new Minecraft().run();
    }
}
