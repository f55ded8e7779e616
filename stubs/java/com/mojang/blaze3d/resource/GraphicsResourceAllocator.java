// Remplaçant (stubs/) de com.mojang.blaze3d.resource.GraphicsResourceAllocator du jeu.
package com.mojang.blaze3d.resource;

public interface GraphicsResourceAllocator {
    GraphicsResourceAllocator UNPOOLED = new GraphicsResourceAllocator() {};
}
