/*
 * Describes where a cosmetic sits on a vehicle: a turret pivot, an offset, a scale and rotations,
 * a calibrated flag and an anchor. fromConfig() derives a default from a vehicle config's
 * TurretPos and OBB boxes, while profile() reads a hand-written profile. Both pass through
 * validated(), which also builds a GunPlacement so that its stricter ranges apply.
 */
package ru.mivonex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Locale;

record GunMount(float turretX, float turretY, float turretZ,
                float x, float y, float z, float scale, float yaw, boolean calibrated,
                float pitch, float roll, MountAnchor anchor) {
    GunMount(float turretX, float turretY, float turretZ, float x, float y, float z, float scale,
             float yaw, boolean calibrated) {
        // Nine-value form used for defaults: pitch and roll are 0 and the anchor is AUTO.
        this(turretX, turretY, turretZ, x, y, z, scale, yaw, calibrated, 0f, 0f, MountAnchor.AUTO);
    }
    /** Every vehicle class currently supports mounting. */
    static boolean supportsMounting(String vehicleClass) {
        return true;
    }
    static GunMount fromConfig(String json) {
        var root = JsonParser.parseString(json).getAsJsonObject();
        if (!root.has("TurretPos")) {
            // No turret: mount on top of the highest body box.
            float top = 0.75f;
            // Without TurretPos, the height is the highest Position[1] + Size[1] among body boxes
            // and never goes below 0.75. A box at 1.2 with height 0.6 gives top 1.8 and mount y
            // 1.825. A box missing Transform counts as the vehicle frame, and any malformed box is
            // skipped.
            if (root.has("OBB") && root.get("OBB").isJsonArray()) for (JsonElement element : root.getAsJsonArray("OBB")) {
                try {
                    var box = element.getAsJsonObject();
                    // Only boxes in the vehicle body frame count toward the roof height.
                    String transform = box.has("Transform") ? box.get("Transform").getAsString() : "Vehicle";
                    if (!List.of("vehicle", "default", "vehicleflat").contains(transform.toLowerCase(Locale.ROOT))) continue;
                    if (box.has("Position") && box.has("Size")) top = Math.max(top, box.getAsJsonArray("Position").get(1).getAsFloat() + box.getAsJsonArray("Size").get(1).getAsFloat());
                } catch (RuntimeException ignored) {}
            }
            return validated(new GunMount(0, 0, 0, 0, top + 0.025f, 0, 0.42f, 0, false));
        }
        JsonArray turretPos = root.getAsJsonArray("TurretPos");
        float roof = 0.9f;
        // With a turret, the first box whose Part and Transform are both Turret sets the roof from
        // its Size[1] + Position[1]; otherwise the roof stays 0.9. Here a malformed box is not
        // caught and fails the whole call.
        if (root.has("OBB") && root.get("OBB").isJsonArray()) for (JsonElement element : root.getAsJsonArray("OBB")) {
            JsonObject box = element.getAsJsonObject();
            if (box.has("Part") && box.get("Part").getAsString().equalsIgnoreCase("Turret")
                    && box.has("Transform") && box.get("Transform").getAsString().equalsIgnoreCase("Turret")
                    && box.has("Size") && box.has("Position")) {
                roof = box.getAsJsonArray("Size").get(1).getAsFloat() + box.getAsJsonArray("Position").get(1).getAsFloat();
                break;
            }
        }
        // Default turret mount: pivot at TurretPos, offset 0.55 on x and -0.35 on z, 0.025 above
        // the roof, scale 0.42, turned 180 degrees.
        return validated(new GunMount(turretPos.get(0).getAsFloat(), turretPos.get(1).getAsFloat(), turretPos.get(2).getAsFloat(),
                0.55f, roof + 0.025f, -0.35f, 0.42f, 180f, false));
    }
    static GunMount profile(String json) {
        JsonObject j = JsonParser.parseString(json).getAsJsonObject();
        // turret, offset, scale and yaw are required. calibrated, pitch, roll and anchor default
        // to false, 0, 0 and AUTO, and an unknown anchor id throws.
        JsonArray turret = j.getAsJsonArray("turret"), offset = j.getAsJsonArray("offset");
        return validated(new GunMount(turret.get(0).getAsFloat(), turret.get(1).getAsFloat(), turret.get(2).getAsFloat(),
                offset.get(0).getAsFloat(), offset.get(1).getAsFloat(), offset.get(2).getAsFloat(), j.get("scale").getAsFloat(),
                j.get("yaw").getAsFloat(), j.has("calibrated") && j.get("calibrated").getAsBoolean(),
                j.has("pitch") ? j.get("pitch").getAsFloat() : 0f,
                j.has("roll") ? j.get("roll").getAsFloat() : 0f,
                j.has("anchor") ? MountAnchor.read(j.get("anchor").getAsString()) : MountAnchor.AUTO));
    }
    private static GunMount validated(GunMount mount) {
        // Summing the fields catches any NaN or infinity in one test. Pitch and roll are left out
        // of the sum but are checked by GunPlacement.of below.
        if (!Float.isFinite(mount.turretX() + mount.turretY() + mount.turretZ() + mount.x() + mount.y() + mount.z() + mount.scale() + mount.yaw())
                || mount.scale() <= 0 || mount.scale() > 4 || Math.abs(mount.x()) > 256 || Math.abs(mount.y()) > 256 || Math.abs(mount.z()) > 256)
            throw new IllegalArgumentException("Invalid cosmetic mount");
        // Built only for its checks: the constructor rejects scales below 0.05 and angles beyond
        // ±180, so a scale of 0.03 passes the test above but fails here.
        GunPlacement.of(mount);
        return mount;
    }
}
