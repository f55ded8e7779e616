/*
 * Binds three native DLSS functions through the foreign function API the first time the class is
 * used, and exposes them as Java methods that never throw. The static initializer asks
 * OmegaClientInit to load the native library, then resolves each symbol in turn. If loading fails
 * or a symbol is absent, the handles not yet assigned stay null, and each public method falls back
 * to false or an empty list. Both extension queries share read, which hands the native function a
 * 1024-byte buffer and splits the text it gets back on spaces.
 */
package org.brabelor.render.minecraft;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.util.List;

/**
 * Pont Java vers les fonctions DLSS de la bibliothèque native omega.
 *
 * <p>Les poignées restent nulles si la bibliothèque native n'est pas chargée ; chaque appel
 * retombe alors sur une valeur neutre.</p>
 */
public final class OmegaDlssBridge {
    private static MethodHandle preinitHandle;
    private static MethodHandle instanceExtensionsHandle;
    private static MethodHandle deviceExtensionsHandle;

    static {
        try {
            OmegaClientInit.loadNativeLibrary();
            if (OmegaClientInit.isNativeLoaded()) {
                // loaderLookup sees only symbols from libraries loaded by this class's loader,
                // which is why the load call must come first.
                SymbolLookup lookup = SymbolLookup.loaderLookup();
                Linker linker = Linker.nativeLinker();

                // Optional.get throws NoSuchElementException for an absent symbol; the catch below
                // absorbs it, and any handle assigned before that point stays usable.
                preinitHandle = linker.downcallHandle(lookup.find("omega_dlss_preinit").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT));
                instanceExtensionsHandle = linker.downcallHandle(lookup.find("omega_dlss_instance_extensions").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS, ValueLayout.JAVA_INT));
                deviceExtensionsHandle = linker.downcallHandle(lookup.find("omega_dlss_device_extensions").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS, ValueLayout.JAVA_INT));
            }
        } catch (Throwable e) {
            System.err.println("[OMEGA] Pont DLSS indisponible : " + e);
        }
    }

    private OmegaDlssBridge() {
    }

    /** Pré-initialise DLSS côté natif ; renvoie true si la fonction native a renvoyé 0. */
    public static boolean preinit() {
        if (preinitHandle == null) {
            return false;
        }
        try {
            // invokeExact needs the call-site type to match the descriptor exactly, so the int
            // cast is required; without it the call throws WrongMethodTypeException.
            return ((int) preinitHandle.invokeExact()) == 0;
        } catch (Throwable e) {
            System.err.println("[OMEGA] Pré-initialisation DLSS impossible : " + e);
            return false;
        }
    }

    public static List<String> instanceExtensions() {
        return read(instanceExtensionsHandle);
    }

    public static List<String> deviceExtensions() {
        return read(deviceExtensionsHandle);
    }

    private static List<String> read(MethodHandle handle) {
        if (handle == null) {
            return List.of();
        }
        // The confined arena frees the buffer when the try block ends, so the text must become
        // Java strings before returning, as getString and split do.
        try (Arena arena = Arena.ofConfined()) {
            int capacity = 1024;
            MemorySegment buffer = arena.allocate(capacity);
            // The capacity is passed so the native side knows the most bytes it may write.
            int written = (int) handle.invokeExact(buffer, capacity);
            // A zero or negative count, such as -1 from the native side, yields an empty list, not
            // an attempt to read the buffer.
            if (written <= 0) {
                return List.of();
            }
            // Le natif renvoie les noms d'extensions séparés par des espaces.
            return List.of(buffer.getString(0).split(" "));
        } catch (Throwable e) {
            System.err.println("[OMEGA] Lecture des extensions DLSS impossible : " + e);
            return List.of();
        }
    }
}
