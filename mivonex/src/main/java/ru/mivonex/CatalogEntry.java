/*
 * Immutable data for one catalog item. The compact constructor copies details with List.copyOf, so
 * later changes to the caller's list do not show through, and a null list or element throws.
 */
package ru.mivonex;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record CatalogEntry(ResourceLocation id, Component name, List<String> details,
                           ResourceLocation entityTypeId, String vehicleClassKey, String nationKey,
                           String nationName, ProtectionData protection) {
    public CatalogEntry {
        details = List.copyOf(details);
    }
}
