// Remplaçant (stubs/) de KeyMappingHelper de Fabric API : ajoute une touche à celles du jeu.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {
    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping touche) {
        Minecraft.getInstance().keyMappings.add(touche);
        return touche;
    }
}
