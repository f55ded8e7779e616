// Remplaçant (stubs/) de ClientLifecycleEvents de Fabric API : l'arrêt du client.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/**
 * Only CLIENT_STOPPING is here; Fabric API also defines CLIENT_STARTED.
 */
public final class ClientLifecycleEvents {
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(auditeurs -> client -> {
        for (ClientStopping a : auditeurs) a.onClientStopping(client);
    });

    private ClientLifecycleEvents() {}

    @FunctionalInterface
    public interface ClientStopping { void onClientStopping(Minecraft client); }
}
