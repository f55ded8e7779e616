// Remplaçant (stubs/) de com.mojang.blaze3d.systems.CommandEncoder du jeu : son back-end reste privé.
package com.mojang.blaze3d.systems;

public class CommandEncoder {
    private final CommandEncoderBackend backend;

    public CommandEncoder(CommandEncoderBackend backend) { this.backend = backend; }

    private CommandEncoderBackend backend() { return backend; }
}
