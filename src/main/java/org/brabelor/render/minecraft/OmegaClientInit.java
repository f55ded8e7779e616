/*
 * Initializes the client side once at startup: it loads the configuration and materials, loads the
 * native library, opens the memory bridge with an ABI check, registers the timeline callback and
 * resolves the native shutdown entry point. It then registers the F6 key that opens the settings
 * screen, the atlas animation tick and the automatic session, and ties shutdown to client stop.
 * The static fields link the two ends. The managers created during loading are exactly what
 * shutdown later releases, and shutdown does nothing if the library never loaded.
 */
package org.brabelor.render.minecraft;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.SymbolLookup;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.glfw.GLFW;
import org.brabelor.render.config.OmegaConfigManager;
import org.brabelor.render.config.OmegaConfigScreen;
import org.brabelor.render.material.MaterialManager;
import org.brabelor.render.memory.MemoryManager;
import org.brabelor.render.sync.TimelineManager;

/**
 * Point d'entrée client — lecture de la config, matières, chargement de la DLL native, pont mémoire,
 * callback de timeline, puis enregistrement d'une {@link KeyMapping} ouvrant {@link OmegaConfigScreen}
 * et de la session automatique.
 */
public class OmegaClientInit implements ClientModInitializer {

    /**
     * Passed to omega_init_memory_bridge. A false return turns nativeLoaded back off, so the Java
     * and native sides must be built against the same value.
     */
    private static final int ABI_VERSION = 5;

    /**
     * Set only after System.load or loadLibrary succeeds. It is reset if the bridge refuses the
     * ABI or any later step throws, so a later call to loadNativeLibrary tries again.
     */
    private static boolean nativeLoaded = false;
    /**
     * Created on the first successful load and kept even when the bridge refuses the ABI. shutdown
     * treats a non-null value as the sign that there is something to release.
     */
    private static MemoryManager memoryManager;
    private static TimelineManager timelineManager;
    /**
     * Stays null unless every earlier native step succeeded; shutdown then skips the native call.
     */
    private static MethodHandle shutdownHandle;
    /**
     * volatile together with the synchronized shutdown makes the release run at most once, even if
     * it is triggered twice.
     */
    private static volatile boolean shutdownDone = false;

    private static final KeyMapping.Category OMEGA_KEY_CATEGORY =
        KeyMapping.Category.register(Identifier.fromNamespaceAndPath("brabelor", "main"));
    private static KeyMapping configKey;

    /**
     * Path inside the jar; only a Windows x86-64 binary is looked up here.
     */
    private static final String PACKAGED_NATIVE =
        "/natives/windows-x86_64/project_omega_native.dll";

    @Override
    public void onInitializeClient() {
        System.out.println("[OMEGA] Initializing Project OMEGA client...");

        OmegaConfigManager.load();
        MaterialManager.init(FabricLoader.getInstance().getConfigDir());
        // Les matières PBR vivent dans les ressources : elles sont relues à chaque rechargement des ressources client.
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override public Identifier getFabricId() {
                return Identifier.fromNamespaceAndPath("brabelor", "materials");
            }
            @Override public void onResourceManagerReload(ResourceManager gestionnaire) {
                MaterialManager.reload(gestionnaire);
            }
        });
        // Any load failure is caught inside this call, so the key, tick and lifecycle
        // registrations below still happen even when native rendering is unavailable.
        loadNativeLibrary();

        configKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.brabelor.config", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F6, OMEGA_KEY_CATEGORY));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every queued press, so two presses within one tick open the screen
            // twice.
            while (configKey.consumeClick()) {
                client.setScreenAndShow(new OmegaConfigScreen());
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> AtlasAnimation.tick());

        OmegaAutoSession.registerIfEnabled();

        // Without this hook the native renderer and managers would never be released when the game
        // closes.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> shutdown());
    }

    /**
     * Extract the packaged binary to its versioned absolute path next to the game, then also
     * extract every packaged NVIDIA Streamline binary into a {@code streamline} folder beside it.
     */
    private static Path extractNativeLibrary() throws IOException {
        // Each mod version gets its own folder, so a DLL left by another version is not reused;
        // "dev" is used when the mod container cannot be found.
        final String version = FabricLoader.getInstance()
            .getModContainer("brabelor")
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse("dev");
        final Path target = FabricLoader.getInstance().getGameDir()
            .resolve("brabelor").resolve("natives").resolve(version)
            .resolve("project_omega_native.dll");
        try (InputStream in = OmegaClientInit.class.getResourceAsStream(PACKAGED_NATIVE)) {
            if (in == null) throw new FileNotFoundException(
                "La bibliothèque native est absente du jar (" + PACKAGED_NATIVE + ").");
            final byte[] bytes = in.readAllBytes();
            // The existing file is kept when its size equals the packaged byte count, so repeated
            // launches skip the write. Only the size is compared.
            if (!Files.exists(target) || Files.size(target) != bytes.length) {
                Files.createDirectories(target.getParent());
                Files.write(target, bytes);
                System.out.println("[OMEGA] Bibliothèque native extraite dans « " + target + " ».");
            }
        } finally {
            // Runs even when the main DLL could not be extracted; a missing Streamline binary
            // only leaves DLSS unavailable.
            extractStreamline(target.getParent());
        }
        return target;
    }

    /** Binaires NVIDIA Streamline empaquetés ; chacun est facultatif. */
    private static final String[] PACKAGED_STREAMLINE = {
        "sl.interposer.dll", "sl.common.dll",
        "sl.dlss.dll", "nvngx_dlss.dll",
        "sl.dlss_d.dll", "nvngx_dlssd.dll",
        "sl.dlss_g.dll", "nvngx_dlssg.dll",
        "NvLowLatencyVk.dll"
    };

    /**
     * For each name in PACKAGED_STREAMLINE, copies the jar resource into dossier/streamline using
     * the same size check as the main DLL. A missing resource is skipped and a failure is logged
     * for that file only, so one bad file does not stop the others.
     */
    private static void extractStreamline(Path dossier) {
        int extraits = 0;
        for (String nom : PACKAGED_STREAMLINE) {
            final String ressource = "/natives/windows-x86_64/streamline/" + nom;
            try (InputStream in = OmegaClientInit.class.getResourceAsStream(ressource)) {
                if (in == null) continue; // entry simply not packaged: tolerated, contributes nothing
                final byte[] bytes = in.readAllBytes();
                final Path cible = dossier.resolve("streamline").resolve(nom);
                if (!Files.exists(cible) || Files.size(cible) != bytes.length) {
                    Files.createDirectories(cible.getParent());
                    Files.write(cible, bytes);
                }
                // Counts files already up to date as well as files newly written, so the total
                // reflects what is on disk.
                extraits++;
            } catch (IOException | RuntimeException echec) {
                // Un échec n'interrompt pas l'initialisation : seul DLSS est perdu.
                System.out.println("[OMEGA] " + nom + " non extrait (" + echec
                    + ") — DLSS sera indisponible, FSR 3.1 prendra le relais.");
            }
        }
        if (extraits > 0) {
            System.out.println("[OMEGA] " + extraits + " binaire(s) NVIDIA Streamline disponibles dans « "
                + dossier.resolve("streamline") + " ».");
        }
    }

    /** Tente java.library.path, puis extrait la bibliothèque du jar et la charge via son chemin absolu. */
    public static void loadNativeLibrary() {
        // Returns at once after a successful load; after a failure the flag is false, so calling
        // again retries the whole sequence.
        if (nativeLoaded) return;

        try {
            try {
                // The system library path is tried first. On UnsatisfiedLinkError the DLL is
                // extracted, and an IOException from extraction falls through to the outer catch.
                System.loadLibrary("project_omega_native");
            } catch (UnsatisfiedLinkError fromLibraryPath) {
                System.load(extractNativeLibrary().toAbsolutePath().toString());
            }
            nativeLoaded = true;
            System.out.println("[OMEGA] Native library loaded successfully.");

            // The managers are created once and survive retries, so a second attempt does not
            // replace instances already handed out by the getters.
            if (memoryManager == null) memoryManager = new MemoryManager();
            if (timelineManager == null) timelineManager = new TimelineManager();

            Linker linker = Linker.nativeLinker();
            // loaderLookup sees libraries loaded by this class loader, which includes the one just
            // loaded by System.load or loadLibrary.
            SymbolLookup lookup = SymbolLookup.loaderLookup();

            MethodHandle initBridge = linker.downcallHandle(
                lookup.find("omega_init_memory_bridge").orElseThrow(),
                FunctionDescriptor.of(ValueLayout.JAVA_BOOLEAN, ValueLayout.JAVA_INT));
            // invokeExact needs the exact types in the descriptor: an int argument and a boolean
            // cast result. Any other types throw WrongMethodTypeException, which ends in the catch
            // below.
            boolean bridgeOk = (boolean) initBridge.invokeExact(ABI_VERSION);
            System.out.println("[OMEGA] Memory bridge: " + (bridgeOk ? "OK" : "FAILED"));
            if (!bridgeOk) {
                System.err.println("[OMEGA] Version d'ABI refusée par la bibliothèque native — rendu "
                    + "désactivé. Recompilez le natif et le Java ensemble.");
                // memoryManager stays non-null here, so shutdown will still release the managers.
                nativeLoaded = false;
                return;
            }

            MethodHandle registerCb = linker.downcallHandle(
                lookup.find("omega_register_timeline_callback").orElseThrow(),
                FunctionDescriptor.ofVoid(ValueLayout.ADDRESS));
            // Hands the native side the address of the upcall stub, through which it calls back
            // into TimelineManager.
            registerCb.invokeExact(timelineManager.getUpcallStub());
            System.out.println("[OMEGA] Timeline callback registered.");

            shutdownHandle = linker.downcallHandle(
                lookup.find("omega_shutdown").orElseThrow(),
                FunctionDescriptor.ofVoid());

        } catch (Throwable e) {
            // Throwable also covers a missing symbol, thrown as NoSuchElementException by
            // orElseThrow, and errors raised inside the native calls.
            System.err.println("[OMEGA] FATAL: Failed to load native library!");
            e.printStackTrace();
            nativeLoaded = false;
        }
    }

    /** Arrêt propre idempotent, déclenché à la fermeture du client. */
    public static synchronized void shutdown() {
        // Les gestionnaires existent dès la bibliothèque chargée, même si le pont l'a refusée ensuite.
        if (shutdownDone || memoryManager == null) return;
        // The flag is set before the native call, so a failing or repeated call never runs the
        // release twice.
        shutdownDone = true;
        System.out.println("[OMEGA] Shutting down renderer...");
        try {
            if (shutdownHandle != null) shutdownHandle.invokeExact();
        } catch (Throwable e) {
            System.err.println("[OMEGA] Native shutdown failed: " + e);
        }
        // RenderHook is closed only after the native shutdown call, and the managers are released
        // last.
        RenderHook.close();
        if (timelineManager != null) timelineManager.shutdown();
        if (memoryManager != null) memoryManager.shutdown();
        System.out.println("[OMEGA] Shutdown complete.");
    }

    public static boolean isNativeLoaded() { return nativeLoaded; }
    public static MemoryManager getMemoryManager() { return memoryManager; }
    public static TimelineManager getTimelineManager() { return timelineManager; }
}
