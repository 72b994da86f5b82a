/*
 * Keeps one GunMount per vehicle entity type and hands out per-item mounts with saved user
 * placements laid over them. remember() fills the cache from a catalog entry, preferring a mount
 * profile resource over the mount derived from the vehicle config. clear() empties the cache
 * together with UniversalVehicleFrames.
 */
package ru.mivonex;

import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.LoggerFactory;

/** Cosmetic mount cache keyed by vehicle entity type. */
final class GunMounts {
    /**
     * Keyed by entity type id; an absent key means remember() has not stored that type.
     */
    private static final Map<ResourceLocation, GunMount> PROFILES = new ConcurrentHashMap<>();

    private GunMounts() {}
    static void remember(CatalogEntry entry) {
        if (!GunMount.supportsMounting(entry.vehicleClassKey()) || entry.entityTypeId() == null) return;
        // Frames are recorded before any parsing, so they are kept even when the mount falls back
        // below.
        UniversalVehicleFrames.remember(entry);
        try {
            GunMount mount = GunMount.fromConfig(entry.protection().rawJson());
            var id = entry.entityTypeId();
            var profile = Minecraft.m_91087_().m_91098_().m_213713_(new ResourceLocation(
                    "mivonex", "cosmetics/mounts/" + id.m_135827_() + "/" + id.m_135815_() + ".json"));
            // A profile resource, when present, replaces the config-derived mount entirely.
            if (profile.isPresent()) try (var reader = profile.get().m_215508_()) {
                var json = new StringWriter();
                reader.transferTo(json);
                mount = GunMount.profile(json.toString());
            }
            PROFILES.put(id, mount != null ? mount : UniversalVehicleFrames.fallbackMount());
        } catch (Exception e) {
            // Any failure in parsing, validation or reading still stores the fallback mount, so
            // the type gets a mount anyway.
            PROFILES.put(entry.entityTypeId(), UniversalVehicleFrames.fallbackMount());
            LoggerFactory.getLogger(GunMounts.class).warn("Could not load cosmetic mount for {}", entry.id(), e);
        }
    }
    static void clear() { PROFILES.clear(); UniversalVehicleFrames.clear(); }
    static GunMount base(ResourceLocation id) {
        return id == null ? null : PROFILES.get(id);
    }
    static GunMount base(ResourceLocation id, CosmeticItem item) {
        final GunMount base = base(id);
        // MACHINEGUN gets the stored mount unchanged; a null id or an unknown type gives null for
        // every item.
        if (base == null || item == CosmeticItem.MACHINEGUN) return base;
        // Other items keep the turret pivot, height and anchor but use their own default
        // offset, scale and rotation.
        return new GunMount(base.turretX(), base.turretY(), base.turretZ(), -0.55f, base.y(), -0.35f,
                item.defaultScale(), 0f, false, 0f, 0f, base.anchor());
    }
    static GunMount get(ResourceLocation id) {
        return get(id, CosmeticItem.MACHINEGUN);
    }
    static GunMount get(ResourceLocation id, CosmeticItem item) {
        final GunMount base = base(id, item);
        final GunPlacement saved = id == null ? null : PlacementStore.get(id, item);
        // A saved placement replaces the offset, scale, rotations and anchor and marks the result
        // calibrated, while the turret pivot still comes from the base.
        return base == null || saved == null ? base : saved.on(base);
    }
}
