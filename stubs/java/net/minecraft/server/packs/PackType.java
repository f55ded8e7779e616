// Remplaçant (stubs/) de net.minecraft.server.packs.PackType du jeu.
package net.minecraft.server.packs;

public enum PackType { CLIENT_RESOURCES, SERVER_DATA }
