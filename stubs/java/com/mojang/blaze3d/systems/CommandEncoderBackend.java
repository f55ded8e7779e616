// Remplaçant (stubs/) de com.mojang.blaze3d.systems.CommandEncoderBackend du jeu.
package com.mojang.blaze3d.systems;

public interface CommandEncoderBackend {
}
