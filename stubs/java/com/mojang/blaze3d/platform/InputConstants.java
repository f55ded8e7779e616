// Remplaçant (stubs/) de com.mojang.blaze3d.platform.InputConstants du jeu.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
