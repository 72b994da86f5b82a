/*
 * Builds the matrices that place cosmetics relative to a vehicle body and converts placements
 * between frames. accessory() turns a GunPlacement into a matrix, and rebase() uses that matrix to
 * keep a placement's pose when its anchor frame changes.
 */
package ru.mivonex;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Matrix helpers for mount frames. */
final class MountTransforms {
    private MountTransforms() {}

    /** Body frame moved to the scaled offset, turned by yaw and scaled. */
    static Matrix4f turret(Matrix4f body, float x, float y, float z, float yaw, float scale) {
        // The offset is multiplied by scale before the yaw is applied, so x = 2 at scale 0.5 moves
        // the frame 1 unit.
        return new Matrix4f(body).translate(x * scale, y * scale, z * scale)
                .rotateY((float) Math.toRadians(yaw)).scale(scale);
    }

    /** Applies the target frame relative to the body with its translation scaled, then scales. */
    static Matrix4f animated(Matrix4f body, Matrix4f target, float scale) {
        Matrix4f relative = new Matrix4f(body).invert().mul(target);
        // Only the translation of the relative frame is scaled: a target 2 units above the body at
        // scale 0.5 ends up 1 unit above it, with its rotation unchanged.
        relative.setTranslation(relative.m30() * scale, relative.m31() * scale, relative.m32() * scale);
        return new Matrix4f(body).mul(relative).scale(scale);
    }

    /** Translation followed by the placement's YXZ rotation. */
    static Matrix4f accessory(GunPlacement placement) {
        return new Matrix4f().translation(placement.x(), placement.y(), placement.z())
                .rotateYXZ((float) Math.toRadians(placement.yaw()),
                        (float) Math.toRadians(placement.pitch()),
                        (float) Math.toRadians(placement.roll()));
    }

    /** Re-expresses a placement given in the old frame relative to the new frame; scale is kept. */
    static GunPlacement rebase(Matrix4f oldFrame, Matrix4f newFrame,
                               GunPlacement placement, MountAnchor anchor) {
        // The inverse of newFrame times oldFrame times the placement matrix gives the same pose
        // expressed in the new frame.
        Matrix4f rebased = new Matrix4f(newFrame).invert().mul(oldFrame).mul(accessory(placement));
        // setFromUnnormalized extracts the rotation from a matrix that may carry scale. The YXZ
        // angles map y to yaw, x to pitch and z to roll, matching accessory().
        Vector3f rotation = new Quaternionf().setFromUnnormalized(rebased)
                .getEulerAnglesYXZ(new Vector3f());
        // Angles are clamped by degrees() but the translation is not, so a result beyond ±256
        // makes the constructor throw.
        return new GunPlacement(rebased.m30(), rebased.m31(), rebased.m32(), placement.scale(),
                degrees(rotation.y), degrees(rotation.x), degrees(rotation.z), anchor);
    }

    private static float degrees(float radians) {
        return Math.max(-180f, Math.min(180f, (float) Math.toDegrees(radians)));
    }
}
