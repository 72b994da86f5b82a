/*
 * Computes a matrix that places a gun cosmetic on a vehicle, relative to the vehicle's
 * interpolated root position. remember stores each catalog entry's parsed config JSON in a shared
 * concurrent map keyed by entity type id. supports and relative read that map back to decide which
 * mount anchors apply. relative prefers transforms obtained reflectively from the vehicle (a
 * whole-vehicle matrix, then named bones), falls back to yaw/pitch rotation, and then adds turret,
 * barrel or weapon-station offsets. Reflective lookups turn failures into null or NaN, so vehicles
 * without these methods fall back to the body anchor or to zero yaw.
 */
package ru.mivonex;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Matrix4f;

/**
 * Source of per-vehicle mount coordinates and entity local-to-world frames.
 * Vehicle config is used only as mount metadata.
 */
final class UniversalVehicleFrames {
    /**
     * Keyed by the entity type id string. It is filled by remember and emptied only by clear.
     */
    private static final Map<String, JsonObject> CONFIGS = new ConcurrentHashMap<>();
    private UniversalVehicleFrames() {}

    static void remember(CatalogEntry entry) {
        // Entries without an entity type are never stored, so config(vehicle) returns null for
        // them.
        if (entry.entityTypeId() == null) return;
        try {
            CONFIGS.put(entry.entityTypeId().toString(),
                    JsonParser.parseString(entry.protection().rawJson()).getAsJsonObject());
        } catch (RuntimeException ignored) {
            // Remember the vehicle with an empty config when its JSON cannot be parsed.
            CONFIGS.put(entry.entityTypeId().toString(), new JsonObject());
        }
    }

    static void clear() { CONFIGS.clear(); }

    static GunMount fallbackMount() {
        return new GunMount(0.0F, 0.0F, 0.0F, 0.0F,
                1.0F, 0.0F, 0.42F, 0.0F, false);
    }

    private static JsonObject config(Entity vehicle) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_());
        // Null when the entity type has no registry id or was never remembered.
        return id == null ? null : CONFIGS.get(id.toString());
    }

    /**
     * Only arrays of exactly three elements count; the element types are not checked here.
     */
    private static boolean vector(JsonObject data, String name) {
        return data != null && data.has(name) && data.get(name).isJsonArray()
                && data.getAsJsonArray(name).size() == 3;
    }

    static boolean supports(Entity vehicle, GunMount mount, MountAnchor anchor) {
        // AUTO and BODY are always allowed; relative resolves AUTO to a concrete anchor later.
        if (anchor == MountAnchor.AUTO || anchor == MountAnchor.BODY) return true;
        JsonObject data = config(vehicle);
        // The turret counts as configured when the config has TurretPos. When no config was
        // remembered at all, a non-zero mount turret offset also counts, meaning the sum of
        // absolute values is above 0.0001. A config without TurretPos therefore rules out the
        // turret.
        boolean turretConfigured = vector(data, "TurretPos") || data == null
                && Math.abs(mount.turretX()) + Math.abs(mount.turretY()) + Math.abs(mount.turretZ()) > 0.0001F;
        return switch (anchor) {
            case TURRET -> turretConfigured;
            case BARREL -> turretConfigured && vector(data, "BarrelPos");
            case WEAPON_STATION -> turretConfigured && vector(data, "PassengerWeaponStationPos");
            default -> true;
        };
    }

    static Matrix4f relative(Entity vehicle, GunMount mount, float partialTick) {
        // The root position is interpolated between the previous and current tick by partialTick. local
        // subtracts it so the result is relative to the entity.
        double rootX = Mth.m_14139_(partialTick, vehicle.f_19854_, vehicle.m_20185_());
        double rootY = Mth.m_14139_(partialTick, vehicle.f_19855_, vehicle.m_20186_());
        double rootZ = Mth.m_14139_(partialTick, vehicle.f_19856_, vehicle.m_20189_());
        // Preference order is a getVehicleTransform matrix, then the Default bone, then the
        // Vehicle bone, then plain yaw/pitch rotation.
        Matrix4dc world = invokeMatrix(vehicle, "getVehicleTransform", partialTick);
        if (world == null) world = transform(vehicle, "Default", partialTick);
        if (world == null) world = transform(vehicle, "Vehicle", partialTick);
        Matrix4f body = world != null ? local(world, rootX, rootY, rootZ)
                : new Matrix4f()
                .rotateY((float) Math.toRadians(180.0F - Mth.m_14189_(partialTick, vehicle.f_19859_, vehicle.m_146908_())))
                .rotateX((float) Math.toRadians(-Mth.m_14179_(partialTick, vehicle.f_19860_, vehicle.m_146909_())));
        float visualScale = GunCosmeticRenderer.visualScale(vehicle);
        MountAnchor anchor = mount.anchor();
        // AUTO becomes TURRET when a turret is configured, otherwise BODY. Any anchor that is not
        // supported then falls back to BODY.
        if (anchor == MountAnchor.AUTO)
            anchor = supports(vehicle, mount, MountAnchor.TURRET) ? MountAnchor.TURRET : MountAnchor.BODY;
        if (!supports(vehicle, mount, anchor)) anchor = MountAnchor.BODY;
        if (anchor == MountAnchor.BODY) return body.scale(visualScale);
        if (anchor == MountAnchor.BARREL) {
            Matrix4dc bone = transform(vehicle, "Barrel", partialTick);
            // A missing Barrel bone degrades to the scaled body matrix instead of failing.
            return bone == null ? body.scale(visualScale)
                    : MountTransforms.animated(body, local(bone, rootX, rootY, rootZ), visualScale);
        }

        // NaN from angle means the turret getters are missing or returned non-finite values.
        float turretYaw = angle(vehicle, "getTurretYRotO", "getTurretYRot", partialTick);
        if (!Float.isFinite(turretYaw)) {
            // The turret bone is expressed in body space, and its yaw is read with atan2(m20,
            // m22). For example, an identity relation gives atan2(0, 1) = 0 degrees.
            Matrix4dc bone = transform(vehicle, "Turret", partialTick);
            if (bone != null) {
                Matrix4f fromBody = new Matrix4f(body).invert().mul(local(bone, rootX, rootY, rootZ));
                turretYaw = (float) Math.toDegrees(Math.atan2(fromBody.m20(), fromBody.m22()));
            } else { turretYaw = 0.0F; }
        }
        if (anchor == MountAnchor.WEAPON_STATION) {
            // data is non-null with a three-element PassengerWeaponStationPos here, because the
            // supports check above would otherwise have switched the anchor to BODY.
            JsonObject data = config(vehicle);
            JsonArray station = data.getAsJsonArray("PassengerWeaponStationPos");
            float gunYaw = angle(vehicle, "getGunYRotO", "getGunYRot", partialTick);
            if (!Float.isFinite(gunYaw)) gunYaw = turretYaw;
            // The order is: move to the turret offset, rotate by turret yaw, move to the station
            // offset, rotate by gun yaw relative to the turret, then scale. A missing gun yaw
            // equals turret yaw, so that second rotation is zero.
            return new Matrix4f(body)
                    .translate(mount.turretX() * visualScale, mount.turretY() * visualScale,
                            mount.turretZ() * visualScale)
                    .rotateY((float) Math.toRadians(turretYaw))
                    .translate(station.get(0).getAsFloat() * visualScale,
                            station.get(1).getAsFloat() * visualScale,
                            station.get(2).getAsFloat() * visualScale)
                    .rotateY((float) Math.toRadians(gunYaw - turretYaw))
                    .scale(visualScale);
        }
        return MountTransforms.turret(body, mount.turretX(), mount.turretY(),
                mount.turretZ(), turretYaw, visualScale);
    }

    private static Matrix4f local(Matrix4dc world, double rootX, double rootY, double rootZ) {
        // Pre-translating by minus the root makes the result relative to the entity. For example,
        // a world translation of (10, 64, 5) with the same root becomes (0, 0, 0).
        return new Matrix4f(new Matrix4d().translation(-rootX, -rootY, -rootZ).mul(world));
    }

    private static float angle(Entity vehicle, String previous, String current, float partialTick) {
        try {
            Object prev = vehicle.getClass().getMethod(previous).invoke(vehicle);
            Object now = vehicle.getClass().getMethod(current).invoke(vehicle);
            if (!(prev instanceof Number old) || !(now instanceof Number latest)
                    || !Float.isFinite(old.floatValue()) || !Float.isFinite(latest.floatValue()))
                return Float.NaN;
            // Reaching this line means both getters returned finite numbers; the angle is
            // interpolated from previous to current by partialTick.
            return Mth.m_14189_(partialTick, old.floatValue(), latest.floatValue());
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return Float.NaN;
        }
    }

    private static Matrix4dc invokeMatrix(Entity vehicle, String name, float partialTick) {
        try {
            Object result = vehicle.getClass().getMethod(name, float.class).invoke(vehicle, partialTick);
            return result instanceof Matrix4dc matrix && finite(matrix) ? matrix : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static Matrix4dc transform(Entity vehicle, String bone, float partialTick) {
        try {
            Object result = vehicle.getClass()
                    .getMethod("getTransformFromString", String.class, float.class)
                    .invoke(vehicle, bone, partialTick);
            return result instanceof Matrix4dc matrix && finite(matrix) ? matrix : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Rejects matrices with non-finite entries or a determinant magnitude of 1e-12 or less, since
     * body matrices built from these are inverted to find the turret yaw.
     */
    private static boolean finite(Matrix4dc matrix) {
        for (double value : matrix.get(new double[16])) if (!Double.isFinite(value)) return false;
        return Math.abs(matrix.determinant()) > 0.000000000001;
    }
}
