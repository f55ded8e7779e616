// Remplaçant (stubs/) de com.mojang.blaze3d.textures.TextureFormat du jeu.
package com.mojang.blaze3d.textures;

public enum TextureFormat { RGBA8, DEPTH32 }
