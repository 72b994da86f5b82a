/*
 * Tests how unlocks and per-vehicle choices are kept: ClientCosmetics against a real config file
 * in a started test game, and CosmeticPreferences as reading and writing of that file's JSON. The
 * first test depends on call order, since each step builds on the state the previous one left.
 */
package ru.mivonex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CosmeticStateTest {
    static final ResourceLocation BOAT = new ResourceLocation("boat"), MINECART = new ResourceLocation("minecart");

    @Test
    void savedStateIsReadOnceAndWrittenBeforeTheGameHoldsIt(@TempDir Path folder) throws Exception {
        TestGame game = new TestGame(folder)
                .write("config/mivonex-cosmetics.json", "{\"machinegunUnlocked\": true, \"tanks\": {\"minecraft:boat\": {\"item\": \"barrel\", \"enabled\": false}, \"minecraft:minecart\": true}}")
                .start();
        Path file = folder.resolve("config/mivonex-cosmetics.json");

        assertTrue(ClientCosmetics.unlocked(CosmeticItem.MACHINEGUN));
        // Emptying the file after start must not change what the game reports, so the file is read
        // only once.
        Files.writeString(file, "{}");
        assertTrue(ClientCosmetics.selected(MINECART, CosmeticItem.MACHINEGUN));
        // The boat keeps its stored barrel choice although barrel is locked, but its disabled flag
        // stops the barrel preview.
        assertTrue(ClientCosmetics.hasSelection(BOAT, CosmeticItem.BARREL));
        assertFalse(ClientCosmetics.previewEnabled(BOAT, CosmeticItem.BARREL));
        assertTrue(ClientCosmetics.previewEnabled(BOAT, CosmeticItem.MACHINEGUN));

        assertFalse(ClientCosmetics.select(BOAT, CosmeticItem.BARREL, true));
        assertTrue(ClientCosmetics.unlock(CosmeticItem.BARREL));
        // Unlocking writes the file at once and leaves no temporary file behind.
        assertTrue(Files.readString(file).contains("\"barrel\""));
        assertFalse(Files.exists(folder.resolve("config/mivonex-cosmetics.json.tmp")));
        assertTrue(ClientCosmetics.select(BOAT, CosmeticItem.BARREL, true));
        assertTrue(ClientCosmetics.selected(BOAT, CosmeticItem.BARREL));

        // A non-empty folder at the temporary path makes the next save fail.
        Files.createDirectories(folder.resolve("config/mivonex-cosmetics.json.tmp/blocked"));
        String saved = Files.readString(file);
        assertFalse(ClientCosmetics.select(MINECART, CosmeticItem.BARREL, true));
        assertTrue(ClientCosmetics.selected(MINECART, CosmeticItem.MACHINEGUN));
        // A failed save leaves both the in-memory choice and the file as they were.
        assertEquals(saved, Files.readString(file));
        game.host.runTasks();
    }

    @Test
    void preferencesReadBothFormsSkipBadEntriesAndWriteTheObjectForm() {
        // Unknown names such as laser, non-string items, entries lacking an enabled flag and
        // non-object entries are dropped; a bare true stands for an enabled machine gun.
        CosmeticPreferences read = CosmeticPreferences.read("""
                {"unlocked": ["barrel", "laser", 3], "tanks": {"a:tank": true, "b:tank": {"item": "barrel", "enabled": false},
                 "c:tank": {"item": "laser", "enabled": true}, "d:tank": {"item": {}, "enabled": true}, "e:tank": {"item": "barrel"}, "f:tank": 1}}""");
        assertEquals(Set.of(CosmeticItem.BARREL), read.unlockedItems());
        assertEquals(Map.of("a:tank", new CosmeticPreferences.Choice(CosmeticItem.MACHINEGUN, true),
                "b:tank", new CosmeticPreferences.Choice(CosmeticItem.BARREL, false)), read.choices());
        assertEquals(read, CosmeticPreferences.read(read.json()));
        // The machine gun flag is written out, false here with only barrel unlocked.
        assertTrue(read.json().contains("\"machinegunUnlocked\": false"));
        assertThrows(IllegalStateException.class, () -> CosmeticPreferences.read("[]"));

        // Selecting barrel with false leaves the preferences equal, while true replaces the choice
        // for a:tank.
        assertEquals(read, read.select("a:tank", CosmeticItem.BARREL, false));
        assertEquals(new CosmeticPreferences.Choice(CosmeticItem.BARREL, true), read.select("a:tank", CosmeticItem.BARREL, true).choices().get("a:tank"));
    }
}
