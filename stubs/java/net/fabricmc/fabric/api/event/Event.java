// Remplaçant (stubs/) de net.fabricmc.fabric.api.event.Event de Fabric API : des auditeurs, appelés
// dans l'ordre d'enregistrement par l'invocateur.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> auditeurs = new CopyOnWriteArrayList<>();
    private final T invocateur;

    public Event(Function<List<T>, T> fabrique) { this.invocateur = fabrique.apply(auditeurs); }

    public void register(T auditeur) { auditeurs.add(auditeur); }

    public T invoker() { return invocateur; }
}
