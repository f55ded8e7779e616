package org.brabelor.render.material;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * Exercises DynamicLights. It covers packing a light level and an RGB colour into one int, keeping
 * only the nearest sources up to MAX, collecting sources from the entities of a ClientLevel
 * (intrinsic emitters, burning entities, held and dropped torches), and interpolating positions by
 * partial tick.
 */
class DynamicLightsTest {
    @Test
    void empaquetageNiveauBorneEtCanaux() {
        // The level goes in the top byte, capped at 15 (20 becomes 15). The colour bytes come out
        // reversed: 0x112233 is stored as 0x33, 0x22, 0x11 from high to low. A level of 0 packs to
        // 0 whatever the colour.
        assertEquals(15 << 24 | 0x33 << 16 | 0x22 << 8 | 0x11, DynamicLights.empaqueter(20, 0x112233));
        assertEquals(15, DynamicLights.niveauDe(DynamicLights.empaqueter(20, 0xFFFFFF)));
        assertEquals(0, DynamicLights.empaqueter(0, 0xFFFFFF));
    }

    @Test
    void lesPlusProchesSeulement() {
        List<DynamicLights.Source> sources = new ArrayList<>();
        // Seventy sources at x = 70 down to 1, each carrying its distance as packedColor so the
        // colour shows which ones survived. MAX keeps 64 here, sorted nearest first (1 to 64), and
        // a limit of 0 gives an empty list.
        for (int i = 70; i > 0; i--) sources.add(new DynamicLights.Source(i, 0, 0, i));
        List<DynamicLights.Source> gardees = DynamicLights.retenirLesPlusProches(sources, 0, 0, 0, DynamicLights.MAX);
        assertEquals(64, gardees.size());
        assertEquals(1, gardees.get(0).packedColor());
        assertEquals(64, gardees.get(63).packedColor());
        assertTrue(DynamicLights.retenirLesPlusProches(sources, 0, 0, 0, 0).isEmpty());
    }

    @Test
    void intrinsequeFeuTenueEtLachee() {
        ClientLevel monde = new ClientLevel();
        monde.addEntity(new Entity(EntityTypes.BLAZE, 1, 0, 0));
        Entity enFeu = new Entity(EntityTypes.ZOMBIE, 2, 0, 0);
        enFeu.setRemainingFireTicks(40);
        monde.addEntity(enFeu);
        LivingEntity porteur = new LivingEntity(EntityTypes.ZOMBIE, 3, 0, 0);
        porteur.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TORCH));
        monde.addEntity(porteur);
        monde.addEntity(new ItemEntity(4, 0, 0, new ItemStack(Items.TORCH)));
        monde.addEntity(new Entity(EntityTypes.ZOMBIE, 5, 0, 0));
        monde.addEntity(new Entity(EntityTypes.BLAZE, 100, 0, 0));
        Entity retire = new Entity(EntityTypes.BLAZE, 6, 0, 0);
        retire.discard();
        monde.addEntity(retire);

        // Sources are keyed by x to tell them apart. Eight entities are added and seven are
        // counted as examined, but only four yield sources: the blaze at level 10, the burning
        // zombie at 15, the torch holder at 14 placed 0.4 below its eye height, and the dropped
        // torch at y 0.25.
        Map<Double, DynamicLights.Source> parX = DynamicLights.collecter(monde, null, 0, 0, 0, 1f).stream()
                .collect(Collectors.toMap(DynamicLights.Source::x, s -> s));
        assertEquals(4, parX.size());
        assertEquals(10, DynamicLights.niveauDe(parX.get(1.0).packedColor()));
        assertEquals(15, DynamicLights.niveauDe(parX.get(2.0).packedColor()));
        assertEquals(14, DynamicLights.niveauDe(parX.get(3.0).packedColor()));
        assertEquals(porteur.getEyeHeight() - 0.4f, parX.get(3.0).y(), 1e-6);
        assertEquals(0.25, parX.get(4.0).y());
        assertEquals(7, DynamicLights.dernieresEntitesExaminees);
    }

    @Test
    void positionInterpoleeEntreDeuxTicks() {
        ClientLevel monde = new ClientLevel();
        Entity blaze = new Entity(EntityTypes.BLAZE, 10, 0, 0);
        blaze.setPos(12, 0, 0);
        monde.addEntity(blaze);

        // A partial tick of 0.5 puts the source halfway between the previous x of 10 and the
        // current 12, so x is 11. The blaze's source sits at y 0.9 above its feet.
        DynamicLights.Source source = DynamicLights.collecter(monde, null, 0, 0, 0, 0.5f).get(0);
        assertEquals(11.0, source.x(), 1e-9);
        assertEquals(0.9, source.y(), 1e-6);
        assertEquals(0.0, source.z(), 1e-9);
    }
}
