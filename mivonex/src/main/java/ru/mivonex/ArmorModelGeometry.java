/*
 * Turns a geometry JSON in the "minecraft:geometry" format into oriented boxes and answers which
 * box holds a world point. read resolves each bone's combined rotation and translation through its
 * parent chain, then turns every valid cube into a Region holding that frame and the cube's
 * model-space center and half size. The constructor places each region into one-block grid cells,
 * or into a separate list when it spans too many cells. at tests the point's cell plus that list
 * and returns the smallest-volume zone. Model units are 1/16 block, and model z is the negative of
 * world z.
 */
package ru.mivonex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ArmorModelGeometry {
    /**
     * Has no regions, so at always returns null for it.
     */
    static final ArmorModelGeometry EMPTY = new ArmorModelGeometry(List.of());

    private final List<Region> regions;
    /**
     * Key is the packed cell from key; a region is listed in every one-block cell its padded world
     * bounds touch.
     */
    private final Map<Long, List<Region>> grid = new HashMap<>();
    /**
     * Regions whose bounds would cover more than 4096 cells, or a non-positive count, are kept
     * here and tested on every lookup.
     */
    private final List<Region> large = new ArrayList<>();

    private record Region(ArmorGeometry.Zone zone, double[] rotation, double[] translation, double[] center,
                          double[] half) {
        /**
         * Converts the world point to model units (times 16, z negated) and subtracts the
         * translation. It then multiplies by the transpose of the rotation, which undoes it, to
         * reach the cube's unrotated space. Example: with center 0 and half 4, a local value of
         * 4.5 is inside and 4.6 is outside, because of the 0.56 padding.
         */
        boolean contains(double x, double y, double z) {
            double px = x * 16.0D - translation[0];
            double py = y * 16.0D - translation[1];
            double pz = -z * 16.0D - translation[2];
            for (int i = 0; i < 3; i++) {
                double local = rotation[i] * px + rotation[3 + i] * py + rotation[6 + i] * pz;
                if (Math.abs(local - center[i]) > half[i] + 0.56D) return false;
            }
            return true;
        }
    }

    /**
     * For each region, the world center is rotation times center plus translation. The
     * axis-aligned half extent is the absolute rotation times half, plus padding, so the cells
     * cover the whole rotated box. Example: an unrotated box at center 0 with half 8 gets an
     * extent of 8.56 and x cells from -1 to 0.
     */
    private ArmorModelGeometry(List<Region> regions) {
        this.regions = List.copyOf(regions);
        for (Region region : regions) {
            double[] r = region.rotation;
            double[] h = region.half;
            double[] c = apply(r, region.center);
            double[] ext = new double[3];
            for (int i = 0; i < 3; i++) {
                c[i] += region.translation[i];
                // World-space half extent of the rotated box, padded by the containment tolerance.
                ext[i] = Math.abs(r[i * 3]) * h[0] + Math.abs(r[i * 3 + 1]) * h[1] + Math.abs(r[i * 3 + 2]) * h[2] + 0.56D;
            }
            int x0 = (int) Math.floor((c[0] - ext[0]) / 16.0D), x1 = (int) Math.floor((c[0] + ext[0]) / 16.0D);
            int y0 = (int) Math.floor((c[1] - ext[1]) / 16.0D), y1 = (int) Math.floor((c[1] + ext[1]) / 16.0D);
            // z bounds use -c[2] because world z is mirrored, matching both contains and the cell
            // lookup in at.
            int z0 = (int) Math.floor((-c[2] - ext[2]) / 16.0D), z1 = (int) Math.floor((-c[2] + ext[2]) / 16.0D);
            // Computed as a long so a very large box cannot overflow int before the size check.
            long cells = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
            if (cells <= 4096L && cells > 0L) {
                for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
                    grid.computeIfAbsent(key(x, y, z), ignored -> new ArrayList<>()).add(region);
            } else large.add(region);
        }
    }

    /**
     * Keeps the low 21 bits of each coordinate. Cells that differ by a multiple of 2^21 share a
     * key, which only adds extra candidates, because contains still does the exact test.
     */
    private static long key(int x, int y, int z) {
        return ((long) (x & 0x1FFFFF) << 42) | ((long) (y & 0x1FFFFF) << 21) | (z & 0x1FFFFF);
    }

    int size() {
        return regions.size();
    }

    /**
     * Flooring the block coordinates gives the same cell as the constructor's model/16 division.
     * The smallest volume wins, so small parts inside a larger hull take priority. On ties the
     * first match is kept, and grid regions are checked before large ones.
     */
    ArmorGeometry.Zone at(double x, double y, double z) {
        Region best = null;
        List<Region> local = grid.get(key((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)));
        if (local != null) for (Region r : local) if (r.contains(x, y, z) && (best == null || r.zone.volume() < best.zone.volume())) best = r;
        for (Region r : large) if (r.contains(x, y, z) && (best == null || r.zone.volume() < best.zone.volume())) best = r;
        return best == null ? null : best.zone;
    }

    /**
     * Only the first geometry entry is used. Bones that share a name keep the later object in the
     * first one's position. Bones without cubes, or with a missing or cyclic parent chain, are
     * skipped.
     */
    static ArmorModelGeometry read(String text) {
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
        if (geometries == null || geometries.isEmpty()) return EMPTY;
        JsonObject geometry = geometries.get(0).getAsJsonObject();
        JsonArray array = geometry.getAsJsonArray("bones");
        if (array == null) return EMPTY;
        Map<String, JsonObject> bones = new LinkedHashMap<>();
        for (JsonElement e : array) {
            JsonObject b = e.getAsJsonObject();
            bones.put(b.get("name").getAsString(), b);
        }
        Map<String, Frame> frames = new HashMap<>();
        List<Region> regions = new ArrayList<>();
        for (var entry : bones.entrySet()) {
            JsonObject b = entry.getValue();
            if (!b.has("cubes")) continue;
            Frame parent = frame(entry.getKey(), bones, frames, new HashSet<>());
            if (parent == null) continue;
            String category = category(entry.getKey(), bones, new HashSet<>());
            for (JsonElement e : b.getAsJsonArray("cubes")) {
                // Hard cap on total cubes; going past it throws rather than returning a partial
                // model.
                if (regions.size() >= 30_000) throw new IllegalArgumentException("Model too large");
                JsonObject cube = e.getAsJsonObject();
                double[] origin = vector(cube, "origin"), size = vector(cube, "size");
                double inflate = cube.has("inflate") ? cube.get("inflate").getAsDouble() : 0.0D;
                double[] center = new double[3], half = new double[3];
                boolean valid = Double.isFinite(inflate);
                for (int i = 0; i < 3; i++) {
                    center[i] = origin[i] + size[i] / 2.0D;
                    // Every half size is at least 0.01. Example: size 0 with no inflate gives
                    // 0.01. Negative sizes are dropped through valid.
                    half[i] = Math.max(0.01D, size[i] / 2.0D + inflate);
                    valid &= size[i] >= 0.0D;
                }
                if (!valid) continue;
                // The cube's own pivot and rotation are applied first and the bone frame after
                // them; a missing pivot or rotation counts as zeros.
                Frame f = parent.combine(around(vector(cube, "pivot"), vector(cube, "rotation")));
                double[] c = f.position(center);
                // The name reads "Category [bone]". Center and half are converted to blocks, with
                // z negated for the center.
                ArmorGeometry.Zone zone = new ArmorGeometry.Zone(category + " [" + entry.getKey() + "]",
                        new ArmorGeometry.Vec(c[0] / 16.0D, c[1] / 16.0D, -c[2] / 16.0D),
                        new ArmorGeometry.Vec(half[0] / 16.0D, half[1] / 16.0D, half[2] / 16.0D),
                        new ArmorGeometry.Vec(0.0D, 0.0D, 0.0D), Double.NaN, "model:" + entry.getKey());
                // Keeps the model-space center and half rather than the block values, because
                // contains measures in model units.
                regions.add(new Region(zone, f.r, f.t, center, half));
            }
        }
        return new ArmorModelGeometry(regions);
    }

    /**
     * r is a row-major 3x3 rotation and t is a translation; position maps v to r·v + t.
     */
    private record Frame(double[] r, double[] t) {
        double[] position(double[] v) {
            double[] p = apply(r, v);
            for (int i = 0; i < 3; i++) p[i] += t[i];
            return p;
        }

        /**
         * Composition that applies b first and then this frame: the rotation is r·b.r and the
         * translation is this frame's position of b.t.
         */
        Frame combine(Frame b) {
            double[] r2 = new double[9];
            for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) for (int k = 0; k < 3; k++) r2[i * 3 + j] += r[i * 3 + k] * b.r[k * 3 + j];
            return new Frame(r2, position(b.t));
        }
    }

    /**
     * Memoized recursion up the parent chain. seen is per call and returns null on a cycle, as
     * does a missing bone, and a null parent makes the child null too. Only successful frames are
     * cached.
     */
    private static Frame frame(String name, Map<String, JsonObject> bones, Map<String, Frame> cache, Set<String> seen) {
        if (cache.containsKey(name)) return cache.get(name);
        if (!seen.add(name)) return null;
        JsonObject b = bones.get(name);
        if (b == null) return null;
        Frame local = around(vector(b, "pivot"), vector(b, "rotation"));
        if (b.has("parent")) {
            Frame parent = frame(b.get("parent").getAsString(), bones, cache, seen);
            if (parent == null) return null;
            local = parent.combine(local);
        }
        cache.put(name, local);
        return local;
    }

    /**
     * Builds R = Rz·Ry·Rx from the Euler angles in degrees, with t = pivot − R·pivot so the pivot
     * stays fixed. Example: zero rotation gives the identity and zero translation.
     */
    private static Frame around(double[] pivot, double[] rotation) {
        double x = Math.toRadians(rotation[0]), y = Math.toRadians(rotation[1]), z = Math.toRadians(rotation[2]);
        double cx = Math.cos(x), sx = Math.sin(x), cy = Math.cos(y), sy = Math.sin(y), cz = Math.cos(z), sz = Math.sin(z);
        double[] r = {cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx,
                sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx,
                -sy, cy * sx, cy * cx};
        double[] moved = apply(r, pivot), t = new double[3];
        for (int i = 0; i < 3; i++) t[i] = pivot[i] - moved[i];
        return new Frame(r, t);
    }

    private static double[] apply(double[] r, double[] v) {
        return new double[]{r[0] * v[0] + r[1] * v[1] + r[2] * v[2], r[3] * v[0] + r[4] * v[1] + r[5] * v[2],
                r[6] * v[0] + r[7] * v[1] + r[8] * v[2]};
    }

    /**
     * A missing key gives zeros. A wrong length, a non-finite value or a magnitude above one
     * million throws.
     */
    private static double[] vector(JsonObject o, String key) {
        if (!o.has(key)) return new double[3];
        JsonArray a = o.getAsJsonArray(key);
        if (a.size() != 3) throw new IllegalArgumentException("Invalid vector");
        double[] result = new double[3];
        for (int i = 0; i < 3; i++) {
            result[i] = a.get(i).getAsDouble();
            if (!Double.isFinite(result[i]) || Math.abs(result[i]) > 1_000_000.0D) throw new IllegalArgumentException("Invalid vector");
        }
        return result;
    }

    /**
     * Case-insensitive substring checks run in this order and the first match wins, so
     * "TurretBarrel" is Turret. Only an exact "gun" matches Gun. A name that matches nothing
     * climbs to its parent, and a cycle or the root gives Body.
     */
    private static String category(String name, Map<String, JsonObject> bones, Set<String> seen) {
        if (!seen.add(name)) return "Body";
        String n = name.toLowerCase(Locale.ROOT);
        if (n.contains("turret") || n.contains("tower")) return "Turret";
        if (n.contains("barrel") || n.contains("cannon") || n.equals("gun") || n.contains("machinegun")) return "Gun";
        if (n.contains("wheel") || n.contains("track") || n.contains("tire")) return "Tracks";
        if (n.contains("engine")) return "Engine";
        JsonObject b = bones.get(name);
        return b != null && b.has("parent") ? category(b.get("parent").getAsString(), bones, seen) : "Body";
    }
}
