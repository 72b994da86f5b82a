// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, not the game's code.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Returns the fallback unless the exact Java type was stored; Minecraft converts between
     * numeric tags.
     */
    private <T> T get(String key, Class<T> type, T fallback) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : fallback;
    }

    public boolean m_128441_(String key) { return values.containsKey(key); }

    public void m_128473_(String key) { values.remove(key); }

    public void m_128379_(String key, boolean value) { values.put(key, value); }

    public boolean m_128471_(String key) { return get(key, Boolean.class, false); }

    public void m_128350_(String key, float value) { values.put(key, value); }

    public float m_128457_(String key) { return get(key, Float.class, 0.0F); }

    public void m_128356_(String key, long value) { values.put(key, value); }

    public long m_128454_(String key) { return get(key, Long.class, 0L); }

    public void m_128359_(String key, String value) { values.put(key, value); }

    public String m_128461_(String key) { return get(key, String.class, ""); }

    public void m_128362_(String key, UUID value) { values.put(key, value); }

    /**
     * Missing gives null here; Minecraft's throws.
     */
    public UUID m_128342_(String key) { return get(key, UUID.class, null); }

    public boolean m_128403_(String key) { return values.get(key) instanceof UUID; }

    public void m_128365_(String key, Tag value) { values.put(key, value); }

    public CompoundTag m_128469_(String key) { return get(key, CompoundTag.class, new CompoundTag()); }
}
