/*
 * Starts one TestGame whose config unlocks the machinegun cosmetic, assigns it to the boat type
 * and saves a placement for that pair. Setup also registers a crate entity type with no catalog
 * config and passes every catalog entry to GunMounts.remember. Tests send CosmeticNetwork packets
 * through the host, run its queued tasks, and read results from entity persistent data,
 * ClientCosmetics and captured console output. The game, its entities and its tick state are
 * shared, so some tests clear, tick or reset first and restore what they change.
 */
package ru.mivonex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CosmeticNetworkTest {
    /**
     * A boat config with a TurretPos; it is the only vehicle the catalog loads here.
     */
    static final String BOAT = "{\"ID\": \"minecraft:boat\", \"MaxHealth\": 40, \"EngineType\": \"oars\", \"TurretPos\": [0, 0.4, 0]}";
    /**
     * Written into the placements file through json() and later compared with what the client
     * holds, so it must read back equal.
     */
    static final GunPlacement PLACEMENT = new GunPlacement(0.1F, 1.2F, -0.3F, 0.5F, 90.0F);
    @TempDir
    static Path folder;
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        // The cosmetics config unlocks machinegun and assigns it, enabled, to the boat type. The
        // placements file stores PLACEMENT for that pair.
        game = new TestGame(folder)
                .write("resourcepacks/vehicles/assets/minecraft/sbw/vehicles/boat.json", BOAT)
                .write("config/mivonex-cosmetics.json", "{\"unlocked\": [\"machinegun\"], \"tanks\": {\"minecraft:boat\": {\"item\": \"machinegun\", \"enabled\": true}}}")
                .write("config/mivonex-placements.json", "{\"minecraft:boat\": {\"machinegun\": " + PLACEMENT.json() + "}}")
                .start();
        // A type with no catalog config, used for the requests the server must refuse.
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("test", "crate"), new EntityType<>(Entity::new, 1.0F, 1.0F));
        CatalogData.load().forEach(GunMounts::remember);
    }

    /**
     * Uses the summon command and returns the last entity in the server level's list, the one just
     * added.
     */
    static Entity summon(String type, double x, double z) {
        game.run("summon " + type + " " + x + " 64 " + z);
        List<Entity> entities = game.host.serverLevel.entities;
        return entities.get(entities.size() - 1);
    }

    static CompoundTag data(Entity entity) { return entity.getPersistentData(); }

    /**
     * Sends the request with the entity's m_19879_ id, then runs the host's queued tasks so the
     * server handler has finished before the caller asserts.
     */
    static void request(Entity target, boolean enabled, CosmeticItem item, GunPlacement placement) {
        CosmeticNetwork.CHANNEL.sendToServer(new CosmeticNetwork.Request(target.m_19879_(), enabled, item, placement));
        game.host.runTasks();
    }

    /**
     * Swaps System.out to capture action-bar and other printed lines; the finally restores it even
     * when the action throws.
     */
    static String output(Runnable action) {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setOut(saved);
        }
        return out.toString();
    }

    @Test
    void clientSyncSendsTheNearestChangedChoiceOnceAndTheServerKeepsIt() {
        // Clears entities left by earlier tests; far is placed farther out along z than near.
        game.host.serverLevel.entities.clear();
        game.run("tick 3");
        Entity far = summon("minecraft:boat", 3, 20), near = summon("minecraft:boat", 2, 5);
        // Up to five ticks are allowed for the nearer boat to become active. At that point the
        // farther one must still be inactive, so one choice goes out per sync.
        for (int tick = 0; tick < 5 && !ClientCosmetics.active(near.m_20148_()); tick++) game.run("tick");

        assertTrue(ClientCosmetics.active(near.m_20148_()));
        assertFalse(ClientCosmetics.active(far.m_20148_()));
        assertEquals(PLACEMENT, ClientCosmetics.placement(near.m_20148_()));
        // The server keeps the sender's UUID as owner, and the item id, in the boat's persistent
        // data.
        assertEquals(game.host.serverPlayer.m_20148_(), data(near).m_128342_("mivonex:machinegun_owner"));
        assertEquals("machinegun", data(near).m_128461_("mivonex:machinegun_item"));

        game.run("tick 5");
        assertTrue(ClientCosmetics.active(far.m_20148_()));
        // The player's persistent data keeps the tick of the last request; twenty more ticks with
        // nothing changed must not move it.
        long sentAt = game.host.serverPlayer.getPersistentData().m_128454_("mivonex:cosmetic_request_tick");
        game.run("tick 20");
        assertEquals(sentAt, game.host.serverPlayer.getPersistentData().m_128454_("mivonex:cosmetic_request_tick"));
    }

    @Test
    void withoutTheChannelOnTheServerTheChoiceIsShownLocallyOnly() {
        // Drops the mod's channel from the connection's remote channels. The finally puts it back,
        // because the game is shared.
        var remote = game.host.minecraft.m_91403_().m_104910_().remoteChannels;
        String version = remote.remove(CosmeticNetwork.CHANNEL.name());
        try {
            Entity boat = summon("minecraft:boat", -4, 4);
            String printed = output(() -> game.run("tick 5"));
            assertTrue(ClientCosmetics.active(boat.m_20148_()));
            // The choice is active on the client, but the server's boat never gets the
            // mivonex:machinegun key, and the player is told so on the action bar.
            assertFalse(data(boat).m_128441_("mivonex:machinegun"));
            assertTrue(printed.contains("[action bar] Cosmetic shown only to you"), printed);
        } finally {
            remote.put(CosmeticNetwork.CHANNEL.name(), version);
        }
    }

    @Test
    void serverRefusesRequestsTheRulesDoNotAllow() {
        game.run("tick 3");
        // tooFar is 40 blocks out along z, and crate is a type without catalog config. A request
        // with a null placement is refused as well.
        Entity tooFar = summon("minecraft:boat", 0, 40), crate = summon("test:crate", 0, -5);
        request(tooFar, true, CosmeticItem.MACHINEGUN, PLACEMENT);
        request(crate, true, CosmeticItem.MACHINEGUN, PLACEMENT);
        game.run("tick 3");
        Entity boat = summon("minecraft:boat", 5, -5);
        request(boat, true, CosmeticItem.MACHINEGUN, null);
        assertFalse(data(tooFar).m_128441_("mivonex:machinegun") || data(crate).m_128441_("mivonex:machinegun") || data(boat).m_128441_("mivonex:machinegun"));

        // An enabling request with BARREL and a placement is taken, and the client then shows
        // BARREL for the boat.
        request(boat, true, CosmeticItem.BARREL, PLACEMENT);
        assertEquals(CosmeticItem.BARREL, ClientCosmetics.item(boat.m_20148_()));
        // Disabling with MACHINEGUN while BARREL is stored is refused, with or without three ticks
        // in between.
        request(boat, false, CosmeticItem.MACHINEGUN, null);
        assertTrue(data(boat).m_128471_("mivonex:machinegun"));
        game.run("tick 3");
        request(boat, false, CosmeticItem.MACHINEGUN, null);
        assertTrue(data(boat).m_128471_("mivonex:machinegun"));
        assertTrue(ClientCosmetics.active(boat.m_20148_()));

        // With another UUID as owner, the disable is refused. With the right owner but another
        // player in m_146897_, it is refused too. With that list empty, it removes the flag, the
        // owner key and the client's active state.
        data(boat).m_128362_("mivonex:machinegun_owner", UUID.randomUUID());
        request(boat, false, CosmeticItem.BARREL, null);
        assertTrue(data(boat).m_128471_("mivonex:machinegun"));
        data(boat).m_128362_("mivonex:machinegun_owner", game.host.serverPlayer.m_20148_());
        ServerPlayer other = new ServerPlayer(game.host.server, game.host.serverLevel, UUID.randomUUID());
        boat.m_146897_().add(other);
        game.run("tick 3");
        request(boat, false, CosmeticItem.BARREL, null);
        assertTrue(data(boat).m_128471_("mivonex:machinegun"));
        boat.m_146897_().clear();
        game.run("tick 3");
        request(boat, false, CosmeticItem.BARREL, null);
        assertFalse(data(boat).m_128471_("mivonex:machinegun"));
        assertFalse(data(boat).m_128441_("mivonex:machinegun_owner"));
        assertFalse(ClientCosmetics.active(boat.m_20148_()));
    }

    @Test
    void spawnPutsAConfiguredVehicleSevenBlocksAheadAtMostOnceEveryFortyTicks() {
        ResourceLocation boatType = new ResourceLocation("boat");
        // In survival mode a spawn request adds no entity.
        game.run("gamemode survival", "tick 40");
        int before = game.host.serverLevel.entities.size();
        CosmeticNetwork.CHANNEL.sendToServer(new CosmeticNetwork.Spawn(boatType, CosmeticItem.MACHINEGUN, PLACEMENT));
        game.host.runTasks();
        game.run("gamemode creative");
        assertEquals(before, game.host.serverLevel.entities.size());

        // After m_7678_(100, 64, 100, 90, 0), the boat lands at x 93, z 100, seven blocks along
        // negative x from the player.
        game.host.serverPlayer.m_7678_(100, 64, 100, 90, 0);
        CosmeticNetwork.CHANNEL.sendToServer(new CosmeticNetwork.Spawn(boatType, CosmeticItem.BARREL, PLACEMENT));
        game.host.runTasks();
        Entity spawned = game.host.serverLevel.entities.get(game.host.serverLevel.entities.size() - 1);
        assertEquals(List.of(93.0, 100.0), List.of(Math.rint(spawned.m_20185_()), Math.rint(spawned.m_20189_())));
        assertEquals(game.host.serverPlayer.m_20148_(), data(spawned).m_128342_("mivonex:machinegun_owner"));
        assertEquals(CosmeticItem.BARREL, ClientCosmetics.item(spawned.m_20148_()));

        int after = game.host.serverLevel.entities.size();
        // 39 ticks after the spawn, a second request gets no reply at all. At 40 ticks it is
        // handled and fails with No room, as the first boat is in the spot.
        game.run("tick 39");
        String printed = output(() -> {
            CosmeticNetwork.CHANNEL.sendToServer(new CosmeticNetwork.Spawn(boatType, CosmeticItem.BARREL, PLACEMENT));
            game.host.runTasks();
        });
        assertFalse(printed.contains("No room"), printed);
        printed = output(() -> {
            game.run("tick 1");
            CosmeticNetwork.CHANNEL.sendToServer(new CosmeticNetwork.Spawn(boatType, CosmeticItem.BARREL, PLACEMENT));
            game.host.runTasks();
        });
        assertTrue(printed.contains("No room to spawn the vehicle here"), printed);
        // An unknown type and the crate type, each sent after a full 40 ticks, add no entity.
        for (String type : List.of("test:missing", "test:crate")) {
            game.run("tick 40");
            CosmeticNetwork.CHANNEL.sendToServer(new CosmeticNetwork.Spawn(new ResourceLocation(type), CosmeticItem.BARREL, PLACEMENT));
            game.host.runTasks();
        }
        assertEquals(after, game.host.serverLevel.entities.size());
        // Puts the player back at the origin for the other tests sharing the game.
        game.host.serverPlayer.m_7678_(0, 64, 0, 0, 0);
    }

    @Test
    void aPlayerWhoStartsTrackingAVehicleIsSentItsStoredState() {
        Entity boat = summon("minecraft:boat", 6, 6);
        // The state is written straight into the boat's data, so nothing has been sent to the
        // client yet.
        data(boat).m_128379_("mivonex:machinegun", true);
        data(boat).m_128359_("mivonex:machinegun_item", "barrel");
        assertNull(ClientCosmetics.item(boat.m_20148_()));

        // Posting StartTracking for the player sends the stored item. No placement is stored, so
        // the client's placement stays null.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(game.host.serverPlayer, boat));
        game.host.runTasks();

        assertEquals(CosmeticItem.BARREL, ClientCosmetics.item(boat.m_20148_()));
        assertNull(ClientCosmetics.placement(boat.m_20148_()));
    }
}
