// Remplaçant (stubs/) de net.minecraft.client.KeyMapping du jeu : une touche nommée et ses appuis en attente.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final int key;
    private final Category category;
    private int clics;

    /**
     * The name and type are dropped here; the game's KeyMapping keeps both.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.key = key;
        this.category = category;
    }

    public int getKey() { return key; }

    public void click() { clics++; }

    public boolean consumeClick() {
        if (clics == 0) return false;
        clics--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
