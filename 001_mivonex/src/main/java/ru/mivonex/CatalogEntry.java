package ru.mivonex;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record CatalogEntry(
        ResourceLocation id,
        Component name,
        List<String> details,
        ResourceLocation entityTypeId,
        String vehicleClassKey,
        String nationKey,
        String nationName) {

    public CatalogEntry {
        // Copies details so the record stays immutable even if the caller's list changes later.
        details = List.copyOf(details);
    }
}
