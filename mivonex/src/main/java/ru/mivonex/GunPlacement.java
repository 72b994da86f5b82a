/*
 * Immutable, range-checked set of user adjustments. on() lays it over a GunMount, and value() and
 * change() edit it one numbered axis at a time. read() and json() convert it to and from a JSON
 * object using the same keys.
 */
package ru.mivonex;

import com.google.gson.JsonObject;

/** User-adjusted offset, rotation, scale and anchor of a mounted cosmetic. */
record GunPlacement(float x, float y, float z, float scale, float yaw, float pitch, float roll, MountAnchor anchor) {
    GunPlacement(float x, float y, float z, float scale, float yaw) {
        this(x, y, z, scale, yaw, 0f, 0f, MountAnchor.AUTO);
    }
    GunPlacement {
        // Allowed ranges: x, y and z within ±256, scale from 0.05 to 4, and yaw, pitch and roll
        // within ±180. NaN, infinity or a null anchor throw.
        if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)
                || !Float.isFinite(scale) || !Float.isFinite(yaw)
                || !Float.isFinite(pitch) || !Float.isFinite(roll) || anchor == null
                || Math.abs(x) > 256 || Math.abs(y) > 256 || Math.abs(z) > 256 || scale < 0.05f || scale > 4f
                || Math.abs(yaw) > 180 || Math.abs(pitch) > 180 || Math.abs(roll) > 180)
            throw new IllegalArgumentException("Invalid cosmetic placement");
    }

    static GunPlacement of(GunMount mount) {
        return new GunPlacement(mount.x(), mount.y(), mount.z(), mount.scale(), mount.yaw(),
                mount.pitch(), mount.roll(), mount.anchor());
    }

    GunMount on(GunMount base) {
        // The result is always marked calibrated and keeps only the turret pivot from base.
        return new GunMount(base.turretX(), base.turretY(), base.turretZ(), x, y, z, scale, yaw, true,
                pitch, roll, anchor);
    }

    GunPlacement attached(MountAnchor anchor) {
        return new GunPlacement(x, y, z, scale, yaw, pitch, roll, anchor);
    }

    /**
     * Axis numbers: 0 to 2 are position, 3 is yaw, 4 is scale, 5 is pitch and 6 is roll; change()
     * uses the same numbering.
     */
    float value(int axis) { return switch (axis) {
        case 0 -> x; case 1 -> y; case 2 -> z; case 3 -> yaw; case 4 -> scale; case 5 -> pitch; case 6 -> roll;
        default -> throw new IllegalArgumentException("axis"); };
    }
    GunPlacement change(int axis, float value) {
        if (axis < 0 || axis > 6) throw new IllegalArgumentException("axis");
        boolean angle = axis == 3 || axis >= 5;
        // Clamps to the constructor's ranges, so change(4, 10) gives scale 4 and change(5, 200)
        // gives pitch 180. NaN is not clamped and is rejected by the constructor.
        value = Math.max(axis == 4 ? 0.05f : angle ? -180f : -256f, Math.min(axis == 4 ? 4f : angle ? 180f : 256f, value));
        return new GunPlacement(axis == 0 ? value : x, axis == 1 ? value : y, axis == 2 ? value : z,
                axis == 4 ? value : scale, axis == 3 ? value : yaw, axis == 5 ? value : pitch,
                axis == 6 ? value : roll, anchor);
    }
    static GunPlacement read(JsonObject j) {
        // A missing x, y, z, scale or yaw fails; absent pitch and roll read as 0 and an absent
        // anchor as AUTO.
        return new GunPlacement(j.get("x").getAsFloat(), j.get("y").getAsFloat(), j.get("z").getAsFloat(),
                j.get("scale").getAsFloat(), j.get("yaw").getAsFloat(),
                j.has("pitch") ? j.get("pitch").getAsFloat() : 0f,
                j.has("roll") ? j.get("roll").getAsFloat() : 0f,
                j.has("anchor") ? MountAnchor.read(j.get("anchor").getAsString()) : MountAnchor.AUTO);
    }
    JsonObject json() {
        JsonObject j = new JsonObject();
        j.addProperty("x", x); j.addProperty("y", y); j.addProperty("z", z);
        j.addProperty("scale", scale); j.addProperty("yaw", yaw);
        // The anchor is written by its id, which MountAnchor.read accepts.
        j.addProperty("pitch", pitch); j.addProperty("roll", roll); j.addProperty("anchor", anchor.id()); return j;
    }
}
