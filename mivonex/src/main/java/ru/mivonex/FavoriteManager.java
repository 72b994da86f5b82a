/*
 * Keeps one process-wide set of favorite vehicle ids as strings and stores it as a sorted JSON
 * array in the config directory. configure() must be called first, to set the file path and load
 * the file. Until then load() and save() do nothing, so toggles stay in memory only. Every toggle
 * writes the whole set back to disk.
 */
package ru.mivonex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FavoriteManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(FavoriteManager.class);
    private static final FavoriteManager INSTANCE = new FavoriteManager();
    /**
     * Holds ResourceLocation.toString() forms, so isFavorite and toggle compare the same text.
     */
    private final Set<String> favorites = new HashSet<>();
    private Path statePath;

    private FavoriteManager() {
    }

    public static FavoriteManager get() {
        return INSTANCE;
    }

    public void configure(Path configDir) {
        statePath = configDir.resolve("mivonex-favorites.json");
        load();
    }

    public boolean isFavorite(ResourceLocation id) {
        return id != null && favorites.contains(id.toString());
    }

    /**
     * Null ids are ignored. Each call flips membership and saves, so calling twice with the same
     * id restores the original set.
     */
    public void toggle(ResourceLocation id) {
        if (id == null) {
            return;
        }

        String key = id.toString();
        if (favorites.contains(key)) {
            favorites.remove(key);
        } else {
            favorites.add(key);
        }
        save();
    }

    /**
     * Returns a copy, so callers cannot change the set and do not see later toggles.
     */
    public Set<String> snapshot() {
        return Collections.unmodifiableSet(new HashSet<>(favorites));
    }

    public void load() {
        if (statePath == null || !Files.exists(statePath)) {
            return;
        }

        try {
            String raw = Files.readString(statePath, StandardCharsets.UTF_8);
            // An empty or whitespace-only file leaves the current favorites unchanged.
            if (raw == null || raw.isBlank()) {
                return;
            }

            JsonElement parsed = JsonParser.parseString(raw);
            // A root that is not an array goes through the same logging path as unreadable input.
            if (!parsed.isJsonArray()) {
                throw new JsonParseException("Expected a JSON array of favorite vehicle IDs");
            }

            /*
             * Entries are collected before the active set is replaced, so a failed load keeps the
             * current favorites. Entries that are not valid resource locations are skipped.
             */
            Set<String> loadedFavorites = new HashSet<>();
            for (JsonElement item : parsed.getAsJsonArray()) {
                // Non-string array elements are skipped as well.
                if (item.isJsonPrimitive() && item.getAsJsonPrimitive().isString()) {
                    ResourceLocation id = ResourceLocation.m_135820_(item.getAsString());
                    if (id != null) {
                        loadedFavorites.add(id.toString());
                    }
                }
            }

            // A successful load replaces the set instead of merging, so favorites held only in
            // memory are dropped.
            favorites.clear();
            favorites.addAll(loadedFavorites);
        } catch (IOException | JsonParseException exception) {
            LOGGER.error("Could not load vehicle catalog favorites from {}", statePath, exception);
        }
    }

    public void save() {
        if (statePath == null) {
            return;
        }

        try {
            // Creates the config directory if needed; a failure is logged and the in-memory set is
            // kept.
            Files.createDirectories(statePath.getParent());
            JsonArray serialized = new JsonArray();
            // Sorted so the file contents do not depend on HashSet iteration order.
            favorites.stream().sorted().forEach(serialized::add);
            // Overwrites the whole file on every save.
            Files.writeString(statePath, serialized.toString(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            LOGGER.error("Could not save vehicle catalog favorites to {}", statePath, exception);
        }
    }
}
