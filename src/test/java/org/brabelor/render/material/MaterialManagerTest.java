package org.brabelor.render.material;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks how MaterialManager layers material sources into the table read by MaterialScanner.
 * Resources from a ResourceManager's namespaces come first, then the user file in the config
 * folder.
 */
class MaterialManagerTest {
    @TempDir Path config;

    /** brabelor (le mod) passe en premier, « aaa » ensuite malgré l'ordre alphabétique, l'utilisateur en dernier. */
    @Test
    void espaceDuModDAbordFichierUtilisateurEnDernier() throws Exception {
        Files.writeString(config.resolve(MaterialManager.FICHIER_UTILISATEUR),
                "{ \"blocs\": { \"minecraft:stone\": { \"f0\": [0.7, 0.7, 0.7] } } }");
        MaterialManager.init(config);
        // Glass takes its value from the mod namespace, and gold takes its own 1.0. Stone reads
        // 0.7 because the user file is merged last and overrides.
        MaterialManager.reload(new ResourceManager(Set.of("minecraft", "brabelor", "aaa")));
        MaterialTable t = MaterialScanner.table();
        assertEquals(0.9f, t.lookup("minecraft:glass").f0r());
        assertEquals(0.7f, t.lookup("minecraft:stone").f0r());
        assertEquals(1.0f, t.lookup("minecraft:gold_block").f0r());
    }
}
