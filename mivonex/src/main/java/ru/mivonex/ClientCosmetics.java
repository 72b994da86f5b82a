/*
 * Keeps the client's cosmetic state: persisted unlocks and per-vehicle-type choices, plus the
 * appearances currently shown on entities. Preferences are read lazily from a JSON file in the
 * config directory on the first query. Every change is written through persist before it replaces
 * the in-memory copy, so memory never gets ahead of disk. Choices reach nearby vehicles through
 * syncNearbyVehicles, which calls apply; apply either asks the server or, without the channel,
 * records the appearance locally through receive. All of this state is static, and clearWorld
 * resets the per-world part.
 */
package ru.mivonex;

import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.LoggerFactory;

final class ClientCosmetics {
	private record Appearance(CosmeticItem item, GunPlacement placement) {}

	/**
	 * Kept in insertion order so that receive can evict the oldest entity once the map holds 4096
	 * entries.
	 */
	private static final LinkedHashMap<UUID, Appearance> ACTIVE = new LinkedHashMap<>();
	private static boolean loaded;
	private static CosmeticPreferences preferences = CosmeticPreferences.empty();

	private ClientCosmetics() {}

	private static Path file() { return FMLPaths.CONFIGDIR.get().resolve("mivonex-cosmetics.json"); }

	/**
	 * Runs at most once, because loaded is set before the read; a missing or unreadable file
	 * leaves the empty preferences in place and is never retried.
	 */
	private static void load() {
		if (loaded) return;
		loaded = true;
		try {
			if (Files.isRegularFile(file())) preferences = CosmeticPreferences.read(Files.readString(file()));
		} catch (final Exception e) {
			LoggerFactory.getLogger(ClientCosmetics.class).warn("Cannot load cosmetic inventory", e);
		}
	}

	static boolean unlocked(final CosmeticItem item) { load(); return preferences.unlocked(item); }

	/**
	 * Writes a sibling temp file and then moves it over the real one, falling back to a plain
	 * replacing move where atomic moves are rejected. Any failure is logged and returns false, so
	 * callers keep their old state.
	 */
	private static boolean persist(final CosmeticPreferences next) {
		final var temporary = file().resolveSibling("mivonex-cosmetics.json.tmp");
		try {
			Files.createDirectories(file().getParent());
			Files.writeString(temporary, next.json());
			try {
				Files.move(temporary, file(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (final AtomicMoveNotSupportedException e) {
				Files.move(temporary, file(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (final Exception e) {
			LoggerFactory.getLogger(ClientCosmetics.class).warn("Cannot save cosmetic inventory", e);
			return false;
		}
	}

	/**
	 * An item that is already unlocked returns true without writing anything; otherwise the new
	 * preferences replace the current ones only after they have been saved.
	 */
	static boolean unlock(final CosmeticItem item) {
		if (unlocked(item)) return true;
		final var next = preferences.unlock(item);
		if (!persist(next)) return false;
		preferences = next;
		return true;
	}

	static boolean selected(final ResourceLocation type, final CosmeticItem item) {
		load();
		return type != null && preferences.selected(type.toString(), item);
	}

	static boolean hasSelection(final ResourceLocation type) {
		load();
		return type != null && preferences.choices().containsKey(type.toString());
	}

	static boolean hasSelection(final ResourceLocation type, final CosmeticItem item) {
		load();
		final var choice = type == null ? null : preferences.choices().get(type.toString());
		return choice != null && choice.item() == item;
	}

	/**
	 * True when the type has no saved choice for this item or that choice is switched on; a saved
	 * but disabled choice is the only case that turns the preview off.
	 */
	static boolean previewEnabled(final ResourceLocation type, final CosmeticItem item) {
		return !hasSelection(type, item) || selected(type, item);
	}

	/**
	 * Enabling needs the item to be unlocked, while disabling never does. After a successful save,
	 * sync is tried at once, but it is still throttled by nextSyncTick.
	 */
	static boolean select(final ResourceLocation type, final CosmeticItem item, final boolean enabled) {
		load();
		if (type == null || (enabled && !unlocked(item))) return false;
		final var next = preferences.select(type.toString(), item, enabled);
		if (!persist(next)) return false;
		preferences = next;
		syncNearbyVehicles();
		return true;
	}

	private record Sent(boolean enabled, CosmeticItem item, GunPlacement placement) {}
	/**
	 * The last choice applied to each vehicle UUID, so that an unchanged choice is not sent again.
	 */
	private static final LinkedHashMap<UUID, Sent> SENT = new LinkedHashMap<>();
	private static long nextSyncTick;

	/**
	 * At most once every five game ticks, this collects live vehicle entities whose m_20280_ value to
	 * the player is at most 1024. It prunes SENT to that set and walks the vehicles nearest first. It
	 * applies only the first vehicle whose saved choice differs from what was last sent. With no
	 * player or level, all sync state is cleared.
	 */
	static void syncNearbyVehicles() {
		final var client = Minecraft.m_91087_();
		if (client.f_91074_ == null || client.f_91073_ == null) {
			SENT.clear();
			nextSyncTick = 0;
			return;
		}
		final long tick = client.f_91073_.m_46467_();
		if (tick < nextSyncTick) return;
		nextSyncTick = tick + 5;
		final var nearby = new HashSet<UUID>();
		final var vehicles = new ArrayList<Entity>();
		for (final var vehicle : client.f_91073_.m_104735_()) {
			if (vehicle.m_213877_() || vehicle.m_20280_(client.f_91074_) > 1024 || !CosmeticNetwork.isVehicle(vehicle)) continue;
			nearby.add(vehicle.m_20148_());
			vehicles.add(vehicle);
		}
		// Pruning happens before the walk, so a vehicle that leaves the range and comes back is
		// sent again.
		SENT.keySet().retainAll(nearby);
		vehicles.sort(Comparator.comparingDouble(e -> e.m_20280_(client.f_91074_)));
		for (final var vehicle : vehicles) {
			final var type = ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_());
			if (!hasSelection(type)) continue;
			final var saved = preferences.choices().get(type.toString());
			final var mount = GunMounts.get(type, saved.item());
			if (mount == null) continue;
			final var choice = new Sent(saved.enabled(), saved.item(), GunPlacement.of(mount));
			if (choice.equals(SENT.get(vehicle.m_20148_()))) continue;
			// SENT is updated only when apply succeeds, so a failed apply is tried again on a
			// later pass.
			if (apply(vehicle, choice.item(), choice.enabled())) SENT.put(vehicle.m_20148_(), choice);
			return; // at most one vehicle per sync pass
		}
	}

	static boolean active(final UUID entity) { return ACTIVE.containsKey(entity); }

	/**
	 * A disabled or null item clears the entity. Otherwise, when the map is full, a new entity
	 * evicts the oldest one, while updating an entity already present neither evicts anything nor
	 * changes its order.
	 */
	static void receive(final UUID entity, final boolean enabled, final CosmeticItem item, final GunPlacement placement) {
		if (!enabled || item == null) {
			ACTIVE.remove(entity);
			return;
		}
		if (ACTIVE.size() >= 4096 && !ACTIVE.containsKey(entity)) ACTIVE.remove(ACTIVE.keySet().iterator().next());
		ACTIVE.put(entity, new Appearance(item, placement));
	}

	static GunPlacement placement(final UUID entity) {
		final var appearance = ACTIVE.get(entity);
		return appearance == null ? null : appearance.placement();
	}

	static CosmeticItem item(final UUID entity) {
		final var appearance = ACTIVE.get(entity);
		return appearance == null ? null : appearance.item();
	}

	static void clearWorld() {
		ACTIVE.clear();
		SENT.clear();
		nextSyncTick = 0;
	}

	/**
	 * Returns false when enabling a locked item or when GunMounts has no mount for this type and
	 * item. True only means the request was sent or applied locally, not that the server accepted
	 * it. The local path also shows the local_only message to the player.
	 */
	static boolean apply(final Entity vehicle, final CosmeticItem item, final boolean enabled) {
		if (enabled && !unlocked(item)) return false;
		final var client = Minecraft.m_91087_();
		final var mount = GunMounts.get(ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_()), item);
		if (mount == null) return false;
		final var placement = GunPlacement.of(mount);
		if (client.m_91403_() != null && CosmeticNetwork.CHANNEL.isRemotePresent(client.m_91403_().m_104910_())) {
			CosmeticNetwork.CHANNEL.sendToServer(new CosmeticNetwork.Request(vehicle.m_19879_(), enabled, item, placement));
		} else {
			receive(vehicle.m_20148_(), enabled, item, placement);
			if (client.f_91074_ != null) client.f_91074_.m_5661_(Component.m_237115_("gui.mivonex.cosmetic.local_only"), true);
		}
		return true;
	}
}
