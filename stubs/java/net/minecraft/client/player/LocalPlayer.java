// Remplaçant (stubs/) de net.minecraft.client.player.LocalPlayer du jeu : le joueur et sa connexion.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

public final class LocalPlayer extends LivingEntity {
    public final ClientPacketListener connection = new ClientPacketListener();

    public LocalPlayer(double x, double y, double z) {
        super(EntityTypes.PLAYER, x, y, z);
    }
}
