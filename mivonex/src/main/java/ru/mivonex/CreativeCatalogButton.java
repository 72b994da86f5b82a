/*
 * Adds three stacked buttons to every creative inventory screen: open the vehicle catalog, open
 * AuthorScreen and open the vehicle comparison. They sit beside the screen's first EditBox, or
 * near the right edge when there is none. The catalog button starts CatalogData.preload() as the
 * screen is built, and on click waits for that load plus one second before opening CatalogScreen.
 * Results return to the client via screen.getMinecraft().execute. A new screen opens only if the
 * creative screen is still f_91080_, and on a failed load the error is logged and the button's
 * f_93623_ is set back to true.
 */
package ru.mivonex;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the catalog entry points to the creative menu.
 */
@Mod.EventBusSubscriber(modid = "mivonex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CreativeCatalogButton {
    private static final Logger LOGGER = LoggerFactory.getLogger(CreativeCatalogButton.class);

    private CreativeCatalogButton() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof CreativeModeInventoryScreen screen) {
            // Uses the first EditBox among the screen's m_6702_() children as the anchor; null
            // switches to the fallback position.
            EditBox searchBox = screen.m_6702_().stream()
                    .filter(EditBox.class::isInstance)
                    .map(EditBox.class::cast)
                    .findFirst()
                    .orElse(null);
            int width = 61;
            int preferredLeft = searchBox == null
                    ? screen.f_96543_ - width - 2
                    : searchBox.m_252754_() + searchBox.m_5711_() + 3;
            // Moves 35 right of the preferred spot, then clamps into [2, f_96543_ - 63]; with
            // f_96543_ 400 and a box at 200 of width 80, preferredLeft is 283, 318 stays under the
            // cap 337, so left is 318.
            int left = Math.max(2, Math.min(preferredLeft + 35, screen.f_96543_ - width - 2));
            int top = searchBox == null ? 8 : searchBox.m_252907_() - 4;
            // Loading starts when the screen opens, and every click on this button shares this one
            // future.
            CompletableFuture<List<CatalogEntry>> entryLoad = CatalogData.preload();
            AtomicBoolean opening = new AtomicBoolean();
            event.addListener(CatalogButton.create(Component.m_237115_("gui.mivonex.open"), left, top, width, 18, button -> {
                // Stops repeated clicks from starting a second open while one is pending; paths
                // that do not open the catalog clear it again.
                if (!opening.compareAndSet(false, true)) {
                    return;
                }
                button.f_93623_ = false;
                // Makes at least one second pass after the click, even when the preload has
                // already finished.
                CompletableFuture<Void> cooldown = CompletableFuture.runAsync(() -> {
                }, CompletableFuture.delayedExecutor(1L, TimeUnit.SECONDS));
                CompletableFuture.allOf(entryLoad, cooldown).whenComplete((ignored, throwable) ->
                        screen.getMinecraft().execute(() -> {
                            if (throwable != null) {
                                LOGGER.error("Could not prepare the vehicle catalog", throwable);
                                opening.set(false);
                                button.f_93623_ = true;
                            } else if (screen.getMinecraft().f_91080_ == screen) {
                                screen.getMinecraft().m_91152_(new CatalogScreen(screen, entryLoad));
                            } else {
                                // The player left the creative screen in the meantime, so nothing
                                // opens and a later click may try again.
                                opening.set(false);
                            }
                        }));
            }));
            // The other two buttons stack 22 below one another, each 18 tall, leaving a gap of 4.
            event.addListener(CatalogButton.create(Component.m_237115_("gui.mivonex.author.button"), left, top + 22, width, 18,
                    button -> screen.getMinecraft().m_91152_(new AuthorScreen(screen))));
            event.addListener(CatalogButton.create(Component.m_237115_("gui.mivonex.compare.button"), left, top + 44,
                    width, 18, button -> openComparison(screen, button)));
        }
    }

    /**
     * Calls CatalogData.preload() on every click and, on the client thread, preselects the first
     * two entries; with zero or one entries the missing slots are null.
     */
    private static void openComparison(CreativeModeInventoryScreen screen, Button button) {
        CompletableFuture<List<CatalogEntry>> entryLoad = CatalogData.preload();
        button.f_93623_ = false;
        entryLoad.whenComplete((entries, throwable) -> screen.getMinecraft().execute(() -> {
            if (throwable != null) {
                LOGGER.error("Could not load entries for vehicle comparison", throwable);
                button.f_93623_ = true;
            } else if (screen.getMinecraft().f_91080_ == screen) {
                screen.getMinecraft().m_91152_(new VehicleCompareScreen(screen, entries,
                        entries.isEmpty() ? null : entries.get(0), entries.size() < 2 ? null : entries.get(1)));
            }
        }));
    }
}
