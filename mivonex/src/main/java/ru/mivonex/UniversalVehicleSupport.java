/*
 * Decides whether an entity counts as a vehicle by walking its class hierarchy and comparing each
 * class name to a fixed list. Failing that, it checks reflectively for a public
 * getTransformFromString(String, float) method whose return type name starts with
 * org.joml.Matrix4.
 */
package ru.mivonex;

import java.lang.reflect.Method;

/**
 * Optional-dependency boundary. Vehicle base classes are named only as strings, so optional
 * mods are never loaded from here.
 */
final class UniversalVehicleSupport {
    private UniversalVehicleSupport() {}

    static boolean vehicleBase(String className) {
        return className.equals("com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity")
                || className.equals("com.atsuishio.superbwarfare.entity.vehicle.base.GeoVehicleEntity")
                || className.equals("net.minecraft.world.entity.vehicle.Boat")
                || className.equals("net.minecraft.world.entity.vehicle.AbstractMinecart");
    }

    /** Vanilla Boat/Minecart, SBW vehicles and entities exposing a JOML transform lookup count as vehicles. */
    static boolean isVehicle(Object entity) {
        if (entity == null) return false;
        // Only superclasses are walked, not interfaces; a match at any level counts.
        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            if (vehicleBase(type.getName())) return true;
        }
        try {
            Method method = entity.getClass().getMethod("getTransformFromString", String.class, float.class);
            // Only the method's signature and return type are examined; it is never invoked here.
            return method.getReturnType().getName().startsWith("org.joml.Matrix4");
        } catch (ReflectiveOperationException | SecurityException ignored) {
            return false;
        }
    }
}
