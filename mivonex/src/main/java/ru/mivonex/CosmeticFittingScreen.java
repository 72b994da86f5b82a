/*
 * Opens the catalog screen for fitting one cosmetic item. It loads catalog entries off the main
 * thread, keeps only those with an entity type id, and registers each with GunMounts before the
 * screen gets the list.
 */
package ru.mivonex;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

final class CosmeticFittingScreen extends CatalogScreen {

	@Override
	public boolean m_7043_() { return false; }

	CosmeticFittingScreen(final Screen parent, final CosmeticItem item) {
		super(parent, CompletableFuture.supplyAsync(CatalogData::load).thenApply(entries -> {
			final var vehicles = entries.stream().filter(e -> e.entityTypeId() != null).toList();
			vehicles.forEach(GunMounts::remember);
			return vehicles;
		}), false, new ResourceLocation("superbwarfare", "t_90a"), true);
		fittingItem = item;
	}
}
