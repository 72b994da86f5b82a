/*
 * Holds a client's cosmetic unlocks and per-vehicle-type choices as an immutable record; each
 * change returns a new instance. read() parses the JSON form and accepts either a plain boolean or
 * an object with item and enabled for each type. json() writes only the object form, plus both
 * unlock fields. select() and unlock() copy the current collections, so callers must keep the
 * returned value.
 */
package ru.mivonex;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Vehicle type strings map to one Choice each; a type missing from the map counts as not selected.
 */
record CosmeticPreferences(Set<CosmeticItem> unlockedItems, Map<String, Choice> choices) {
    record Choice(CosmeticItem item, boolean enabled) { }

    /**
     * The copies make the record immutable, and Set.copyOf and Map.copyOf throw on null elements,
     * so read() filters out null byId results before building.
     */
    CosmeticPreferences {
        unlockedItems = Set.copyOf(unlockedItems);
        choices = Map.copyOf(choices);
    }

    static CosmeticPreferences empty() {return new CosmeticPreferences(Set.of(), Map.of());}
    boolean unlocked(CosmeticItem item) { return unlockedItems.contains(item); }
    boolean unlocked() { return unlocked(CosmeticItem.MACHINEGUN); }
    boolean selected(String type) {
        Choice choice = choices.get(type);
        return choice != null && choice.enabled();
    }

    boolean selected(String type, CosmeticItem item) {
        Choice choice = choices.get(type);
        return choice != null && choice.enabled() && choice.item() == item;
    }

    /**
     * Keeps only the enabled flag for each type and drops the item.
     */
    Map<String, Boolean> tanks() {
        Map<String, Boolean> result = new HashMap<>();
        choices.forEach((type, choice) -> result.put(type, choice.enabled()));
        return Map.copyOf(result);
    }

    CosmeticPreferences select(String type, boolean enabled) {
        return select(type, CosmeticItem.MACHINEGUN, enabled);
    }

    CosmeticPreferences select(String type, CosmeticItem item, boolean enabled) {
        Choice old = choices.get(type);
        // Disabling an item other than the stored one is ignored: with a stored (A, true),
        // select(t, B, false) returns this unchanged, so A stays on. Enabling always replaces the
        // choice.
        if (!enabled && old != null && old.item() != item) return this;
        HashMap<String, Choice> next = new HashMap<>(choices);
        next.put(type, new Choice(item, enabled));
        return new CosmeticPreferences(unlockedItems, next);
    }

    CosmeticPreferences unlock() { return unlock(CosmeticItem.MACHINEGUN); }
    CosmeticPreferences unlock(CosmeticItem item) {
        Set<CosmeticItem> next = new HashSet<>(unlockedItems);
        next.add(item);
        return new CosmeticPreferences(next, choices);
    }

    /**
     * Throws if the text is not a JSON object; inside it, fields that are missing or of the wrong
     * type are skipped. The machinegunUnlocked boolean and the unlocked array both add to the same
     * set.
     */
    static CosmeticPreferences read(String text) {
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        Set<CosmeticItem> unlocked = new HashSet<>();
        if (root.has("machinegunUnlocked")
                && root.get("machinegunUnlocked").isJsonPrimitive()
                && root.get("machinegunUnlocked").getAsJsonPrimitive().isBoolean()
                && root.get("machinegunUnlocked").getAsBoolean())
            unlocked.add(CosmeticItem.MACHINEGUN);
        if (root.has("unlocked") && root.get("unlocked").isJsonArray()) {
            for (var item : root.getAsJsonArray("unlocked")) {
                if (item.isJsonPrimitive() && item.getAsJsonPrimitive().isString()) {
                    CosmeticItem id = CosmeticItem.byId(item.getAsString());
                    if (id != null) unlocked.add(id);
                }
            }
        }
        Map<String, Choice> choices = new HashMap<>();
        if (root.has("tanks") && root.get("tanks").isJsonObject()) {
            for (var entry : root.getAsJsonObject("tanks").entrySet()) {
                try {
                    var value = entry.getValue();
                    // A bare boolean becomes a MACHINEGUN choice; for example "tank": true turns
                    // into Choice(MACHINEGUN, true).
                    if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean())
                        choices.put(entry.getKey(), new Choice(CosmeticItem.MACHINEGUN, value.getAsBoolean()));
                    else if (value.isJsonObject()) {
                        var object = value.getAsJsonObject();
                        if (object.has("item") && object.has("enabled")
                                && object.get("enabled").isJsonPrimitive()
                                && object.get("enabled").getAsJsonPrimitive().isBoolean()) {
                            // A non-string item value throws here and is caught below; an unknown
                            // id skips the entry.
                            CosmeticItem item = CosmeticItem.byId(object.get("item").getAsString());
                            if (item != null)
                                choices.put(entry.getKey(),
                                        new Choice(item, object.get("enabled").getAsBoolean()));
                        }
                    }
                } catch (RuntimeException ignored) {
                    // A malformed vehicle entry is skipped; the other entries still load.
                }
            }
        }
        return new CosmeticPreferences(unlocked, choices);
    }

    /**
     * Writes machinegunUnlocked together with the unlocked array, so read() recovers the same
     * unlocks from either field. Ids are listed in CosmeticItem.values() order.
     */
    String json() {
        JsonObject root = new JsonObject();
        JsonObject vehicles = new JsonObject();
        root.addProperty("version", 3);
        root.addProperty("machinegunUnlocked", unlocked());
        JsonArray unlocked = new JsonArray();
        for (CosmeticItem item : CosmeticItem.values()) {
            if (unlocked(item)) unlocked.add(item.id());
        }
        root.add("unlocked", unlocked);
        choices.forEach((type, choice) -> {
            JsonObject object = new JsonObject();
            object.addProperty("item", choice.item().id());
            object.addProperty("enabled", choice.enabled());
            vehicles.add(type, object);
        });
        root.add("tanks", vehicles);
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }
}
