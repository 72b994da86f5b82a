/*
 * Opens the catalog screen on an already completed copy of the given entries, passing true and
 * preselecting the selected entry's id, or nothing when it is null.
 */
package ru.mivonex;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.screens.Screen;

final class ArmorScreen extends CatalogScreen {
    ArmorScreen(Screen parent, List<CatalogEntry> entries, CatalogEntry selected) {
        super(parent, CompletableFuture.completedFuture(List.copyOf(entries)), true,
                selected == null ? null : selected.id());
    }
}
