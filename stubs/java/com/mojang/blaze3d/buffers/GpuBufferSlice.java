// Remplaçant (stubs/) de com.mojang.blaze3d.buffers.GpuBufferSlice du jeu.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(long offset, long length) {}
