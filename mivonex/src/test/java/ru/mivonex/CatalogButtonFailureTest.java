/*
 * Checks that a failed catalog load gives the Catalog button back. The click turns f_93623_ off,
 * and once the one-second wait has run out it is on again, with the inventory still open.
 */
package ru.mivonex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatalogButtonFailureTest {
    @Test
    void aFailedLoadMakesTheCatalogButtonActiveAgain(@TempDir Path folder) throws Exception {
        TestGame game = new TestGame(folder).start();
        Field load = CatalogData.class.getDeclaredField("cachedLoad");
        load.setAccessible(true);
        // Puts a failed future into CatalogData's private static cachedLoad, so the load fails
        // without any broken resource files.
        load.set(null, CompletableFuture.failedFuture(new IllegalStateException("unreadable resources")));
        game.run("inventory");
        Button catalog = game.widget(Button.class, "Catalog");

        game.click(catalog);
        assertFalse(catalog.f_93623_);
        // 1100 ms covers the one-second wait before the failure is handled.
        game.run("wait 1100");

        assertTrue(catalog.f_93623_);
        assertInstanceOf(CreativeModeInventoryScreen.class, game.host.minecraft.f_91080_);
    }
}
