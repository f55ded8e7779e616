/*
 * Records the Vulkan ray-tracing state reported at startup in two volatile flags so every thread
 * sees the latest report. setRayTracingAvailable sets both flags, and minecraftUsesVulkan only
 * tells whether that setter has run at least once.
 */
package org.brabelor.render.minecraft;

/**
 * Pont entre le client Minecraft et l'état Vulkan relevé à l'initialisation.
 */
public final class OmegaVulkanBridge {
    private static volatile boolean rayTracingAvailable = false;
    private static volatile boolean checked = false;
    private OmegaVulkanBridge() {}

    /** Enregistre la disponibilité du ray tracing Vulkan et marque l'état comme renseigné. */
    public static void setRayTracingAvailable(boolean available) {
        rayTracingAvailable = available;
        checked = true;
    }

    /** Retourne true si le RT Vulkan a été signalé disponible. */
    public static boolean rayTracingAvailable() { return rayTracingAvailable; }

    /** Retourne true si l'état Vulkan a été renseigné. */
    public static boolean minecraftUsesVulkan() { return checked; }
}
