/*
 * Fetches the vehicle dataset held by DataLoader through reflection, serializes it to JSON and
 * splits the top level into one JsonObject per key. The result is an empty map when the loader
 * class is missing, the data is not a Map, the dataset key is absent or serialization yields no
 * String. Other reflective failures are thrown to the caller.
 */
package ru.mivonex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reads the loaded SBW vehicle dataset by name through reflection. */
final class LoadedVehicleConfigs {
    private LoadedVehicleConfigs() {}
    static Map<String, JsonObject> read() throws ReflectiveOperationException {
        Class<?> loader;
        try { loader = Class.forName("com.atsuishio.superbwarfare.data.DataLoader"); }
        catch (ClassNotFoundException absent) { return Map.of(); }
        Object data;
        try {
            Method method = loader.getMethod("getLOADED_DATA");
            // Works with both a static getter and one on a singleton INSTANCE field.
            Object instance = Modifier.isStatic(method.getModifiers()) ? null : loader.getField("INSTANCE").get(null);
            data = method.invoke(instance);
        } catch (NoSuchMethodException absent) {
            // Without the getter, the LOADED_DATA field is read directly, again either statically
            // or through INSTANCE.
            Field field = loader.getField("LOADED_DATA");
            Object instance = Modifier.isStatic(field.getModifiers()) ? null : loader.getField("INSTANCE").get(null);
            data = field.get(instance);
        }
        if (!(data instanceof Map<?, ?> map)) return Map.of();
        Object dataset = map.get("sbw/vehicles");
        if (dataset == null) return Map.of();
        Object json = dataset.getClass().getMethod("serializeToString").invoke(dataset);
        if (!(json instanceof String raw)) return Map.of();
        JsonObject tree = JsonParser.parseString(raw).getAsJsonObject();
        Map<String, JsonObject> result = new LinkedHashMap<>();
        // Non-object values are dropped; the LinkedHashMap keeps the dataset's key order.
        for (var entry : tree.entrySet()) if (entry.getValue().isJsonObject()) result.put(entry.getKey(), entry.getValue().getAsJsonObject());
        return result;
    }
}
