/*
 * Loads an optional list of armor zones for an entity type from
 * mivonex:armor/<namespace>/<path>.json. Each zone is a rectangle on a 0–100 scale with a
 * part name and optional min/max thickness. A null id, a missing file or any invalid content
 * returns null, and invalid content also logs a warning.
 */
package ru.mivonex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.LoggerFactory;

record ArmorProfile(boolean demonstration, List<Zone> zones) {
    /**
     * The rectangle is half-open on each axis. A min or max of -1 means no value was given.
     */
    record Zone(String part, float x1, float y1, float x2, float y2, int min, int max) {
        boolean contains(double x, double y) {
            return x >= x1 && x < x2 && y >= y1 && y < y2;
        }
    }

    static ArmorProfile load(ResourceLocation entityId) {
        if (entityId == null) {
            return null;
        }
        ResourceLocation resourceId = new ResourceLocation(
                "mivonex",
                "armor/" + entityId.m_135827_() + "/" + entityId.m_135815_() + ".json"
        );
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(resourceId);
        if (resource.isEmpty()) {
            return null;
        }
        try (Reader reader = resource.get().m_215508_()) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            List<Zone> zones = new ArrayList<>();
            // A missing zones, rect or part field throws and is caught below, so the profile
            // becomes null.
            for (JsonElement element : json.getAsJsonArray("zones")) {
                JsonObject zone = element.getAsJsonObject();
                JsonArray rect = zone.getAsJsonArray("rect");
                // The count is checked before adding, so the 129th zone throws.
                if (rect.size() != 4 || zones.size() >= 128) {
                    throw new IllegalArgumentException("Invalid zones");
                }
                float x1 = rect.get(0).getAsFloat();
                float y1 = rect.get(1).getAsFloat();
                float x2 = rect.get(2).getAsFloat();
                float y2 = rect.get(3).getAsFloat();
                // Written as a negation so NaN values also fail. Example: x1 = x2 = 10 is rejected
                // as empty.
                if (!(x1 >= 0 && y1 >= 0 && x2 <= 100 && y2 <= 100 && x2 > x1 && y2 > y1)) {
                    throw new IllegalArgumentException("Invalid zone rectangle");
                }
                int min = zone.has("min") ? zone.get("min").getAsInt() : -1;
                int max = zone.has("max") ? zone.get("max").getAsInt() : -1;
                // Both -1 means unknown. Otherwise min must be at least 0 and max at least min, so
                // min 5 with max -1 is rejected.
                if ((min != -1 || max != -1) && (min < 0 || max < min)) {
                    throw new IllegalArgumentException("Invalid thickness");
                }
                zones.add(new Zone(zone.get("part").getAsString(), x1, y1, x2, y2, min, max));
            }
            // demonstration defaults to true when the key is absent.
            return new ArmorProfile(!json.has("demonstration") || json.get("demonstration").getAsBoolean(), List.copyOf(zones));
        } catch (Exception exception) {
            LoggerFactory.getLogger(ArmorProfile.class).warn("Could not load armor profile {}", resourceId, exception);
            return null;
        }
    }
}
