// Remplaçant (stubs/) de ClientTickEvents de Fabric API : la fin de chaque tick du client.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(auditeurs -> client -> {
        for (EndTick a : auditeurs) a.onEndTick(client);
    });

    private ClientTickEvents() {}

    @FunctionalInterface
    public interface EndTick { void onEndTick(Minecraft client); }
}
