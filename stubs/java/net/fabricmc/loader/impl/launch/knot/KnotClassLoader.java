// Remplaçant (stubs/) du chargeur de classes de Fabric Loader : définit lui-même, d'abord, les classes
// du jeu, de Fabric et des mods après leur passage par le transformateur de Mixin ; tout le reste (JDK,
// Mixin, ASM, LWJGL, JOML, Gson, ce lanceur) vient du chargeur parent.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class KnotClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformeur;

    KnotClassLoader(IMixinTransformer transformeur, ClassLoader parent) {
        super("knot", parent);
        this.transformeur = transformeur;
    }

    static boolean transformee(String nom) {
        return (nom.startsWith("net.minecraft.") || nom.startsWith("com.mojang.") || nom.startsWith("org.brabelor.")
                || nom.startsWith("net.fabricmc.")) && !nom.startsWith("net.fabricmc.loader.impl.launch.");
    }

    @Override
    protected Class<?> loadClass(String nom, boolean resoudre) throws ClassNotFoundException {
        if (!transformee(nom)) return super.loadClass(nom, resoudre);
        synchronized (getClassLoadingLock(nom)) {
            Class<?> classe = findLoadedClass(nom);
            if (classe == null) {
                byte[] octets;
                try (InputStream in = getParent().getResourceAsStream(nom.replace('.', '/') + ".class")) {
                    if (in == null) throw new ClassNotFoundException(nom);
                    octets = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(nom, e);
                }
                octets = transformeur.transformClassBytes(nom, nom, octets);
                classe = defineClass(nom, octets, 0, octets.length);
            }
            if (resoudre) resolveClass(classe);
            return classe;
        }
    }
}
