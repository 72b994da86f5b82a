/*
 * The vehicle's config JSON text as the catalog read it, kept on each catalog entry for the readers
 * that need more than the detail lines: the armour zones and the cosmetic mounts and frames.
 */
package ru.mivonex;

record ProtectionData(String rawJson) {
}
