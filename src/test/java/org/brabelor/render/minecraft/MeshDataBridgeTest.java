/*
 * Checks the epoch guard that lets a section compiled while the scene was emptied be refused.
 */
package org.brabelor.render.minecraft;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MeshDataBridgeTest {
    @Test
    void uneSceneVideePendantLaCompilationRefuseLaSection() {
        MeshDataBridge.oublierEpoque();
        // Once the epoch has been forgotten, any value, such as 7, counts as unchanged.
        assertTrue(MeshDataBridge.epoqueInchangee(7));
        MeshDataBridge.noterEpoque(3);
        assertTrue(MeshDataBridge.epoqueInchangee(3));
        assertFalse(MeshDataBridge.epoqueInchangee(4));
        // The epoch is static state, so it is cleared again for the other tests.
        MeshDataBridge.oublierEpoque();
    }
}
