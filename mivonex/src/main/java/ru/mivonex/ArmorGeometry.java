/*
 * Reads oriented armour boxes from a vehicle's raw JSON config into zones and answers which zone
 * holds a given point. When no box matches, the lookup falls back to a separately attached model
 * geometry. read resolves each box's anchor from turret, barrel or weapon-station offsets in the
 * config, and counts boxes it cannot place as unsupported; withModel attaches the model geometry
 * afterwards. Each zone caches the sines and cosines of its rotation so that point tests are
 * cheap. Its colour comes from part category or thickness band, depending on the display mode.
 */
package ru.mivonex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * unsupported counts boxes dropped for a non-positive size, an unknown transform or rotation, or a
 * parse failure; Collision and Empty parts are dropped without being counted.
 */
record ArmorGeometry(List<ArmorGeometry.Zone> zones, int unsupported, ArmorModelGeometry model) {
    /**
     * Returned for missing or invalid thickness, and used by the renderer for points that fall in
     * no zone.
     */
    static final int UNKNOWN = 0xFF687585;

    ArmorGeometry(List<Zone> zones, int unsupported) {
        this(zones, unsupported, ArmorModelGeometry.EMPTY);
    }

    ArmorGeometry {
        // List.copyOf makes the zone list immutable and rejects null elements.
        zones = List.copyOf(zones);
    }

    ArmorGeometry withModel(ArmorModelGeometry value) {
        return new ArmorGeometry(zones, unsupported, value);
    }

    static ArmorGeometry empty() {
        return new ArmorGeometry(List.of(), 0);
    }

    /**
     * The smallest containing box wins, so a box nested inside a larger one takes priority; for
     * example, a 1×1×1 box beats an enclosing 3×2×2 box. Because the comparison is strict, equal
     * volumes keep the earlier zone.
     */
    Zone at(double x, double y, double z) {
        Zone best = null;
        for (Zone zone : zones) {
            if (zone.contains(x, y, z) && (best == null || zone.volume() < best.volume())) best = zone;
        }
        return best == null ? model.at(x, y, z) : best;
    }

    /**
     * Lower bounds are exclusive for the first two bands and upper bounds inclusive after that: 30
     * falls in the second band, 100 still in the third, 100.5 in the fourth. NaN and negative
     * values give UNKNOWN.
     */
    static int thicknessColor(double mm) {
        if (!Double.isFinite(mm) || mm < 0) return UNKNOWN;
        if (mm < 30) return 0xFF548AD9;
        if (mm < 60) return 0xFF65CDD1;
        if (mm <= 100) return 0xFF57C86C;
        if (mm <= 200) return 0xFFE4C54B;
        if (mm <= 500) return 0xFFE28A48;
        return 0xFFD75A64;
    }

    static ArmorGeometry read(ProtectionData data) {
        // Malformed JSON or a non-object root throws out of read, unlike per-box errors, which are
        // only counted.
        JsonObject config = JsonParser.parseString(data.rawJson()).getAsJsonObject();
        JsonElement boxes = field(config, "OBB");
        // A config with no OBB array yields an empty geometry with zero unsupported boxes.
        if (boxes == null || !boxes.isJsonArray()) return empty();

        List<Zone> result = new ArrayList<>();
        int unsupported = 0;
        for (JsonElement element : boxes.getAsJsonArray()) {
            // Any runtime failure inside one box, such as a missing Size making vector receive
            // null, counts that box as unsupported and moves on to the next.
            try {
                JsonObject box = element.getAsJsonObject();
                Vec size = vector(field(box, "Size"));
                Vec position = vector(field(box, "Position"));
                if (size.x <= 0 || size.y <= 0 || size.z <= 0) {
                    unsupported++;
                    continue;
                }
                String part = text(box, "Part", "Body");
                // Collision and Empty boxes are skipped silently, without adding to unsupported.
                if (part.equalsIgnoreCase("Collision") || part.equalsIgnoreCase("Empty")) continue;
                String transform = text(box, "Transform", "Vehicle");
                String rotationName = text(box, "Rotation", "Default");
                // offset returns null for an unknown transform or a missing anchor vector. The
                // rotation name is only checked against the allowed list, case-insensitively, and
                // is not used otherwise.
                Vec offset = offset(config, transform);
                if (offset == null || !List.of("default", "vehicle", "turret", "barrel",
                        "rotationsyaw", "weaponstation", "weaponstationbarrel").contains(rotationName.toLowerCase(Locale.ROOT))) {
                    unsupported++;
                    continue;
                }
                // Shifts the box centre from its anchor into vehicle coordinates.
                position = position.plus(offset);
                JsonElement angles = field(box, "CustomRotate");
                // CustomRotate takes precedence over RotationAngles; with neither, the box is
                // unrotated. Zone treats these angles as degrees.
                if (angles == null) angles = field(box, "RotationAngles");
                Vec rotation = angles == null ? new Vec(0, 0, 0) : vector(angles);
                String thicknessSource = "";
                double mm = Double.NaN;
                // Keys are tried in order, each first on the box and then inside a nested Armor
                // object. The first finite, non-negative number wins: with ArmorMm -5 and
                // ThicknessMm 40, the result is 40 from ThicknessMm. If nothing matches, mm stays
                // NaN and the source stays empty.
                for (String key : List.of("ArmorMm", "ArmourMm", "ArmorThicknessMm", "ThicknessMm")) {
                    JsonElement value = field(box, key);
                    if (value == null) {
                        JsonElement armor = field(box, "Armor");
                        if (armor != null && armor.isJsonObject()) value = field(armor.getAsJsonObject(), key);
                    }
                    if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                        double candidate = value.getAsDouble();
                        if (Double.isFinite(candidate) && candidate >= 0) {
                            mm = candidate;
                            thicknessSource = key;
                            break;
                        }
                    }
                }
                // The Size vector is passed as the zone's half extents.
                result.add(new Zone(part, position, size, rotation, mm, thicknessSource));
            } catch (RuntimeException invalidBox) {
                unsupported++;
            }
        }
        return new ArmorGeometry(result, unsupported);
    }

    private static Vec offset(JsonObject config, String transform) {
        // Matching is case-insensitive. Any missing anchor vector makes the result null, which
        // marks the box as unsupported.
        return switch (transform.toLowerCase(Locale.ROOT)) {
            case "default", "vehicle", "vehicleflat" -> new Vec(0, 0, 0);
            case "turret" -> optionalVector(config, "TurretPos");
            case "barrel" -> {
                Vec turret = optionalVector(config, "TurretPos");
                Vec barrel = optionalVector(config, "BarrelPos");
                yield turret == null || barrel == null ? null : turret.plus(barrel);
            }
            case "weaponstation" -> stationOffset(config);
            case "weaponstationbarrel" -> {
                Vec station = stationOffset(config);
                Vec barrel = optionalVector(config, "PassengerWeaponStationBarrelPos");
                if (barrel == null) barrel = optionalVector(config, "WeaponStationBarrelPos");
                yield station == null || barrel == null ? null : station.plus(barrel);
            }
            default -> null;
        };
    }

    /**
     * Adds the turret anchor to the passenger station position, falling back to the plain station
     * position when the passenger one is absent.
     */
    private static Vec stationOffset(JsonObject config) {
        Vec turret = optionalVector(config, "TurretPos");
        Vec station = optionalVector(config, "PassengerWeaponStationPos");
        if (station == null) station = optionalVector(config, "WeaponStationPos");
        return turret == null || station == null ? null : turret.plus(station);
    }

    /**
     * An absent key gives null, but a present and malformed value throws.
     */
    private static Vec optionalVector(JsonObject config, String key) {
        JsonElement value = field(config, key);
        return value == null ? null : vector(value);
    }

    /**
     * Requires an array of exactly three finite numbers; other shapes throw through Gson's
     * accessors or the explicit checks.
     */
    private static Vec vector(JsonElement value) {
        JsonArray array = value.getAsJsonArray();
        if (array.size() != 3) throw new IllegalArgumentException("Expected 3D vector");
        Vec v = new Vec(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
        if (!Double.isFinite(v.x) || !Double.isFinite(v.y) || !Double.isFinite(v.z))
            throw new IllegalArgumentException("Non-finite vector");
        return v;
    }

    private static String text(JsonObject object, String key, String fallback) {
        JsonElement value = field(object, key);
        // JSON null falls back to the default value; an object or array value makes getAsString
        // throw.
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    // Case-insensitive key lookup that also ignores underscores.
    private static JsonElement field(JsonObject object, String key) {
        // The first entry in iteration order whose normalised key matches is returned; null means
        // absent.
        String normalized = key.replace("_", "");
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getKey().replace("_", "").equalsIgnoreCase(normalized)) return entry.getValue();
        }
        return null;
    }

    record Vec(double x, double y, double z) {
        Vec plus(Vec b) { return new Vec(x + b.x, y + b.y, z + b.z); }
        Vec minus(Vec b) { return new Vec(x - b.x, y - b.y, z - b.z); }
        Vec rotateX(double a) { return new Vec(x, y * Math.cos(a) - z * Math.sin(a), y * Math.sin(a) + z * Math.cos(a)); }
        Vec rotateY(double a) { return new Vec(x * Math.cos(a) + z * Math.sin(a), y, -x * Math.sin(a) + z * Math.cos(a)); }
        Vec rotateZ(double a) { return new Vec(x * Math.cos(a) - y * Math.sin(a), x * Math.sin(a) + y * Math.cos(a), z); }
    }

    /**
     * cx/sx, cy/sy and cz/sz are the cached cosine and sine of the X, Y and Z rotation angles,
     * converted from degrees.
     */
    record Zone(String part, Vec center, Vec halfSize, Vec rotation, double thicknessMm, String thicknessSource,
                double cx, double sx, double cy, double sy, double cz, double sz) {
        Zone(String part, Vec center, Vec halfSize, Vec rotation, double mm, String source) {
            this(part, center, halfSize, rotation, mm, source,
                    Math.cos(Math.toRadians(rotation.x)), Math.sin(Math.toRadians(rotation.x)),
                    Math.cos(Math.toRadians(rotation.y)), Math.sin(Math.toRadians(rotation.y)),
                    Math.cos(Math.toRadians(rotation.z)), Math.sin(Math.toRadians(rotation.z)));
        }

        // Transforms the point into the box's local frame and tests it against the half extents.
        boolean contains(double x, double y, double z) {
            double dx = x - center.x;
            double dy = y - center.y;
            double dz = z - center.z;
            // Applies the Y, then X, then Z rotations, so the local axes end up as x3, y3 and z2.
            // With a 90° Y rotation (cy=0, sy=1), a point at dx=1, dz=0 gives x1=0, z1=1, so it is
            // tested against halfSize.z.
            double x1 = dx * cy - dz * sy;
            double z1 = dx * sy + dz * cy;
            double y2 = dy * cx + z1 * sx;
            double z2 = -dy * sx + z1 * cx;
            double x3 = x1 * cz + y2 * sz;
            double y3 = -x1 * sz + y2 * cz;
            // Widens every half extent by 0.035, so points on or marginally beyond a face still
            // count as inside.
            double tolerance = 0.035;
            return Math.abs(x3) <= halfSize.x + tolerance && Math.abs(y3) <= halfSize.y + tolerance
                    && Math.abs(z2) <= halfSize.z + tolerance;
        }

        /**
         * Uses half extents, one eighth of the real volume, but the value is only compared between
         * zones.
         */
        double volume() { return halfSize.x * halfSize.y * halfSize.z; }

        /**
         * Checks run in order: "TurretBarrel" maps to turret, and "HullGun" maps to body. A part
         * maps to body either by containing "hull" or by being exactly "body".
         */
        String category() {
            String p = part.toLowerCase(Locale.ROOT);
            if (p.contains("turret")) return "turret";
            if (p.contains("engine")) return "engine";
            if (p.contains("wheel") || p.contains("track") || p.contains("tire")) return "tracks";
            if (p.equals("body") || p.contains("hull")) return "body";
            if (p.contains("barrel") || p.contains("gun")) return "gun";
            return "other";
        }

        int partColor() {
            return switch (category()) {
                case "turret" -> 0xFFD75A64;
                case "engine" -> 0xFFE28A48;
                case "tracks" -> 0xFF548AD9;
                case "body" -> 0xFF57C86C;
                case "gun" -> 0xFFE4C54B;
                default -> 0xFFB18AE0;
            };
        }

        /**
         * Display mode 2 selects thickness colouring; every other value uses part colouring.
         */
        int color(int display) {
            return display == 2 ? ArmorGeometry.thicknessColor(thicknessMm) : partColor();
        }
    }
}
