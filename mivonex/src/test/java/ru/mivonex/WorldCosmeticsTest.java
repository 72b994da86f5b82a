/*
 * Tests in-world drawing of cosmetics on vehicles: mounts read from vehicle files or from cosmetic
 * mount profiles, activation from saved preferences, and clearing on logout. A second test checks
 * that a vehicle whose lookup throws is tried once and then left alone. Each test starts its own
 * game in its own folder.
 */
package ru.mivonex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldCosmeticsTest {
    static final String BOAT = "{\"ID\": \"minecraft:boat\", \"MaxHealth\": 40, \"EngineType\": \"oars\", \"TurretPos\": [0, 0.4, 0]}";
    static final String PROFILE = "{\"turret\": [0, 0.5, 0], \"offset\": [0, 0.8, 0], \"scale\": 0.4, \"yaw\": 15}";

    @Test
    void vehiclesWithAnActiveCosmeticGetTheItemDrawnAtTheirMount(@TempDir Path folder) throws Exception {
        // The minecart has no turret position, so its mount comes from the profile, and the saved
        // preferences enable a cosmetic only for boats.
        TestGame game = new TestGame(folder)
                .write("resourcepacks/vehicles/assets/minecraft/sbw/vehicles/boat.json", BOAT)
                .write("resourcepacks/vehicles/assets/minecraft/sbw/vehicles/minecart.json", "{\"ID\": \"minecraft:minecart\", \"MaxHealth\": 10, \"EngineType\": \"rail\"}")
                .write("resourcepacks/vehicles/assets/mivonex/cosmetics/mounts/minecraft/minecart.json", PROFILE)
                .write("config/mivonex-cosmetics.json", "{\"unlocked\": [\"machinegun\"], \"tanks\": {\"minecraft:boat\": true}}")
                .start();
        game.run("summon minecraft:boat 1 64 6 40");
        // Entities are taken by their order of summoning in the server level's list.
        Entity boat = game.host.serverLevel.entities.get(0);
        game.run("summon minecraft:minecart 0 64 120");
        Entity minecart = game.host.serverLevel.entities.get(1);

        game.run("render", "wait 500");
        // After a render and a wait, each vehicle's mount must come from its own source.
        assertEquals(GunMount.fromConfig(BOAT), GunMounts.base(new ResourceLocation("boat")));
        assertEquals(GunMount.profile(PROFILE), GunMounts.base(new ResourceLocation("minecart")));
        byte[] plain = game.frame();
        // Ticks let the boat pick up its saved choice, which must change the frame.
        game.run("tick 5");
        assertTrue(ClientCosmetics.active(boat.m_20148_()));
        byte[] armed = game.frame();
        assertFalse(Arrays.equals(plain, armed));
        ClientCosmetics.receive(minecart.m_20148_(), true, CosmeticItem.MACHINEGUN, null);
        // Marking the minecart, summoned at z 120, as active must leave the frame byte for byte
        // the same.
        assertArrayEquals(armed, game.frame());

        // Logging out clears both the loaded mounts and the active flags.
        game.run("logout");
        assertNull(GunMounts.base(new ResourceLocation("boat")));
        assertFalse(ClientCosmetics.active(boat.m_20148_()));
    }

    @Test
    void aVehicleWhoseFrameLookupFailsIsNotTriedAgainEachFrame(@TempDir Path folder) throws Exception {
        TestGame game = new TestGame(folder).write("resourcepacks/vehicles/assets/minecraft/sbw/vehicles/boat.json", BOAT).start();
        // An array, so the anonymous entity can count calls.
        int[] lookups = {0};
        Entity boat = new Entity(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("boat")), game.host.serverLevel) {
            @Override public float m_146909_() { lookups[0]++; throw new IllegalStateException("no pitch"); }
        };
        boat.m_7678_(0, 64, 5, 0, 0);
        game.host.serverLevel.entities.add(boat);
        ClientCosmetics.receive(boat.m_20148_(), true, CosmeticItem.MACHINEGUN, null);

        // Three renders after the wait still make only one lookup, so the failure is remembered.
        game.run("render", "wait 500", "render", "render");
        assertEquals(1, lookups[0]);
        game.run("logout");
    }
}
