/*
 * Fixed list of frames a placement can attach to, each with a lowercase id used in JSON and in
 * translation keys.
 */
package ru.mivonex;

/** Reference frames a cosmetic placement can be attached to. */
enum MountAnchor {
    AUTO("auto"), BODY("body"), TURRET("turret"), BARREL("barrel"), WEAPON_STATION("weapon_station");
    private final String id;
    MountAnchor(String id) { this.id = id; }
    String id() { return id; }
    String key() { return "gui.mivonex.cosmetic.anchor_" + id; }
    /**
     * Cycles in declaration order, wrapping from WEAPON_STATION back to AUTO.
     */
    MountAnchor next() { return values()[(ordinal() + 1) % values().length]; }
    static MountAnchor read(String value) {
        // Matches ids ignoring case; an unknown value throws.
        for (MountAnchor anchor : values()) if (anchor.id.equalsIgnoreCase(value)) return anchor;
        throw new IllegalArgumentException("Unknown attachment: " + value);
    }
}
