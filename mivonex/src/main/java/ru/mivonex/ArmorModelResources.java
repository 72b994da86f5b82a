/*
 * Finds and caches model geometry for an entity's type on the client. get collects candidate paths
 * in priority order: those the renderer's model reports through reflection, then the model path in
 * the vehicle JSON, then entries from the bundled index, then two conventional geo.json paths. It
 * parses the candidates in turn until one yields at least one region. Each result, EMPTY included,
 * is cached per type for 30 seconds in a map capped at 12 entries.
 */
package ru.mivonex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

final class ArmorModelResources {
    private record Cached(ArmorModelGeometry model, long loaded) {
    }

    /**
     * Access order is on, so every get moves an entry to the end, and the first key is the least
     * recently used. This static map has no locking.
     */
    private static final Map<ResourceLocation, Cached> CACHE = new LinkedHashMap<>(16, 0.75F, true);

    static ArmorModelGeometry get(Entity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id == null) return ArmorModelGeometry.EMPTY;
        long now = System.nanoTime();
        Cached cached = CACHE.get(id);
        // 30_000_000_000 nanoseconds is 30 seconds; older entries are rebuilt from scratch.
        if (cached != null && now - cached.loaded < 30_000_000_000L) return cached.model;
        ResourceManager manager = Minecraft.m_91087_().m_91098_();
        Set<ResourceLocation> candidates = new LinkedHashSet<>();
        try {
            // Each getter name and matching method is tried on its own, with failures ignored.
            // Only one-argument methods whose parameter type accepts the entity are called.
            Object renderer = Minecraft.m_91087_().m_91290_().m_114382_(entity);
            for (String getter : List.of("getGeoModel", "getModel")) {
                try {
                    Object model = renderer.getClass().getMethod(getter).invoke(renderer);
                    for (Method method : model.getClass().getMethods())
                        if ((method.getName().equals("getModelResource") || method.getName().equals("getModelLocation"))
                                && method.getParameterCount() == 1
                                && method.getParameterTypes()[0].isInstance(entity)) {
                            Object value = method.invoke(model, entity);
                            if (value instanceof ResourceLocation path) candidates.add(path);
                        }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        } catch (RuntimeException ignored) {
        }
        try {
            // Looks for a JSON in the type's namespace under sbw/vehicles and takes the nested
            // Model.Model string as a path.
            Optional<Resource> metadata = manager.m_213713_(new ResourceLocation(id.m_135827_(), "sbw/vehicles/" + id.m_135815_() + ".json"));
            if (metadata.isPresent()) try (BufferedReader reader = metadata.get().m_215508_()) {
                JsonObject j = JsonParser.parseReader(reader).getAsJsonObject();
                if (j.has("Model") && j.get("Model").isJsonObject()) {
                    JsonObject model = j.getAsJsonObject("Model");
                    if (model.has("Model")) candidates.add(new ResourceLocation(model.get("Model").getAsString()));
                }
            }
        } catch (Exception ignored) {
        }
        // The bundled index maps the full type id string to an array of paths.
        try (InputStream input = ArmorModelResources.class.getResourceAsStream("/assets/mivonex/armor-model-index.json")) {
            if (input != null) try (var reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                JsonObject index = JsonParser.parseReader(reader).getAsJsonObject();
                if (index.has(id.toString()))
                    for (JsonElement p : index.getAsJsonArray(id.toString()))
                        candidates.add(new ResourceLocation(p.getAsString()));
            }
        } catch (Exception ignored) {
        }
        // The LinkedHashSet keeps insertion order and drops duplicates, so these fallback paths
        // are tried last.
        candidates.add(new ResourceLocation(id.m_135827_(), "models/bedrock/vehicle/" + id.m_135815_() + ".geo.json"));
        candidates.add(new ResourceLocation(id.m_135827_(), "geo/" + id.m_135815_() + ".geo.json"));
        ArmorModelGeometry result = ArmorModelGeometry.EMPTY;
        for (ResourceLocation path : candidates) {
            try {
                Optional<Resource> resource = manager.m_213713_(path);
                if (resource.isEmpty()) continue;
                try (BufferedReader reader = resource.get().m_215508_()) {
                    StringWriter text = new StringWriter();
                    reader.transferTo(text);
                    result = ArmorModelGeometry.read(text.toString());
                }
                // An empty parse moves on to the next candidate. A failing parse is ignored and
                // leaves the earlier, empty result in place.
                if (result.size() > 0) break;
            } catch (Exception ignored) {
            }
        }
        CACHE.put(id, new Cached(result, now));
        // Removes the single least recently used entry once the map holds more than 12.
        if (CACHE.size() > 12) CACHE.remove(CACHE.keySet().iterator().next());
        return result;
    }
}
