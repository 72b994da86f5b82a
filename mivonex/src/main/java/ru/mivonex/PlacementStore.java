/*
 * Hands out the user's saved cosmetic placement for a vehicle type and item. The placements file in
 * the config directory is read once, on the first query, and shaped as type id, then item id, then
 * the GunPlacement JSON form. A missing or unreadable file or entry gives null.
 */
package ru.mivonex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.LoggerFactory;

final class PlacementStore {
	private static JsonObject placements;

	private PlacementStore() {}

	static GunPlacement get(final ResourceLocation type, final CosmeticItem item) {
		if (placements == null) {
			placements = new JsonObject();
			final Path file = FMLPaths.CONFIGDIR.get().resolve("mivonex-placements.json");
			try {
				if (Files.isRegularFile(file)) placements = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
			} catch (final Exception e) {
				LoggerFactory.getLogger(PlacementStore.class).warn("Cannot load cosmetic placements", e);
			}
		}
		try {
			final JsonElement byType = placements.get(type.toString());
			final JsonElement saved = byType != null && byType.isJsonObject() ? byType.getAsJsonObject().get(item.id()) : null;
			return saved == null ? null : GunPlacement.read(saved.getAsJsonObject());
		} catch (final RuntimeException e) {
			LoggerFactory.getLogger(PlacementStore.class).warn("Cannot load cosmetic placement for {}", type, e);
			return null;
		}
	}
}
