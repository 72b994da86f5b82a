// Stand-in for Minecraft's net.minecraft.locale.Language, not the game's code.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads only en_us and never clears the table, so earlier keys survive; Minecraft rebuilds it per
 * reload for the chosen language.
 */
public final class Language {
    private static final Map<String, String> TABLE = new ConcurrentHashMap<>();

    private Language() {}

    public static String get(String key) { return TABLE.getOrDefault(key, key); }

    /** Adds every assets/&lt;ns&gt;/lang/en_us.json below the pack roots; a later pack overrides a key. */
    public static void load(Iterable<Path> packRoots) throws Exception {
        for (Path root : packRoots) {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) continue;
            try (var namespaces = Files.list(assets)) {
                for (Path namespace : namespaces.sorted().toList()) {
                    Path file = namespace.resolve("lang").resolve("en_us.json");
                    if (!Files.isRegularFile(file)) continue;
                    try (Reader reader = Files.newBufferedReader(file)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                            TABLE.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
        }
    }
}
