package ru.mivonex;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = MivoNexMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CreativeCatalogButton {
    private static final Logger LOGGER = LoggerFactory.getLogger(CreativeCatalogButton.class);

    private CreativeCatalogButton() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) {
            return;
        }

        EditBox searchBox = screen.m_6702_().stream()
                .filter(EditBox.class::isInstance)
                .map(EditBox.class::cast)
                .findFirst()
                .orElse(null);

        int buttonWidth = 61;
        int preferredX = searchBox == null
                ? screen.f_96543_ - buttonWidth - 2
                : searchBox.m_252754_() + searchBox.m_5711_() + 3;
        // Button is shifted 35 right of the search box, then clamped to keep a 2-pixel margin
        // inside the screen on both sides.
        int x = Math.max(2, Math.min(preferredX + 35, screen.f_96543_ - buttonWidth - 2));
        int y = searchBox == null ? 8 : searchBox.m_252907_() - 4;
        int authorButtonWidth = buttonWidth;
        int authorX = x;

        // Loading starts as soon as the inventory opens, so it usually finishes before a click.
        CompletableFuture<List<CatalogEntry>> entryLoad = CatalogData.preload();
        AtomicBoolean opening = new AtomicBoolean();
        event.addListener(CatalogButton.create(Component.m_237115_("gui.mivonex.open"), x, y, buttonWidth, 18, button -> {
            // Ignores repeat clicks until the current opening attempt completes or fails.
            if (!opening.compareAndSet(false, true)) {
                return;
            }

            button.f_93623_ = false;
            // The catalog opens no sooner than one second after the click.
            CompletableFuture<Void> cooldown = CompletableFuture.runAsync(() -> {
            }, CompletableFuture.delayedExecutor(1L, TimeUnit.SECONDS));
            // Waits for both the data and the one-second delay; either failing reports through
            // exception.
            CompletableFuture.allOf(entryLoad, cooldown).whenComplete((ignored, exception) ->
                    screen.getMinecraft().execute(() -> {
                        if (exception != null) {
                            LOGGER.error("Could not prepare the vehicle catalog", exception);
                            // Re-enables the button so the user can retry after a load failure.
                            opening.set(false);
                            button.f_93623_ = true;
                            return;
                        }
                        // Skips opening if the user has already left the inventory during the
                        // wait.
                        if (screen.getMinecraft().f_91080_ == screen) {
                            screen.getMinecraft().m_91152_(new CatalogScreen(screen, entryLoad));
                        } else {
                            opening.set(false);
                        }
                    }));
        }));
        event.addListener(CatalogButton.create(Component.m_237115_("gui.mivonex.author.button"),
                authorX, y + 22, authorButtonWidth, 18,
                button -> screen.getMinecraft().m_91152_(new AuthorScreen(screen))));
    }

}
