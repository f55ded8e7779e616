package org.brabelor.render.minecraft.ffi;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

import org.brabelor.render.config.OmegaConfig;
import org.brabelor.render.minecraft.OmegaDlssBridge;
import org.brabelor.render.minecraft.RenderHook;
import org.junit.jupiter.api.Test;

/** Les structures partagées avec le moteur natif (celui de remplacement, chargé par le mod) et DLSS absent. */
class PontNatifTest {
    @Test
    void capacitesLuesDansLaStructureDuMoteur() {
        // Any added, removed or resized field changes these numbers and breaks agreement with the
        // native side.
        assertEquals(320, CapabilitiesStruct.LAYOUT.byteSize());
        assertEquals(312, CapabilitiesStruct.LAYOUT.byteOffset(groupElement("gpuFrameMs")));
        CapabilitiesStruct.Capabilities caps = RenderHook.capabilities();
        assertEquals("Carte de remplacement du moteur OMEGA", caps.deviceName());
        assertEquals(8192, caps.vramTotalMb());
        assertTrue(caps.rayTracing() && caps.fsr3() && caps.frameGeneration());
        assertFalse(caps.dlss());
        assertFalse(caps.engineRunning());
    }

    @Test
    void reglagesAuxDecalagesDuMoteur() {
        assertEquals(80, RenderSettingsStruct.LAYOUT.byteSize());
        assertEquals(52, RenderSettingsStruct.LAYOUT.byteOffset(groupElement("upscaler")));
        assertEquals(76, RenderSettingsStruct.LAYOUT.byteOffset(groupElement("acesTonemap")));
        OmegaConfig c = new OmegaConfig();
        c.bounceCount = 12;
        c.sunElevation = 90f;
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment s = arena.allocate(RenderSettingsStruct.LAYOUT);
            RenderSettingsStruct.write(s, c);
            // A bounceCount of 12 is written as 8, the same bound JobsTest j03 sees at load time.
            assertEquals(8, RenderSettingsStruct.getBounceCount(s));
            assertEquals(c.upscaler, RenderSettingsStruct.getUpscaler(s));
            // A sun elevation of 90° is written as a direction whose index-1 component is
            // sin(89°), so the elevation stops at 89° before conversion.
            assertEquals(Math.sin(Math.toRadians(89)), RenderSettingsStruct.getSunDirection(s, 1), 1e-6);
        }
    }

    @Test
    void dlssAbsent() {
        // preinit fails and both extension lists stay empty, so nothing is added to the Vulkan
        // instance or device.
        assertFalse(OmegaDlssBridge.preinit());
        assertTrue(OmegaDlssBridge.instanceExtensions().isEmpty());
        assertTrue(OmegaDlssBridge.deviceExtensions().isEmpty());
    }
}
