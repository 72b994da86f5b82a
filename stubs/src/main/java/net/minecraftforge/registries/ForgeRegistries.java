// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries, not Forge's code.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;

public final class ForgeRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPES = new Registry<>();

    static {
        // Only these two types are registered, while Forge's registry holds every entity type of
        // the game.
        ENTITY_TYPES.register(new ResourceLocation("boat"), new EntityType<>(Boat::new, 1.375F, 0.5625F));
        ENTITY_TYPES.register(new ResourceLocation("minecart"), new EntityType<>(AbstractMinecart::new, 0.98F, 0.7F));
    }

    private ForgeRegistries() {}

    public static final class Registry<V> {
        private final Map<ResourceLocation, V> values = new LinkedHashMap<>();

        public void register(ResourceLocation id, V value) { values.put(id, value); }

        public V getValue(ResourceLocation id) { return values.get(id); }

        public ResourceLocation getKey(V value) {
            return values.entrySet().stream().filter(entry -> entry.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
        }
    }
}
