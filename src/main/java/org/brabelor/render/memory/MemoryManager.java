/*
 * Hands out native memory from one shared arena, which any thread may use and which shutdown frees
 * all at once, and looks up native symbols by name.
 */
package org.brabelor.render.memory;

import java.lang.foreign.Arena;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.util.Optional;

public class MemoryManager {
    private static final Linker LINKER = Linker.nativeLinker();
    private final Arena sharedArena;

    public MemoryManager() {
        this.sharedArena = Arena.ofShared();
    }

    public MemorySegment allocate(long size) {
        // Each block is aligned to 16 bytes.
        return sharedArena.allocate(size, 16);
    }

    public void shutdown() {
        sharedArena.close();
    }

    public Arena getArena() {
        return sharedArena;
    }

    public static Optional<MemorySegment> findSymbol(String name) {
        // Symbols visible through this class loader's lookup are tried first, and the platform's
        // default libraries only when that finds nothing.
        return SymbolLookup.loaderLookup().find(name)
                .or(() -> Linker.nativeLinker().defaultLookup().find(name));
    }
}
