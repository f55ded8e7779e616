/*
 * Loads native engine entry points through the Java foreign function API once, when the class is
 * first used, and starts the engine on Minecraft's own Vulkan device when it can or on a separate
 * device otherwise. After that, onFlipFrame runs on each presented image: it attaches the window
 * surface on the first call, flushes pending atlas, palette and settings updates, then opens and
 * submits one engine frame. pushFrameData fills a persistent off-heap frame struct with matrices
 * expressed relative to a floating render origin, plus sun, medium and dynamic lights, and sends
 * it. Every entry point checks the volatile flags vulkanInitialized and surfaceAttached first and
 * does nothing until they are set. Native failures are logged and never thrown, and repeated frame
 * failures are throttled by cause.
 */
package org.brabelor.render.minecraft;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vulkan.VulkanDevice;
import com.mojang.blaze3d.vulkan.VulkanQueue;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFWNativeWin32;
import org.lwjgl.vulkan.VkDevice;
import org.brabelor.render.config.OmegaConfigManager;
import org.brabelor.render.material.DynamicLights;
import org.brabelor.render.material.MaterialManager;
import org.brabelor.render.material.MaterialScanner;
import org.brabelor.render.material.MaterialTable;
import org.brabelor.render.minecraft.ffi.CapabilitiesStruct;
import org.brabelor.render.minecraft.ffi.FrameDataStruct;
import org.brabelor.render.minecraft.mixin.GpuDeviceAccessor;

/**
 * Render Hook for Project OMEGA
 *
 * Forwards Minecraft's frame data (camera, sun, lights, geometry, textures)
 * to the native OMEGA rendering engine.
 */
public class RenderHook {

    /**
     * Set only by the static initializer when initialiseEngine returns 0, and cleared by close;
     * volatile so threads other than the loader see the change.
     */
    private static volatile boolean vulkanInitialized = false;
    /**
     * Set only after both the window attach and the swapchain creation succeed in onFlipFrame;
     * frame, geometry and light pushes wait for it, while texture uploads only need
     * vulkanInitialized.
     */
    private static volatile boolean surfaceAttached = false;

    // MethodHandle for Vulkan init
    private static MethodHandle vulkanInitHandle;
    // Mode partagé : le moteur voit le périphérique de Minecraft.
    private static MethodHandle vulkanInitSharedHandle;
    /**
     * Used only by compositeBlit and compositeDepth, which return -1 while the engine is not
     * initialised.
     */
    private static MethodHandle compositeBlitHandle;
    private static MethodHandle compositeDepthHandle;
    private static MethodHandle setCompositingHandle;
    /**
     * Becomes true only when the shared-device init returns 0; the own-device path leaves it
     * false.
     */
    private static volatile boolean sharingMinecraftDevice = false;
    private static MethodHandle beginFrameHandle;
    private static MethodHandle endFrameHandle;
    private static MethodHandle attachWindowHandle;
    private static MethodHandle createSwapchainHandle;
    private static MethodHandle pushFrameDataHandle;
    private static MethodHandle pushGeometryHandle;
    private static MethodHandle pushLightHandle;
    private static MethodHandle pushMaterialHandle;
    private static MethodHandle setDynamicLightsHandle;
    private static MethodHandle requestSceneClearHandle;
    private static MethodHandle sceneEpochHandle;
    private static MethodHandle takeReloadableHandle;
    private static MethodHandle pushTextureHandle;
    private static MethodHandle pushTextureRegionHandle;
    private static MethodHandle setRenderSettingsHandle;
    private static MethodHandle setSurfaceVisibleHandle;
    /** Vrai une fois la position de caméra consignée dans le journal. */
    private static boolean loggedCameraPosition = false;

    /** Le rendu 16:9 que le moteur reçoit et présente à l'écran. */
    private static final int DEBUG_OVERLAY_WIDTH = 480;
    private static final int DEBUG_OVERLAY_HEIGHT = 270;

    // Off-heap struct for frame data (persistent, reused across frames)
    private static final Arena frameDataArena = Arena.ofShared();
    /**
     * Allocated once and rewritten in place every frame, then handed to the engine by address; it
     * lives until close() closes the shared arena, after which any access throws.
     */
    private static final MemorySegment frameDataSegment =
            frameDataArena.allocate(FrameDataStruct.LAYOUT);
    // Sources dynamiques : 16 octets par source (position relative, couleur).
    private static final MemorySegment sourcesDynamiquesSegment =
            frameDataArena.allocate(1024L);

    static {
        // Catching Throwable keeps class loading from failing: a missing symbol (Optional.get
        // throws) or a failed init leaves the remaining handles null and vulkanInitialized false,
        // so every public method quietly does nothing.
        try {
            // Ensure the native library is loaded before looking up its symbols.
            OmegaClientInit.loadNativeLibrary();
            // With no native library, no handle is bound and the class stays inert.
            if (OmegaClientInit.isNativeLoaded()) {
                // The loader lookup only sees libraries loaded by this class's loader, which is
                // why loadNativeLibrary has to run just before it.
                SymbolLookup lookup = SymbolLookup.loaderLookup();
                Linker linker = Linker.nativeLinker();

                // Each descriptor must match the native signature; call sites use invokeExact, so
                // their casts, such as (int) on a JAVA_INT return, have to match the descriptor
                // exactly or the call throws.
                vulkanInitHandle = linker.downcallHandle(
                        lookup.find("omega_vulkan_init").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT)
                );

                // Bascule du mode composition.
            setCompositingHandle = linker.downcallHandle(
                    lookup.find("omega_set_compositing").get(),
                    FunctionDescriptor.ofVoid(ValueLayout.JAVA_BOOLEAN)
            );

                // Composition de la profondeur (chemin de composition).
            compositeDepthHandle = linker.downcallHandle(
                    lookup.find("omega_composite_depth").get(),
                    FunctionDescriptor.of(ValueLayout.JAVA_INT,
                            ValueLayout.ADDRESS, ValueLayout.ADDRESS, ValueLayout.JAVA_INT,
                            ValueLayout.ADDRESS, ValueLayout.JAVA_INT,
                            ValueLayout.JAVA_INT, ValueLayout.JAVA_INT)
            );

                // Blit de l'image du moteur vers une image de Minecraft (chemin de composition).
            compositeBlitHandle = linker.downcallHandle(
                    lookup.find("omega_composite_blit").get(),
                    FunctionDescriptor.of(ValueLayout.JAVA_INT,
                            ValueLayout.ADDRESS, ValueLayout.ADDRESS,
                            ValueLayout.JAVA_INT, ValueLayout.JAVA_INT)
            );

            // Mode partagé : le moteur réutilise le périphérique de Minecraft.
            vulkanInitSharedHandle = linker.downcallHandle(
                    lookup.find("omega_vulkan_init_shared").get(),
                    FunctionDescriptor.of(ValueLayout.JAVA_INT,
                            ValueLayout.ADDRESS, ValueLayout.ADDRESS, ValueLayout.ADDRESS,
                            ValueLayout.JAVA_INT, ValueLayout.ADDRESS)
            );

                // Frame open and close both return status codes; onFlipFrame treats a negative
                // open result and any non-zero close result as a failure.
                beginFrameHandle = linker.downcallHandle(
                        lookup.find("omega_vulkan_begin_frame").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT)
                );

                endFrameHandle = linker.downcallHandle(
                        lookup.find("omega_vulkan_end_frame").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT)
                );

                // Takes the native window handle as a pointer.
                attachWindowHandle = linker.downcallHandle(
                        lookup.find("omega_vulkan_attach_window").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS)
                );

                // Takes the swapchain width and height as two ints.
                createSwapchainHandle = linker.downcallHandle(
                        lookup.find("omega_vulkan_create_swapchain").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT)
                );

                // No return code, so a rejected frame struct cannot be detected here.
                pushFrameDataHandle = linker.downcallHandle(
                        lookup.find("omega_push_frame_data").get(),
                        FunctionDescriptor.ofVoid(ValueLayout.ADDRESS)
                );

                // Receive a geometry buffer.
                pushGeometryHandle = linker.downcallHandle(
                        lookup.find("omega_push_geometry_buffer").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS)
                );

                // Demande au moteur de vider sa scène.
                requestSceneClearHandle = linker.downcallHandle(
                        lookup.find("omega_request_scene_clear").get(),
                        FunctionDescriptor.ofVoid()
                );

                // Génération courante de la scène.
                sceneEpochHandle = linker.downcallHandle(
                        lookup.find("omega_scene_epoch").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT)
                );

                // Sections à recharger après éviction par le moteur.
                takeReloadableHandle = linker.downcallHandle(
                        lookup.find("omega_take_reloadable_sections").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT,
                                ValueLayout.ADDRESS, ValueLayout.JAVA_INT)
                );

                // A negative return is logged as a refused light buffer by pushLightBuffer.
                pushLightHandle = linker.downcallHandle(
                        lookup.find("omega_push_light_buffer").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS)
                );

                // Éclairage dynamique.
                setDynamicLightsHandle = linker.downcallHandle(
                        lookup.find("omega_set_dynamic_lights").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT,
                                ValueLayout.ADDRESS, ValueLayout.JAVA_INT)
                );

                // Palette de matériaux.
                pushMaterialHandle = linker.downcallHandle(
                        lookup.find("omega_push_material_palette").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT,
                                ValueLayout.ADDRESS, ValueLayout.JAVA_INT)
                );

                // Upload texture data.
                pushTextureHandle = linker.downcallHandle(
                        lookup.find("omega_push_texture_data").get(),
                        FunctionDescriptor.ofVoid(ValueLayout.ADDRESS)
                );

                // Mise à jour d'une région de texture : six entiers puis le tampon de pixels.
                pushTextureRegionHandle = linker.downcallHandle(
                        lookup.find("omega_push_texture_region").get(),
                        FunctionDescriptor.ofVoid(
                                ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT,
                                ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT,
                                ValueLayout.ADDRESS)
                );

                // Applique la structure RenderSettingsStruct sur le moteur actif.
                setRenderSettingsHandle = linker.downcallHandle(
                        lookup.find("omega_set_render_settings").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS)
                );

                // Affiche ou masque l'image du moteur au-dessus de Minecraft.
                setSurfaceVisibleHandle = linker.downcallHandle(
                        lookup.find("omega_set_surface_visible").get(),
                        FunctionDescriptor.ofVoid(ValueLayout.JAVA_BOOLEAN)
                );

                // Essaie d'abord le périphérique de Minecraft, sinon un périphérique propre.
                int result = initialiseEngine();
                // Only a 0 result marks the engine usable; any other code leaves all methods inert
                // for the rest of the session.
                if (result == 0) {
                    vulkanInitialized = true;
                    System.out.println("[OMEGA] Moteur initialisé"
                            + (sharingMinecraftDevice ? " sur le périphérique de Minecraft." : " sur son propre périphérique."));
                } else {
                    // The code comes from whichever init ran, shared or own device.
                    System.err.println("[OMEGA] Vulkan init failed with code: " + result);
                }
            }

        } catch (Throwable e) {
            // Reached when any binding or init throws; handles bound before the failure stay set,
            // but vulkanInitialized stays false.
            System.err.println("[OMEGA] Failed to initialize render hook");
            e.printStackTrace();
        }
    }

    /**
     * Tente le partage du périphérique de Minecraft ; si celui-ci est inaccessible,
     * le moteur s'initialise sur son propre périphérique. Un partage refusé renvoie
     * son code d'erreur.
     */
    private static int initialiseEngine() throws Throwable {
        // Le partage n'est tenté que si Minecraft rend en Vulkan avec le ray tracing disponible.
        try {
            // Sharing is attempted only when both checks pass; otherwise control falls through to
            // the own-device init.
            if (OmegaVulkanBridge.minecraftUsesVulkan()
                    && OmegaVulkanBridge.rayTracingAvailable()) {
                // No device yet means no sharing; the engine then starts on its own device.
                GpuDevice device = RenderSystem.tryGetDevice();
                if (device != null) {
                    // The accessor mixin exposes the backend behind Minecraft's GpuDevice; only a
                    // Vulkan backend can be shared.
                    Object backend = ((GpuDeviceAccessor) device).omega$backend();
                    if (backend instanceof VulkanDevice vk) {
                        VkDevice vkDevice = vk.vkDevice();
                        VulkanQueue queue = vk.graphicsQueue();
                        // Raw Vulkan handle addresses are wrapped as zero-length segments so they
                        // cross to native code as plain pointers.
                        MemorySegment instance = MemorySegment.ofAddress(vk.instance().vkInstance().address());
                        MemorySegment physical = MemorySegment.ofAddress(vkDevice.getPhysicalDevice().address());
                        MemorySegment logical = MemorySegment.ofAddress(vkDevice.address());
                        MemorySegment vkQueue = MemorySegment.ofAddress(queue.vkQueue().address());
                        // The queue family index is cast to int so the call site matches the
                        // JAVA_INT slot that invokeExact requires.
                        int shared = (int) vulkanInitSharedHandle.invokeExact(
                                instance, physical, logical, (int) queue.queueFamilyIndex(), vkQueue);
                        // Success on the shared device marks sharing and returns early, so the
                        // own-device init never runs.
                        if (shared == 0) {
                            sharingMinecraftDevice = true;
                            // Le cache d'ombrage a pu être rempli avant ce partage : on le jette.
                            OmbrageCardinal.invaliderLeCache();
                            return 0;
                        }
                        // A refused share returns its own code with no fallback to the own-device
                        // init, so vulkanInitialized stays false.
                        System.err.println("[OMEGA] Partage du périphérique de Minecraft refusé (code " + shared + ").");
                        return shared;
                    }
                }
            }
        } catch (LinkageError | RuntimeException e) {
            // Only linkage and runtime errors fall back to the own-device init; any other
            // Throwable propagates to the static initializer's catch.
            System.err.println("[OMEGA] Périphérique de Minecraft inaccessible : " + e);
        }
        // Own-device init, reached when sharing is not possible or the Minecraft device cannot be
        // reached.
        return (int) vulkanInitHandle.invokeExact();
    }

    /**
     * Compose l'image du moteur sur l'image de Minecraft (mode partagé).
     *
     * @return le code du pont natif, -1 si le moteur n'est pas initialisé
     */
    public static int compositeBlit(MemorySegment commandBuffer, MemorySegment targetImage, int width, int height) throws Throwable {
        // Needs both a successful init and a bound handle; either missing yields -1.
        if (vulkanInitialized && compositeBlitHandle != null) {
            return (int) compositeBlitHandle.invokeExact(commandBuffer, targetImage, width, height);
        }
        return -1; // NOT_INITIALIZED
    }

    /**
     * Compose la couleur et la profondeur du moteur avec celles de Minecraft (mode partagé).
     *
     * @return le code du pont natif, -1 si le moteur n'est pas initialisé
     */
    public static int compositeDepth(MemorySegment commandBuffer, MemorySegment colorView, int colorFormat,
                                     MemorySegment depthView, int depthFormat, int width, int height) throws Throwable {
        if (vulkanInitialized && compositeDepthHandle != null) {
            return (int) compositeDepthHandle.invokeExact(commandBuffer, colorView, colorFormat,
                    depthView, depthFormat, width, height);
        }
        return -1; // NOT_INITIALIZED
    }

    /**
     * Active ou désactive le mode composition du moteur.
     */
    public static void setCompositing(boolean enabled) {
        // Null when the native library is absent or binding stopped earlier; unlike the composite
        // calls, this does not check vulkanInitialized.
        if (setCompositingHandle == null) {
            return;
        }
        try {
            // Failures are logged and swallowed, so callers cannot tell whether the mode changed.
            setCompositingHandle.invokeExact(enabled);
        } catch (Throwable e) {
            System.err.println("[OMEGA] Mode composition refusé : " + e);
        }
    }

    /**
     * Vrai quand le moteur rend sur le périphérique de Minecraft (chemin de composition).
     */
    public static boolean isSharingMinecraftDevice() {
        // Reflects the outcome of initialiseEngine: true only after a successful shared init.
        return sharingMinecraftDevice;
    }

    /**
     * Origine du rendu : translation soustraite des positions du monde avant envoi au GPU,
     * alignée sur une maille de 512 blocs, pour garder des coordonnées flottantes précises
     * autour de la caméra.
     */
    private static final int MAILLE_ORIGINE = 512;
    /**
     * Integer.MIN_VALUE marks that no origin has been chosen yet; majOrigineDeRendu treats it as
     * the first call.
     */
    private static int origineRenduX = Integer.MIN_VALUE;
    private static int origineRenduY = 0;
    private static int origineRenduZ = 0;

    private static void majOrigineDeRendu(Vec3 pos) {
        // The first call always sets an origin, wherever the camera is.
        boolean premiere = (origineRenduX == Integer.MIN_VALUE);
        // Recentre dès que la caméra s'écarte d'une maille et demie de l'origine sur un axe.
        double seuil = MAILLE_ORIGINE * 1.5;
        // The threshold is 768 blocks on any axis, which gives hysteresis: with origin 0 and
        // camera x=800 the origin becomes 512, and moving back to x=500 is only 12 blocks away, so
        // no recentre happens.
        if (premiere
                || Math.abs(pos.x - origineRenduX) >= seuil
                || Math.abs(pos.y - origineRenduY) >= seuil
                || Math.abs(pos.z - origineRenduZ) >= seuil) {
            // Math.floor keeps the origin at or below the camera on each axis, even for negative
            // positions: x=-10 gives floor(-0.0195) = -1, so the origin is -512.
            origineRenduX = (int) Math.floor(pos.x / MAILLE_ORIGINE) * MAILLE_ORIGINE;
            origineRenduY = (int) Math.floor(pos.y / MAILLE_ORIGINE) * MAILLE_ORIGINE;
            origineRenduZ = (int) Math.floor(pos.z / MAILLE_ORIGINE) * MAILLE_ORIGINE;
            System.out.println("[OMEGA] Origine de rendu recentree sur "
                    + origineRenduX + ", " + origineRenduY + ", " + origineRenduZ
                    + " (camera a " + (long) pos.x + ", " + (long) pos.y + ", " + (long) pos.z + ").");
        }
    }

    /** Vrai une fois le diagnostic du moteur consigné dans le journal. */
    private static boolean diagnosticLogged = false;

    /**
     * Consigne une fois l'état du moteur dans le journal, dès qu'il tourne.
     */
    private static void omegaLogDiagnosticOnce() {
        // Once the report has been written this returns at once, so the capabilities query runs
        // only until the engine is seen running.
        if (diagnosticLogged) {
            return;
        }
        // Before the engine runs this returns the unavailable state, and the flag stays false, so
        // the query is retried on the next frame.
        CapabilitiesStruct.Capabilities caps = capabilities();
        if (!caps.engineRunning()) {
            return; // le moteur ne tourne pas encore
        }
        // Set before building the text so the report is printed once even if a later step throws.
        diagnosticLogged = true;
        StringBuilder sb = new StringBuilder("[OMEGA] Diagnostic du moteur :");
        sb.append("\n  carte          : ").append(caps.deviceName())
                .append(" (").append(caps.vramTotalMb()).append(" Mio)");
        sb.append("\n  peripherique   : ")
                .append(caps.sharedDevice()
                        ? "celui de Minecraft (composition possible)"
                        : "propre au mod (fenetre de recouvrement)");
        sb.append("\n  rendu          : ")
                .append(caps.renderWidth()).append('x').append(caps.renderHeight())
                .append(" -> ").append(caps.displayWidth()).append('x').append(caps.displayHeight());
        sb.append("\n  disponible     : ")
                .append("ray tracing ").append(caps.rayTracing() ? "oui" : "NON")
                .append(", FSR 3.1 ").append(caps.fsr3() ? "oui" : "non")
                .append(", DLSS ").append(caps.dlss() ? "oui" : "non")
                .append(", generation d'images ").append(caps.frameGeneration() ? "oui" : "non");
        sb.append("\n  validation     : ")
                .append(caps.validationActive() ? "ACTIVE" : "absente (le verdict d'arret ne vaudra rien)");
        sb.append("\n  budget scene   : ").append(caps.vramBudgetMb()).append(" Mio");
        System.out.println(sb);
    }

    // Track engine state for on/off transitions.
    private static boolean engineWasEnabled = true;

    /**
     * Appelé à chaque présentation d'image : attache la surface au premier passage,
     * puis ouvre et soumet la frame du moteur.
     *
     * @param glfwWindow The GLFW window handle of Minecraft's window
     */
    public static void onFlipFrame(long glfwWindow) {
        if (!vulkanInitialized) {
            return;
        }

        // Moteur désactivé : Minecraft rend seul, aucune surface au-dessus.
        boolean engineEnabled = OmegaConfigManager.get().enabled;
        // engineWasEnabled starts true, so a session starting enabled does not toggle, while one
        // starting disabled hides the surface on the first frame.
        if (engineEnabled != engineWasEnabled) {
            engineWasEnabled = engineEnabled;
            setSurfaceVisible(engineEnabled);
            System.out.println("[OMEGA] Moteur de rendu " + (engineEnabled ? "activé." : "désactivé — Minecraft rend seul."));
        }
        // While disabled nothing else runs: no attach, no uploads, no engine frame.
        if (!engineEnabled) {
            return;
        }

        // Diagnostic au réveil du jeu : état moteur, capacités, flags.
        omegaLogDiagnosticOnce();

        // Attach window + create swapchain on first frame
        if (!surfaceAttached) {
            try {
                // Takes the Win32 window handle of the GLFW window, so this attach path works only
                // on Windows.
                long hwnd = GLFWNativeWin32.glfwGetWin32Window(glfwWindow);
                MemorySegment hwndSegment = MemorySegment.ofAddress(hwnd);

                int attachResult = (int) attachWindowHandle.invokeExact(hwndSegment);
                // Returning without setting surfaceAttached means the next frame retries the
                // attach.
                if (attachResult != 0) {
                    System.err.println("[OMEGA] Failed to attach window: " + attachResult);
                    return;
                }

                // Chaîne d'échange 16:9 de la fenêtre au-dessus de Minecraft.
                int swapResult = (int) createSwapchainHandle.invokeExact(DEBUG_OVERLAY_WIDTH, DEBUG_OVERLAY_HEIGHT);
                // A swapchain failure also leaves surfaceAttached false, so the next frame repeats
                // both the attach and the swapchain creation.
                if (swapResult != 0) {
                    System.err.println("[OMEGA] Failed to create swapchain: " + swapResult);
                    return;
                }

                // From here on, pushFrameData, pushGeometryBuffer and pushLightBuffer accept work.
                surfaceAttached = true;
                System.out.println("[OMEGA] Vulkan surface attached ("
                        + DEBUG_OVERLAY_WIDTH + "x" + DEBUG_OVERLAY_HEIGHT + ").");
            } catch (Throwable e) {
                // Any exception during attach skips this frame; the attach is retried on the next
                // frame.
                e.printStackTrace();
                return;
            }
        }

        // Pending atlas uploads are flushed every enabled frame, after the surface exists and
        // before the engine frame is opened.
        AtlasBridge.flushPending();

        // Palette de matériaux : poussée seulement quand elle a changé.
        MaterialManager.flushIfNeeded((palette, count) -> {
            // The palette callback checks its own handle, because binding may have stopped before
            // this symbol.
            if (pushMaterialHandle == null) {
                return;
            }
            // Only negative codes count as refusal.
            int rc = (int) pushMaterialHandle.invokeExact(palette, count);
            if (rc < 0) {
                System.err.println("[OMEGA] Palette de materiaux refusee : " + rc);
            }
        });

        // Settings changes are applied between the palette flush and the frame open.
        OmegaConfigManager.applyIfNeeded();

        try {
            // A negative open code skips the close and the recovery notice; zero or positive goes
            // on to submission.
            int beginResult = (int) beginFrameHandle.invokeExact();
            if (beginResult < 0) {
                signalerEtatDeFrame("ouverture de frame refusee", beginResult);
                return;
            }

            // Any non-zero submission code counts as a failure, which is stricter than the check
            // on frame open.
            int endResult = (int) endFrameHandle.invokeExact();
            if (endResult != 0) {
                signalerEtatDeFrame("soumission de frame en echec", endResult);
                return;
            }
            // A fully successful frame ends any failure streak and prints one recovery line.
            signalerFrameRetablie();

        } catch (Throwable e) {
            // Exceptions from the native calls are printed on each occurrence and bypass the
            // throttled failure report.
            e.printStackTrace();
        }
    }

    // ── État de frame distingué, signalé en rappel ────────────────────────
    // Une ligne dès le premier échec d'une cause, puis rien tant qu'elle
    // persiste, hormis un rappel périodique dans le journal.

    private static String derniereCauseDeFrame = null;
    /**
     * Code of the failure currently being tracked; paired with the cause to detect a new failure.
     */
    private static int derniereFrameFautive = 0;
    /**
     * Number of failing frames in the current streak, counting the first.
     */
    private static long framesFautives = 0;
    /**
     * System.nanoTime value at or after which the next reminder line may be printed.
     */
    private static long prochainRappelDeFrame = 0;

    /** Intervalle minimal entre deux lignes de rappel d'une même cause. */
    static final long RAPPEL_DE_FRAME_NANOS = 5_000_000_000L;

    /**
     * Signale un échec de frame : une ligne au changement de cause, puis un
     * rappel au plus par intervalle tant que la même cause tient.
     */
    private static void signalerEtatDeFrame(String cause, int code) {
        // The clock is read here and passed in, so ligneDEtatDeFrame decides only from its
        // arguments and the stored state.
        String ligne = ligneDEtatDeFrame(cause, code, System.nanoTime());
        if (ligne != null) {
            System.err.println(ligne);
        }
    }

    /** Signale le retour à la normale si un échec s'était établi. */
    private static void signalerFrameRetablie() {
        String ligne = ligneDeRetablissement();
        if (ligne != null) {
            System.out.println(ligne);
        }
    }

    /**
     * Décide de la ligne à imprimer pour un échec et met l'état à jour.
     * {@code null} = cause déjà signalée ET rappel pas encore dû.
     */
    static String ligneDEtatDeFrame(String cause, int code, long maintenantNanos) {
        // A failure is new when either the cause text or the code differs: cause A with code -3 at
        // t=0 prints and schedules a reminder at 5 s; the same failure at 2 s returns null with
        // count 2; at 5 s a reminder prints with the count; code -4 prints at once and resets the
        // count to 1.
        boolean nouvelle = !cause.equals(derniereCauseDeFrame) || code != derniereFrameFautive;
        if (nouvelle) {
            derniereCauseDeFrame = cause;
            derniereFrameFautive = code;
            framesFautives = 1;
            prochainRappelDeFrame = maintenantNanos + RAPPEL_DE_FRAME_NANOS;
            return "[OMEGA] " + cause + " (code " + code + ").";
        }
        // The count includes the silent frames, so reminders show the full streak length.
        framesFautives++;
        // Reminders are at least RAPPEL_DE_FRAME_NANOS apart, measured from the previous printed
        // line.
        if (maintenantNanos >= prochainRappelDeFrame) {
            prochainRappelDeFrame = maintenantNanos + RAPPEL_DE_FRAME_NANOS;
            return "[OMEGA] " + cause + " (code " + code + ") — toujours en cours, "
                    + framesFautives + " frames depuis le debut.";
        }
        return null;
    }

    /**
     * Ligne du retour à la normale, ou rien si aucune cause n'était en cours.
     * Consomme l'état : cause et durée tiennent dans la même ligne.
     */
    static String ligneDeRetablissement() {
        // No failure tracked means a normal frame prints nothing.
        if (derniereCauseDeFrame == null) {
            return null;
        }
        String ligne = "[OMEGA] Retour a la normale apres " + framesFautives
                + " frames de « " + derniereCauseDeFrame
                + " » (code " + derniereFrameFautive + ").";
        // The reminder deadline is left as it is; the next new failure overwrites it anyway.
        derniereCauseDeFrame = null;
        derniereFrameFautive = 0;
        framesFautives = 0;
        return ligne;
    }

    /** Oublie l'état de frame signalé. */
    static void oublierEtatDeFrame() {
        // Unlike the recovery path, this also clears the reminder deadline, giving a fully blank
        // state.
        derniereCauseDeFrame = null;
        derniereFrameFautive = 0;
        framesFautives = 0;
        prochainRappelDeFrame = 0;
    }

    /**
     * 99 is far outside the [-1, 1] range of the vertical component, so the first valid sun is
     * always logged.
     */
    private static float lastLoggedSunY = 99f;
    /** Dernière entrée de palette du milieu de la caméra signalée (0 = air, -1 = aucune). */
    private static int dernierMilieuPousse = -1;

    /**
     * Pose la direction du soleil d'après l'angle céleste du jeu : (−sin, cos, 0).
     * La direction est consignée quand sa hauteur change sensiblement.
     */
    private static void writeSunDirection(float sunAngleRadians, boolean valid) {
        if (!valid) {
            // Only the valid flag is cleared; the previous direction values stay in the struct.
            FrameDataStruct.setSunValid(frameDataSegment, false);
            return;
        }
        // Angle 0 gives (0, 1, 0), straight up; angle π/2 gives (-1, 0, 0), on the horizon toward
        // -X. The sun always moves in the XY plane.
        float x = (float) -Math.sin(sunAngleRadians);
        float y = (float) Math.cos(sunAngleRadians);
        FrameDataStruct.setSunDirection(frameDataSegment, 0, x);
        FrameDataStruct.setSunDirection(frameDataSegment, 1, y);
        FrameDataStruct.setSunDirection(frameDataSegment, 2, 0.0f);
        FrameDataStruct.setSunValid(frameDataSegment, true);
        // A new line is logged only when the vertical component moves by more than 0.035 since the
        // last logged value.
        if (Math.abs(y - lastLoggedSunY) > 0.035f) {
            lastLoggedSunY = y;
            // The clamp keeps asin defined when float rounding pushes y slightly past ±1.
            System.out.printf("[OMEGA] Soleil du jeu : angle=%.4f rad direction=(%.3f, %.3f, 0) élévation=%.1f°%n",
                    sunAngleRadians, x, y, Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, y)))));
        }
    }

    /**
     * Index d'entrée de palette du milieu dans lequel se trouve la caméra, pour
     * l'extinction volumique depuis l'œil. Seule l'eau est reconnue ; tout autre
     * milieu vaut 0.
     */
    private static int indexDuMilieu(FogType milieu) {
        // Anything other than water gives medium 0.
        if (milieu != FogType.WATER) {
            // Resetting to 0 only after a water index lets the next immersion log again, while
            // repeated dry frames stay silent.
            if (dernierMilieuPousse > 0) {
                dernierMilieuPousse = 0;
            }
            return 0;
        }
        MaterialTable table = MaterialScanner.table();
        // Before the material table exists, water also yields 0.
        if (table == null) {
            return 0;
        }
        int index = table.indexFor("minecraft:water");
        // Only positive indices are logged, and only when they change, so a long dive logs once.
        if (index > 0 && dernierMilieuPousse != index) {
            dernierMilieuPousse = index;
            System.out.println("[OMEGA] Camera IMMERGEE : milieu = entree de palette " + index
                    + " (extinction volumique active depuis l'oeil).");
        }
        // Negative indices are clamped to 0, so the struct never receives a negative medium.
        return Math.max(0, index);
    }

    /**
     * Push camera and projection matrices to the OMEGA engine.
     *
     * @param projection Projection matrix from Minecraft
     * @param orientation Camera rotation
     * @param pos Camera position in the world
     * @param frameIndex Current frame number
     */
    public static void pushFrameData(Matrix4f projection, Quaternionf orientation,
                                      Vec3 pos, int frameIndex,
                                      float sunAngleRadians, boolean sunValid,
                                      FogType milieu) {
        // Frame data waits for a working engine and an attached surface.
        if (!vulkanInitialized || !surfaceAttached || pushFrameDataHandle == null) {
            return;
        }

        // Redemande les sections évincées par le moteur.
        redemanderSectionsEvincees();

        // Rapport d'ombrage cuit : toutes les 200 frames jusqu'au premier rapport,
        // puis toutes les 1800 frames.
        if (++framesAvantRapportDOmbrage >= (rapportDOmbrageEmis ? 1800 : 200)) {
            // The counter is incremented before the comparison, so the first report comes on frame
            // 200; while the report is null the 200-frame cadence continues.
            framesAvantRapportDOmbrage = 0;
            String rapport = MeshDataBridge.rapportDOmbrageCuit();
            if (rapport != null) {
                rapportDOmbrageEmis = true;
                System.out.println(rapport);
            }
        }

        // Une projection non finie ou dégénérée (m00/m11 NaN, infini ou m11 nul) est
        // ignorée : rien n'est poussé pour cette frame.
        // Consigne une fois la convention de projection : champ vertical implicite
        // et sens de l'axe Y du clip selon le signe de m11.
        if (!loggedProjectionConvention
                && Float.isFinite(projection.m00()) && Float.isFinite(projection.m11())
                && projection.m11() != 0f) {
            // Logged once, only from a projection that passes the same validity test as the push
            // below.
            loggedProjectionConvention = true;
            // fovY = 2·atan(1/|m11|); for example m11 = 1.732 gives about 60°. A negative m11
            // means clip y = -1 is at the top.
            System.out.printf("[OMEGA] Projection de Minecraft : m11=%.4f -> fovY=%.1f deg, clip y=-1 %s%n",
                    projection.m11(),
                    Math.toDegrees(2.0 * Math.atan(1.0 / Math.abs(projection.m11()))),
                    projection.m11() < 0f ? "EN HAUT (Vulkan)" : "EN BAS (OpenGL)");
        }
        // An invalid projection pushes nothing this frame, including lights and sun, and leaves
        // the struct with its previous values.
        if (Float.isFinite(projection.m00())
                && Float.isFinite(projection.m11())
                && projection.m11() != 0f) {
            // Origine flottante : le rendu vit autour de l'origine, la caméra aussi.
            majOrigineDeRendu(pos);
            // Subtraction is done in double before narrowing, so float precision is kept near the
            // camera even far from world zero.
            float relX = (float) (pos.x - origineRenduX);
            float relY = (float) (pos.y - origineRenduY);
            float relZ = (float) (pos.z - origineRenduZ);
            // Copies the projection so the caller's matrix is not altered by invert().
            Matrix4f projInverse = new Matrix4f(projection).invert();
            // invViewMatrix porte la caméra complète, rotation comprise.
            Matrix4f viewInverse = new Matrix4f().translation(relX, relY, relZ).rotate(orientation);
            // The view matrix is the inverse of the camera-to-world transform built from the
            // relative position and orientation.
            Matrix4f view = new Matrix4f(viewInverse).invert();
            // JOML's mul multiplies on the right, so this is projection × view, which maps
            // origin-relative world positions to clip space.
            Matrix4f viewProj = new Matrix4f(projection).mul(view);

            // Une seule fois : position de caméra reçue.
            if (!loggedCameraPosition) {
                System.out.println("[OMEGA] Camera pos: " + pos.x + ", " + pos.y + ", " + pos.z);
                loggedCameraPosition = true;
            }

            // JOML fills the array in column-major order, which is the order the struct receives
            // through the indexed setters.
            float[] tmp = new float[16];
            projInverse.get(tmp);
            for (int i = 0; i < 16; i++) {
                FrameDataStruct.setInvProjMatrix(frameDataSegment, i, tmp[i]);
            }
            viewInverse.get(tmp);
            for (int i = 0; i < 16; i++) {
                FrameDataStruct.setInvViewMatrix(frameDataSegment, i, tmp[i]);
            }
            // View*Projection dans le repère centré sur l'origine de rendu.
            viewProj.get(tmp);
            for (int i = 0; i < 16; i++) {
                FrameDataStruct.setViewProjMatrix(frameDataSegment, i, tmp[i]);
            }
            // The camera position is relative to the render origin, consistent with the matrices.
            FrameDataStruct.setCameraPosition(frameDataSegment, 0, relX);
            FrameDataStruct.setCameraPosition(frameDataSegment, 1, relY);
            FrameDataStruct.setCameraPosition(frameDataSegment, 2, relZ);
            // The integer origin lets the engine rebuild absolute world positions from relative
            // ones.
            FrameDataStruct.setRenderOrigin(frameDataSegment, 0, origineRenduX);
            FrameDataStruct.setRenderOrigin(frameDataSegment, 1, origineRenduY);
            FrameDataStruct.setRenderOrigin(frameDataSegment, 2, origineRenduZ);
            // The frame index is passed through unchanged from the caller.
            FrameDataStruct.setFrameIndex(frameDataSegment, frameIndex);
            // Milieu où se trouve la caméra, pour l'extinction volumique.
            FrameDataStruct.setCameraMedium(frameDataSegment, indexDuMilieu(milieu));
            // The entity bridge gets the absolute camera position, not the origin-relative one.
            EntityGeometryBridge.beginFrame(pos.x, pos.y, pos.z);
            // The sun is written into the struct before the struct is pushed.
            writeSunDirection(sunAngleRadians, sunValid);

            // Éclairage dynamique poussé avant les données de frame.
            if (setDynamicLightsHandle != null) {
                // Lights are sent before the frame struct; a failure is printed and the frame data
                // is still pushed.
                try {
                    pousserSourcesDynamiques(pos);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            try {
                // The same segment is sent every frame, holding everything written above.
                pushFrameDataHandle.invokeExact(frameDataSegment);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (!warnedDegenerateProjection) {
            // Warned only once; later degenerate frames are skipped silently.
            warnedDegenerateProjection = true;
            System.out.println("[OMEGA] Projection degeneree ignoree (m00="
                    + projection.m00() + ", m11=" + projection.m11()
                    + ") — normal a la premiere frame, la fenetre n'a pas encore de taille.");
        }
    }

    /** Tampon natif des sections à recharger : jusqu'à 16 sections de trois coordonnées. */
    private static final Arena rechargeArena = Arena.ofShared();
    /**
     * 48 ints hold 16 interleaved (x, y, z) block coordinates.
     */
    private static final MemorySegment rechargeSegment =
        rechargeArena.allocate(ValueLayout.JAVA_INT, 48L);
    /**
     * Running total of requested sections, used only to pace the log line.
     */
    private static long rechargesTotal;

    /**
     * Redemande à Minecraft les sections évincées par le moteur, au plus 16 par frame,
     * en les marquant à reconstruire.
     */
    private static void redemanderSectionsEvincees() {
        // Runs only with an initialised engine, called at the start of pushFrameData.
        if (!vulkanInitialized || takeReloadableHandle == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // With no world loaded, sections are not requested, so evicted entries stay on the native
        // side until a world exists.
        if (mc == null || mc.level == null) {
            return;
        }
        try {
            // The engine writes up to 16 triples into the buffer and returns how many it wrote;
            // zero or negative means nothing to reload.
            int n = (int) takeReloadableHandle.invokeExact(rechargeSegment, 16);
            if (n <= 0) {
                return;
            }
            for (int i = 0; i < n; i++) {
                // Triple i starts at int index 3i: x, then y, then z.
                int bx = rechargeSegment.getAtIndex(ValueLayout.JAVA_INT, i * 3L);
                int by = rechargeSegment.getAtIndex(ValueLayout.JAVA_INT, i * 3L + 1);
                int bz = rechargeSegment.getAtIndex(ValueLayout.JAVA_INT, i * 3L + 2);
                // The arithmetic shift turns block coordinates into section coordinates and rounds
                // negatives down: -1 gives -1 and -17 gives -2.
                mc.levelExtractor.setSectionDirty(bx >> 4, by >> 4, bz >> 4);
            }
            rechargesTotal += n;
            // Logs the first batch and every batch that crosses a multiple of 128: a total going
            // from 125 to 130 gives 130 % 128 = 2 < 5, so it prints.
            if (rechargesTotal == n || rechargesTotal % 128 < n) {
                System.out.println("[OMEGA] Sections évincées redemandées : " + rechargesTotal + ".");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static boolean loggedProjectionConvention = false;
    private static boolean warnedDegenerateProjection = false;

    // Cadence du rapport d'ombrage cuit.
    private static int framesAvantRapportDOmbrage = 0;
    private static boolean rapportDOmbrageEmis = false;

    /**
     * Demande au moteur de vider sa scène.
     */
    public static void requestSceneClear() {
        // Silently does nothing before init; exceptions are only printed.
        if (vulkanInitialized && requestSceneClearHandle != null) {
            try {
                requestSceneClearHandle.invokeExact();
                MeshDataBridge.oublierToutesLesSections();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // Pousse le tampon des sources émissives vers le moteur.
    public static void pushLightBuffer(MemorySegment buffer) {
        // Requires a ready engine and a non-null buffer; otherwise the call is dropped.
        if (!vulkanInitialized || !surfaceAttached || pushLightHandle == null || buffer == null) {
            return;
        }

        try {
            // Only negative codes are reported; zero and positive count as accepted.
            int result = (int) pushLightHandle.invokeExact(buffer);
            if (result < 0) {
                System.err.println("[OMEGA] Echec de la poussee des sources emissives : " + result);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** Cadence et crête du rapport des sources dynamiques. */
    private static int framesAvantRapportDeSources = 0;
    private static int creteDeSourcesDynamiques = 0;

    /**
     * Pousse les sources de lumière dynamiques autour de la caméra : 16 octets par
     * source (position relative à l'origine de rendu, couleur empaquetée).
     */
    private static void pousserSourcesDynamiques(Vec3 pos) throws Throwable {
        // A missing client gives a null world and player and a partial tick of 1.0, and still goes
        // through collection and push.
        Minecraft mc = Minecraft.getInstance();
        ClientLevel monde = mc == null ? null : mc.level;
        float partialTick = mc == null ? 1.0f : mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        List<DynamicLights.Source> sources =
                DynamicLights.collecter(monde, mc == null ? null : mc.player, pos.x, pos.y, pos.z, partialTick);

        // Each record is 16 bytes: three floats for the position at offsets 0, 4 and 8, then a
        // packed colour int at 12.
        int stride = 16;
        for (int i = 0; i < sources.size(); i++) {
            DynamicLights.Source s = sources.get(i);
            // The offset is computed in long so the multiplication cannot overflow int.
            long base = (long) i * stride;
            // Origine flottante : le moteur, comme la géométrie, vit autour d'elle.
            sourcesDynamiquesSegment.set(ValueLayout.JAVA_FLOAT, base, (float) (s.x() - origineRenduX));
            // Positions are made relative to the same render origin as the camera and matrices, so
            // lights line up with the geometry.
            sourcesDynamiquesSegment.set(ValueLayout.JAVA_FLOAT, base + 4, (float) (s.y() - origineRenduY));
            sourcesDynamiquesSegment.set(ValueLayout.JAVA_FLOAT, base + 8, (float) (s.z() - origineRenduZ));
            sourcesDynamiquesSegment.set(ValueLayout.JAVA_INT, base + 12, s.packedColor());
        }
        // The engine receives the segment and the count; the count tells it how many records to
        // read.
        int rc = (int) setDynamicLightsHandle.invokeExact(sourcesDynamiquesSegment, sources.size());
        // A refused batch skips the report, so it neither counts toward the peak nor advances the
        // cadence.
        if (rc < 0) {
            System.err.println("[OMEGA] Sources dynamiques refusees : " + rc + " (" + sources.size() + " sources)");
            return;
        }
        rapporterSourcesDynamiques(sources.size());
    }

    /**
     * Consigne toutes les 600 frames le compte instantané et la crête des sources
     * dynamiques sur la période écoulée.
     */
    private static void rapporterSourcesDynamiques(int compte) {
        // The peak covers every accepted frame since the last report.
        if (compte > creteDeSourcesDynamiques) {
            creteDeSourcesDynamiques = compte;
        }
        // The counter starts at 0, so the first call drops it to -1 and reports at once; after
        // that a report comes every 600 accepted frames.
        if (--framesAvantRapportDeSources > 0) {
            return;
        }
        framesAvantRapportDeSources = CADENCE_RAPPORT_SOURCES;
        System.out.println("[OMEGA] Sources dynamiques : " + compte
                + " a l'instant, crete " + creteDeSourcesDynamiques
                + " sur les " + CADENCE_RAPPORT_SOURCES + " dernieres frames, sur "
                + DynamicLights.dernieresEntitesExaminees + " entites parcourues.");
        // The next period's peak starts from the current count, not zero.
        creteDeSourcesDynamiques = compte;
    }

    /**
     * Frames between two light reports.
     */
    private static final int CADENCE_RAPPORT_SOURCES = 600;

    /**
     * Pushes a geometry buffer to the engine.
     *
     * @param buffer Off-heap geometry buffer struct
     * @return true if the engine accepted the buffer
     */
    public static boolean pushGeometryBuffer(MemorySegment buffer) {
        // Returns false without a native call until the surface is attached.
        if (!vulkanInitialized || !surfaceAttached || pushGeometryHandle == null || buffer == null) {
            return false;
        }
        try {
            int result = (int) pushGeometryHandle.invokeExact(buffer);
            // Any non-negative code counts as accepted.
            if (result >= 0) {
                return true;
            }
            System.err.println("[OMEGA] Geometry buffer push failed: " + result);
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Génération courante de la scène du moteur (0 si indisponible).
     */
    public static int sceneEpoch() {
        // 0 also means the engine is not running, so callers cannot tell an unavailable engine
        // from epoch 0.
        if (!vulkanInitialized || sceneEpochHandle == null) {
            return 0;
        }
        try {
            return (int) sceneEpochHandle.invokeExact();
        } catch (Throwable e) {
            // Exceptions are swallowed and reported as 0, the same as unavailable.
            return 0;
        }
    }

    /**
     * Uploads texture data to the engine.
     *
     * @param textureDataStruct Off-heap TextureDataStruct
     */
    public static void pushTextureData(MemorySegment textureDataStruct) {
        // Delegates to pousserTexture and discards its success flag.
        pousserTexture(textureDataStruct);
    }

    /**
     * Pousse une structure de texture vers le moteur.
     *
     * @return faux si le moteur n'est pas prêt, la structure absente ou l'appel en échec
     */
    public static boolean pousserTexture(MemorySegment textureDataStruct) {
        // Texture uploads need only vulkanInitialized, not an attached surface, so they can happen
        // before the first frame.
        if (!vulkanInitialized || pushTextureHandle == null || textureDataStruct == null) {
            return false;
        }
        try {
            pushTextureHandle.invokeExact(textureDataStruct);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Met à jour une région d'une texture d'atlas.
     */
    public static void pushTextureRegion(int atlasId, int x, int y, int width, int height,
                                         int mipLevels, MemorySegment pixels) {
        // Needs only initialisation; the native call has no status, so success is not reported.
        if (!vulkanInitialized || pushTextureRegionHandle == null || pixels == null) {
            return;
        }
        try {
            pushTextureRegionHandle.invokeExact(atlasId, x, y, width, height, mipLevels, pixels);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Applique les réglages graphiques de la structure off-heap {@code RenderSettingsStruct}.
     *
     * @param settings structure native des réglages
     * @return vrai quand l'application a été acceptée par le moteur
     */
    public static boolean applyRenderSettings(MemorySegment settings) {
        // Uses isReady, so settings wait for an attached surface, unlike texture uploads.
        if (!isReady() || setRenderSettingsHandle == null || settings == null) {
            return false;
        }
        try {
            // Only code 0 counts as accepted; any other code returns false without a log line.
            return (int) setRenderSettingsHandle.invokeExact(settings) == 0;
        } catch (Throwable e) {
            System.err.println("[OMEGA] Application des réglages refusée : " + e);
            return false;
        }
    }

    /**
     * Affiche ou masque l'image du moteur au-dessus de Minecraft.
     */
    public static void setSurfaceVisible(boolean visible) {
        // Needs no initialised engine, only a bound handle; onFlipFrame calls it on each
        // enable/disable change.
        if (setSurfaceVisibleHandle == null) {
            return;
        }
        try {
            setSurfaceVisibleHandle.invokeExact(visible);
        } catch (Throwable e) {
            System.err.println("[OMEGA] Changement de visibilité de la surface refusé : " + e);
        }
    }

    /** Handle des capacités, résolu à la première demande. */
    private static MethodHandle capabilitiesHandle;

    /**
     * Lit les capacités du moteur.
     *
     * @return capacités opérationnelles, ou l'état indisponible par défaut
     */
    public static CapabilitiesStruct.Capabilities capabilities() {
        // Before init, no native call is made and the unavailable state is returned.
        if (!vulkanInitialized) {
            return CapabilitiesStruct.Capabilities.unavailable();
        }
        try {
            // Bound lazily on the first call after init, not in the static initializer, and reused
            // afterward.
            if (capabilitiesHandle == null) {
                capabilitiesHandle = Linker.nativeLinker().downcallHandle(
                        SymbolLookup.loaderLookup().find("omega_get_capabilities").get(),
                        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS));
            }
            // The struct lives only for this call; it is read into a Java object inside the try,
            // before the confined arena frees it.
            try (Arena arena = Arena.ofConfined()) {
                MemorySegment struct = arena.allocate(CapabilitiesStruct.LAYOUT);
                int rc = (int) capabilitiesHandle.invokeExact(struct);
                // Any non-zero code gives the unavailable state, which reports the engine as not
                // running.
                if (rc != 0) {
                    return CapabilitiesStruct.Capabilities.unavailable();
                }
                return CapabilitiesStruct.read(struct);
            }
        } catch (Throwable e) {
            System.err.println("[OMEGA] Lecture des capacités impossible : " + e);
            return CapabilitiesStruct.Capabilities.unavailable();
        }
    }

    /**
     * Ready means both a successful init and an attached surface.
     */
    public static boolean isReady() {
        return vulkanInitialized && surfaceAttached;
    }

    /**
     * Clearing the flags first makes later calls return early instead of touching the arena being
     * closed.
     */
    public static void close() {
        vulkanInitialized = false;
        surfaceAttached = false;
        try {
            // Closing a shared arena throws IllegalStateException while another thread is still
            // accessing its memory; that case is logged and the arena stays open.
            frameDataArena.close();
        } catch (IllegalStateException e) {
            System.err.println("[OMEGA] Frame data arena still in use at shutdown: " + e.getMessage());
        }
    }
}
