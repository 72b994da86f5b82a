/*
 * Starts one TestGame with vehicle configs spread over a resource pack, an extra mod's assets and
 * data folders, and the config folder. It checks how CatalogData.load merges them and builds the
 * detail lines. It then drives the creative-menu buttons and the catalog, author, comparison and
 * info screens by clicking, dragging, scrolling and typing. Results are read from the drawn texts
 * and the current screen. The tests share the game, and each starts from a freshly opened
 * inventory.
 */
package ru.mivonex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatalogJobsTest {
    /**
     * Root of the resource pack that the catalog reads; a namespace and its sbw/vehicles folder
     * follow.
     */
    static final String PACK = "resourcepacks/vehicles/assets/";
    static final String T90 = """
            {"MaxHealth": 900, "Mass": 46, "EngineInfo": {"MaxForwardSpeedRate": 0.9},
             "Weapons": {
               "@cannon_base": {"Magazine": 1, "ReloadTime": 150, "Damage": 1},
               "Cannon": {"Template": "@cannon_base", "Damage": 450, "ShellType": "AP",
                 "AmmoType": [{"Ammo": "superbwarfare:he_shell", "Override": {"ShellType": "HE", "Damage": 300, "ExplosionRadius": 4}},
                              {"Ammo": "superbwarfare:smoke", "Override": {}}]},
               "MachineGun": {"Magazine": 250, "Velocity": 40}}}""";
    @TempDir
    static Path folder;
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        // The sources cover each case the load must handle. The truncated broken.json gives no
        // entry. jeep appears in both the mod's assets and its data, and the data values win
        // (Health 6, Mass 2, Nation de). notes.json, vehicle_assembling_table.json and
        // recipes/truck.json give no entries. The config folder's minecart replaces the pack's,
        // raising Health from 10 to 11.
        game = new TestGame(folder)
                .write(PACK + "minecraft/sbw/vehicles/boat.json", "{\"ID\": \"minecraft:boat\", \"Nation\": \"us\", \"MaxHealth\": 40, \"Mass\": 0.6}")
                .write(PACK + "minecraft/sbw/vehicles/minecart.json", "{\"ID\": \"minecraft:minecart\", \"MaxHealth\": 10}")
                .write(PACK + "superbwarfare/sbw/vehicles/t_90a.json", T90)
                .write(PACK + "superbwarfare/sbw/vehicles/broken.json", "{\"MaxHealth\": ")
                .write("mods/extra/META-INF/mods.toml", "modLoader=\"javafml\"\n[[mods]]\nmodId=\"extra\"\n")
                .write("mods/extra/assets/extra/lang/en_us.json", "{\"entity.extra.jeep\": \"Jeep\"}")
                .write("mods/extra/assets/extra/vehicles/jeep.json", "{\"MaxHealth\": 5, \"EngineType\": \"wheels\"}")
                .write("mods/extra/data/extra/vehicles/jeep.json", "{\"MaxHealth\": 6, \"EngineType\": \"wheels\", \"Mass\": 2, \"Nation\": \"de\"}")
                .write("mods/extra/data/extra/vehicles/notes.json", "{\"Mass\": 3}")
                .write("mods/extra/data/extra/vehicles/vehicle_assembling_table.json", "{\"MaxHealth\": 1, \"EngineType\": \"none\"}")
                .write("mods/extra/data/extra/recipes/truck.json", "{\"MaxHealth\": 1, \"EngineType\": \"none\"}")
                .write("config/vehicles/minecart.json", "{\"ID\": \"minecraft:minecart\", \"MaxHealth\": 11, \"EngineType\": \"rail\"}")
                .start();
    }

    /**
     * Each test starts from an open inventory, since the three buttons and the screens' parent
     * come from it.
     */
    @BeforeEach
    void openInventory() { game.run("inventory"); }

    /**
     * 1100 ms is past the one-second delay the Catalog button waits before opening.
     */
    void openCatalog() {
        game.click(game.widget(Button.class, "Catalog"));
        game.run("wait 1100");
    }

    @Test
    void catalogButtonOpensTheCatalogNoSoonerThanOneSecondAfterTheClick() throws Exception {
        assertTrue(game.texts().containsAll(List.of("Catalog", "Author", "Compare")));
        Button catalog = game.widget(Button.class, "Catalog");
        game.click(catalog);
        // The first click turns f_93623_ off. A second click at 600 ms changes nothing, and the
        // catalog opens only once the full second has passed.
        assertFalse(catalog.f_93623_);
        game.run("wait 600");
        game.click(catalog);
        assertInstanceOf(CreativeModeInventoryScreen.class, game.host.minecraft.f_91080_);
        game.run("wait 500");
        assertInstanceOf(CatalogScreen.class, game.host.minecraft.f_91080_);
    }

    @Test
    void leavingTheInventoryBeforeTheCatalogOpensOpensNothing() {
        game.click(game.widget(Button.class, "Catalog"));
        // Escape leaves no current screen, so when the wait ends the inventory is no longer
        // current and the catalog is not opened.
        game.run("key escape", "wait 1100");
        assertNull(game.host.minecraft.f_91080_);
    }

    @Test
    void loadTakesResourcePacksThenModFilesThenTheConfigFolder() {
        List<CatalogEntry> entries = CatalogData.load();

        // The expected order is boat, jeep, minecart, t_90a, which matches the id paths rather
        // than the namespaces.
        assertEquals(List.of("minecraft:boat", "extra:jeep", "minecraft:minecart", "superbwarfare:t_90a"),
                entries.stream().map(entry -> entry.id().toString()).toList());
        CatalogEntry jeep = entries.get(1), minecart = entries.get(2), t90 = entries.get(3);
        assertEquals("Jeep", jeep.name().getString());
        // The jeep's name comes from the extra mod's lang file, and Nation de is shown as Germany.
        // With no weapons, its damage lines read n/a and there is no Weapon block.
        assertEquals(List.of("Class: Transport", "Nation: Germany", "Health: 6", "Mass: 2", "Forward speed: n/a",
                "Reverse speed: n/a", "AP damage: n/a", "HE damage: n/a"), jeep.details());
        // Health 11 comes from the config folder, and a missing Nation gives the "combined" key.
        assertEquals("Health: 11", minecart.details().get(2));
        assertEquals("combined", minecart.nationKey());
        // Without a lang entry, the name is the id path with the underscore turned into a space.
        assertEquals("t 90a", t90.name().getString());
        assertEquals(new ResourceLocation("superbwarfare", "t_90a"), t90.entityTypeId());
        // Each weapon gets a "Weapon:" line followed by indented stats. The machine gun's Velocity
        // shows as projectile velocity, and the smoke shell adds no line.
        assertEquals(List.of("Class: Tank", "Nation: Russia", "Health: 900", "Mass: 46", "Forward speed: 0.9", "Reverse speed: n/a",
                "Weapon: Cannon", "  AP damage: 450", "  HE damage (HE): 300", "  Explosion radius (HE): 4", "  Magazine: 1", "  Reload, s: 7.5",
                "Weapon: Machine gun", "  Magazine: 250", "  Projectile velocity: 40"), t90.details());
    }

    /**
     * Gives the y of a row's centre in a choice dialog on a 270-high screen: up to 7 rows of 22
     * under a 52-unit frame, centred. Five options give a top of (270 - 162) / 2 = 54, so row 1 is
     * at 54 + 42 + 22 + 8 = 126.
     */
    int dialogRowY(int options, int row) {
        int rows = Math.min(options, 7), top = (270 - (52 + rows * 22)) / 2;
        return top + 42 + row * 22 + 8;
    }

    @Test
    void catalogScreenSearchesFiltersScrollsSelectsAndPreviews() throws Exception {
        openCatalog();
        List<String> texts = game.texts();
        // Before any selection there is no preview, and the list shows t 90a ahead of boat.
        assertTrue(texts.containsAll(List.of("Shown: 4", "t 90a", "boat", "Preview unavailable", "superbwarfare:t_90a")), texts::toString);
        assertEquals(List.of("t 90a", "boat"), texts.stream().filter(List.of("t 90a", "boat", "Jeep", "minecart")::contains).distinct().limit(2).toList());

        // One wheel step down over the list brings Jeep and minecart in and pushes boat out.
        // Dragging the scrollbar at x 96 up by 50 brings the list back to the top.
        game.run("scroll 50 200 -1");
        texts = game.texts();
        assertTrue(texts.containsAll(List.of("Jeep", "minecart")) && !texts.contains("boat"), texts::toString);
        game.run("click 96 230", "drag 96 180 0 -50", "release 96 180");
        texts = game.texts();
        assertTrue(texts.contains("boat") && !texts.contains("minecart"), texts::toString);

        // Clicking boat's row selects it and shows its preview and detail lines. A wheel step over
        // the details panel scrolls the Nation line out.
        game.run("click 40 214");
        texts = game.texts();
        assertFalse(texts.contains("Preview unavailable"), texts::toString);
        assertTrue(texts.containsAll(List.of("Nation: USA", "Class: Naval", "Health: 40")), texts::toString);
        game.run("scroll 420 150 -1");
        assertFalse(game.texts().contains("Nation: USA"));

        // A left drag, a drag with button 1 and a wheel step over the preview must each change the
        // rendered frame.
        byte[] before = game.frame();
        game.run("click 240 150", "drag 240 150 40 0", "release 280 150");
        byte[] rotated = game.frame();
        assertFalse(Arrays.equals(before, rotated));
        game.run("click 240 150 1", "drag 240 150 30 0 1", "release 270 150 1");
        byte[] panned = game.frame();
        assertFalse(Arrays.equals(rotated, panned));
        game.run("scroll 240 150 3");
        assertFalse(Arrays.equals(panned, game.frame()));

        // Typing into the search box narrows the list to one entry, and four backspaces remove
        // "jeep" again.
        game.run("click 50 95", "type jeep");
        texts = game.texts();
        assertTrue(texts.containsAll(List.of("Shown: 1", "Jeep")), texts::toString);
        game.run("key backspace", "key backspace", "key backspace", "key backspace");

        game.run("click 50 115");
        texts = game.texts();
        assertTrue(texts.containsAll(List.of("Choose a nation", "All", "Mixed nations", "Germany", "Russia", "USA")), texts::toString);
        // The count beside All is 4, and the count beside Mixed nations is 1, the minecart.
        assertEquals("4", texts.get(texts.lastIndexOf("All") + 1));
        assertEquals("1", texts.get(texts.indexOf("Mixed nations") + 1));
        // Row 1 of the five options is the choice that leaves only Jeep. A click at (5, 5),
        // outside the dialog, closes a reopened one.
        game.run("click 240 " + dialogRowY(5, 1));
        texts = game.texts();
        assertTrue(texts.containsAll(List.of("Shown: 1", "Jeep")), texts::toString);
        game.run("click 50 115", "click 5 5");
        assertFalse(game.texts().contains("Choose a nation"));

        game.run("click 50 140");
        assertTrue(game.texts().contains("Choose a category"));
        // A click 20 below the category dialog's top at x 340, above its first row at top + 42,
        // closes it.
        int top = (270 - (52 + 5 * 22)) / 2;
        game.run("click 340 " + (top + 20));
        assertFalse(game.texts().contains("Choose a category"));

        // The control at (450, 28) returns to the inventory.
        game.run("click 450 28");
        assertInstanceOf(CreativeModeInventoryScreen.class, game.host.minecraft.f_91080_);
    }

    @Test
    void catalogScreenTellsLoadingEmptyAndFailedApart() throws Exception {
        Screen parent = game.host.minecraft.f_91080_;
        // A pending future shows Loading..., an empty list shows No vehicles found, and a failed
        // future shows Could not load the catalog. Escape returns to the parent given at
        // construction.
        game.host.minecraft.m_91152_(new CatalogScreen(parent, new CompletableFuture<>()));
        assertTrue(game.texts().contains("Loading..."));
        game.host.minecraft.m_91152_(new CatalogScreen(parent, CompletableFuture.completedFuture(List.of())));
        assertTrue(game.texts().contains("No vehicles found"));
        game.host.minecraft.m_91152_(new CatalogScreen(parent, CompletableFuture.failedFuture(new IllegalStateException("broken"))));
        assertTrue(game.texts().contains("Could not load the catalog"));
        game.run("key escape");
        assertArrayEquals(new Object[]{parent}, new Object[]{game.host.minecraft.f_91080_});
    }

    @Test
    void authorScreenShowsTheCreditAndReturnsToTheInventory() throws Exception {
        Screen inventory = game.host.minecraft.f_91080_;
        game.click(game.widget(Button.class, "Author"));
        assertEquals(List.of("About the author", "Made by Mivonex", "Close"), game.texts());
        game.click(game.widget(Button.class, "Close"));
        assertEquals(inventory, game.host.minecraft.f_91080_);
        game.click(game.widget(Button.class, "Author"));
        game.run("key escape");
        assertEquals(inventory, game.host.minecraft.f_91080_);
    }

    @Test
    void comparisonPairsTheFirstTwoEntriesAndLinesUpTheirRows() throws Exception {
        Screen inventory = game.host.minecraft.f_91080_;
        // The comparison opens once the load completes, with entries 0 and 1, boat and Jeep,
        // preselected.
        game.click(game.widget(Button.class, "Compare"));
        game.run("wait 100");
        VehicleCompareScreen compare = assertInstanceOf(VehicleCompareScreen.class, game.host.minecraft.f_91080_);
        List<String> texts = game.texts();
        assertEquals("boat", texts.get(1));
        assertTrue(texts.contains("Jeep"), texts::toString);

        game.click(game.widget(Button.class, "Nation: All"));
        texts = game.texts();
        assertTrue(texts.containsAll(List.of("Choose a nation", "Russia")), texts::toString);
        // Here the dialog top is max(48, (270 - 152) / 2) = 59, so row 3 is at 59 + 40 + 66 + 5 =
        // 170, the row that brings t 90a in.
        int rows = 5, top = Math.max(48, (270 - (42 + rows * 22)) / 2);
        game.run("click 40 " + (top + 40 + 3 * 22 + 5));
        assertTrue(game.texts().containsAll(List.of("t 90a", "Nation: Russia", "Health")));
        // Two wheel steps bring the Cannon rows into view.
        game.run("scroll 200 200 -1", "scroll 200 200 -1");
        texts = game.texts();
        assertTrue(texts.containsAll(List.of("Cannon", "Cannon — AP damage", "450")), texts::toString);
        List<GuiGraphics.Text> drawn = game.host.render(null);
        // Texts drawn at x 35 and x 267 form the two columns. Every even index must match in
        // height and text, so each label row lines up across both sides.
        List<String> left = drawn.stream().filter(text -> text.x() == 35).map(text -> text.y() + " " + text.text()).toList();
        List<String> right = drawn.stream().filter(text -> text.x() == 267).map(text -> text.y() + " " + text.text()).toList();
        for (int row = 0; row < left.size(); row += 2) assertEquals(left.get(row), right.get(row));
        // Finds the left "Cannon — AP damage" row and looks up the same row on the right. The text
        // after it there must be n/a, since that vehicle has no such value.
        assertEquals(right.get(right.indexOf(left.get(left.indexOf(left.stream().filter(t -> t.endsWith("Cannon — AP damage")).findFirst().orElseThrow()))) + 1).split(" ")[1], "n/a");
        assertTrue(texts.contains("n/a"), texts::toString);

        // Takes the second "›" button among the screen's widgets; three presses bring boat back
        // into view.
        Button next = compare.m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast)
                .filter(button -> button.m_6035_().getString().equals("›")).toList().get(1);
        game.click(next);
        game.click(next);
        game.click(next);
        assertTrue(game.texts().contains("boat"));

        // Typing zzz into the field at (300, 75) matches nothing and shows No match.
        game.run("click 300 75", "type zzz");
        assertTrue(game.texts().contains("No match"));
        game.run("scroll 200 200 -1");
        game.click(game.widget(Button.class, "Back"));
        assertEquals(inventory, game.host.minecraft.f_91080_);
    }

    @Test
    void vehicleInfoListsTheEntryOnceAndScrolls() throws Exception {
        Screen inventory = game.host.minecraft.f_91080_;
        CatalogEntry t90 = CatalogData.load().get(3);
        // The header lines come first. Nation appears only once, although the entry's details also
        // hold a Nation line. Scrolling hides the ID line, and both Close and escape return to the
        // inventory.
        VehicleInfoScreen.open(inventory, t90);
        List<String> texts = game.texts();
        assertEquals(List.of("t 90a", "ID: superbwarfare:t_90a", "Mod: superbwarfare", "Nation: Russia", "Class: Tank", "Health: 900"),
                texts.subList(0, 6));
        assertEquals(1, texts.stream().filter(text -> text.startsWith("Nation")).count());
        game.run("scroll 240 100 -1");
        assertFalse(game.texts().contains("ID: superbwarfare:t_90a"));
        game.click(game.widget(Button.class, "Close"));
        assertEquals(inventory, game.host.minecraft.f_91080_);
        VehicleInfoScreen.open(inventory, t90);
        game.run("key escape");
        assertEquals(inventory, game.host.minecraft.f_91080_);
    }
}
