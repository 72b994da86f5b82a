/*
 * Drives the cosmetic shop through the test game: opening a container, trying an item on a
 * vehicle, and a broken container model. One game, started once with a 360-pixel-high window,
 * serves every test in the class, so each test returns to the inventory screen and removes the
 * files it adds. Timings are wall-clock: waitUntil sleeps to a fixed offset from the click and
 * then ticks.
 */
package ru.mivonex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopTest {
    /**
     * Static, so the folder lives as long as the shared game.
     */
    @TempDir
    static Path folder;
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        // Unlike the boat, the t_90a vehicle has no ID; the empty zz_override pack is where the
        // broken-model test later puts its file.
        game = new TestGame(folder)
                .write("resourcepacks/vehicles/assets/minecraft/sbw/vehicles/boat.json", "{\"ID\": \"minecraft:boat\", \"MaxHealth\": 40, \"EngineType\": \"oars\"}")
                .write("resourcepacks/vehicles/assets/superbwarfare/sbw/vehicles/t_90a.json", "{\"MaxHealth\": 900, \"EngineType\": \"diesel\"}")
                .write("resourcepacks/zz_override/pack.mcmeta", "{}")
                .start(360);
        game.run("inventory");
    }

    /**
     * The screen open now is passed in, and Close returns to it.
     */
    ShopScreen openShop() {
        ShopScreen shop = new ShopScreen(game.host.minecraft.f_91080_);
        game.host.minecraft.m_91152_(shop);
        return shop;
    }

    void waitUntil(long start, long millis) throws Exception {
        // Math.max keeps the sleep from going negative when that moment has already passed.
        Thread.sleep(Math.max(0, start + millis - System.currentTimeMillis()));
        game.run("tick");
    }

    @Test
    void openingRollsADropAndUnlocksItOnceTheAnimationIsOver() throws Exception {
        Screen inventory = game.host.minecraft.f_91080_;
        openShop();
        List<String> texts = game.texts();
        assertTrue(texts.containsAll(List.of("Cosmetic Container", "Ready", "Open", "Machine gun", "Barrel", "Locked 50%")), texts::toString);
        Button open = game.widget(Button.class, "Open");
        // A folder in place of the temporary file makes saving the reward fail, so the claim must
        // wait.
        Path blocked = Files.createDirectories(folder.resolve("config/mivonex-cosmetics.json.tmp/blocked"));

        long start = System.currentTimeMillis();
        String printed = CosmeticNetworkTest.output(() -> {
            game.click(open);
            try {
                assertTrue(game.texts().contains("Shaking"));
                // At 1300 ms the opening phase, which starts at 1.25, must show; by 4700 ms the
                // animation has finished.
                waitUntil(start, 1300);
                assertTrue(game.texts().contains("Opening"));
                waitUntil(start, 3700);
                waitUntil(start, 4700);
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
        });
        // The lid sound must play before the reward sound.
        assertTrue(printed.indexOf("Playing sound minecraft:block.chest.open") < printed.indexOf("Playing sound minecraft:entity.player.levelup"), printed);
        assertTrue(printed.contains("Playing sound minecraft:block.chest.open"), printed);
        texts = game.texts();
        assertTrue(String.join(" ", texts).contains("Could not save the reward"), texts::toString);
        assertFalse(open.f_93623_);

        // Removing the block lets the next tick save and claim the drop; no cosmetics file was
        // written for this class, so the only unlocked item is the one won.
        Files.delete(blocked);
        Files.delete(blocked.getParent());
        game.run("tick");
        texts = game.texts();
        CosmeticItem won = Arrays.stream(CosmeticItem.values()).filter(ClientCosmetics::unlocked).findFirst().orElseThrow();
        assertTrue(String.join(" ", texts).contains("You received: " + (won == CosmeticItem.BARREL ? "Barrel" : "Machine gun")), texts::toString);
        assertTrue(open.f_93623_);
        assertEquals("Open again", open.m_6035_().getString());

        // With both items owned, any roll must be reported as a duplicate.
        ClientCosmetics.unlock(CosmeticItem.MACHINEGUN);
        ClientCosmetics.unlock(CosmeticItem.BARREL);
        long again = System.currentTimeMillis();
        game.click(open);
        waitUntil(again, 4700);
        assertTrue(String.join(" ", game.texts()).contains("Duplicate: "));

        byte[] before = game.frame();
        // Pointer input on the shop must change the drawn frame.
        game.run("click 100 150", "drag 100 150 30 10", "release 130 160", "scroll 100 150 2");
        assertFalse(Arrays.equals(before, game.frame()));
        game.click(game.widget(Button.class, "Close"));
        assertEquals(inventory, game.host.minecraft.f_91080_);
    }

    @Test
    void tryOnShowsTheChosenItemOnTheSelectedVehicle() throws Exception {
        Screen inventory = game.host.minecraft.f_91080_;
        ShopScreen shop = openShop();
        game.click(game.widget(Button.class, "Barrel"));
        game.click(game.widget(Button.class, "Try on"));
        game.run("wait 300");
        CosmeticFittingScreen fitting = assertInstanceOf(CosmeticFittingScreen.class, game.host.minecraft.f_91080_);
        assertEquals(CosmeticItem.BARREL, fitting.fittingItem);
        assertFalse(fitting.m_7043_());
        List<String> texts = game.texts();
        // The vehicle under the preview label comes from the t_90a file, which gives no ID.
        assertEquals("t 90a", texts.get(texts.indexOf("Preview") + 1), texts::toString);
        assertNotNull(GunMounts.base(new ResourceLocation("boat")));

        game.run("click 40 214");
        byte[] worn = game.frame();
        // Changing the boat's saved selection must alter what the fitting screen draws.
        ClientCosmetics.select(new ResourceLocation("boat"), CosmeticItem.BARREL, false);
        assertFalse(Arrays.equals(worn, game.frame()));
        game.run("key escape");
        assertEquals(shop, game.host.minecraft.f_91080_);
        // Puts the inventory back so the next test starts from it.
        game.host.minecraft.m_91152_(inventory);
    }

    @Test
    void aBrokenContainerModelDisablesOpening() throws Exception {
        // A model file that only declares a format must be treated as unusable.
        game.write("resourcepacks/zz_override/assets/mivonex/models/gui/container.json", "{\"format\": 2}");
        try {
            openShop();
            assertTrue(game.texts().contains("Container model unavailable"));
            assertFalse(game.widget(Button.class, "Open").f_93623_);
        } finally {
            // Deleted even on failure, since every test in the class shares the folder.
            Files.delete(folder.resolve("resourcepacks/zz_override/assets/mivonex/models/gui/container.json"));
        }
    }
}
