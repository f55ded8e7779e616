// Remplaçant (stubs/) de ResourceManagerHelper de Fabric API : garde les auditeurs de rechargement,
// que le jeu appelle à chaque chargement des ressources.
package net.fabricmc.fabric.api.resource;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> PAR_TYPE = new EnumMap<>(PackType.class);

    private final List<SimpleSynchronousResourceReloadListener> auditeurs = new CopyOnWriteArrayList<>();

    private ResourceManagerHelper() {}

    public static synchronized ResourceManagerHelper get(PackType type) {
        return PAR_TYPE.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(SimpleSynchronousResourceReloadListener auditeur) {
        auditeurs.add(auditeur);
    }

    /** Appelé par le jeu à chaque chargement des ressources. */
    public void recharger(ResourceManager gestionnaire) {
        for (SimpleSynchronousResourceReloadListener a : auditeurs) a.onResourceManagerReload(gestionnaire);
    }
}
