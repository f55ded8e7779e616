// Remplaçant (stubs/) de net.minecraft.client.multiplayer.ClientPacketListener du jeu. Il n'y a pas de
// serveur : la commande reçue est seulement écrite.
package net.minecraft.client.multiplayer;

public final class ClientPacketListener {
    public void sendCommand(String commande) {
        System.out.println("[Jeu] Commande envoyée (aucun serveur ici) : /" + commande);
    }
}
