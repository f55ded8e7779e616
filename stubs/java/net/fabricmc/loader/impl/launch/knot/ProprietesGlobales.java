// Remplaçant (stubs/) du service de propriétés globales de Fabric Loader pour Mixin : une table.
package net.fabricmc.loader.impl.launch.knot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public final class ProprietesGlobales implements IGlobalPropertyService {
    /**
     * As a record, Cle compares by name, so each resolveKey call for one name reaches the same
     * entry.
     */
    private record Cle(String nom) implements IPropertyKey {}

    private final Map<IPropertyKey, Object> valeurs = new ConcurrentHashMap<>();

    @Override public IPropertyKey resolveKey(String nom) { return new Cle(nom); }

    @Override @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey cle) { return (T) valeurs.get(cle); }

    @Override public void setProperty(IPropertyKey cle, Object valeur) { valeurs.put(cle, valeur); }

    @Override @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey cle, T defaut) { return (T) valeurs.getOrDefault(cle, defaut); }

    @Override public String getPropertyString(IPropertyKey cle, String defaut) {
        Object v = valeurs.get(cle);
        return v == null ? defaut : v.toString();
    }
}
