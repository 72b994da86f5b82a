package ru.mivonex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatalogDataTest {
    @TempDir
    Path game;

    static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    @Test
    void loadReadsAVehicleConfigFromAResourcePack() throws Exception {
        write(game.resolve("resourcepacks/pack/assets/minecraft/sbw/vehicles/boat.json"),
                "{\"ID\": \"minecraft:boat\", \"Nation\": \"us\", \"MaxHealth\": 40, \"Mass\": 0.6}");
        Main.start(game, 480, 270);

        List<CatalogEntry> entries = CatalogData.load();

        assertEquals(1, entries.size());
        CatalogEntry boat = entries.get(0);
        assertEquals(new ResourceLocation("minecraft", "boat"), boat.entityTypeId());
        assertEquals("us", boat.nationKey());
        assertEquals(List.of("Class: Naval", "Nation: USA", "Health: 40", "Mass: 0.6", "Forward speed: n/a",
                "Reverse speed: n/a", "AP damage: n/a", "HE damage: n/a"), boat.details());
        assertTrue(boat.protection().rawJson().contains("\"MaxHealth\":40"));
    }
}
