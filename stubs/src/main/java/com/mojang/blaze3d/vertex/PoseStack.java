// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack, not the game's code.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class PoseStack {
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() { return pose; }

        public Matrix3f m_252943_() { return normal; }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public void m_85836_() { stack.addLast(new Pose(new Matrix4f(stack.getLast().pose), new Matrix3f(stack.getLast().normal))); }

    public void m_85849_() { stack.removeLast(); }

    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }

    public void m_252880_(float x, float y, float z) { stack.getLast().pose.translate(x, y, z); }

    public void m_85841_(float x, float y, float z) {
        stack.getLast().pose.scale(x, y, z);
        // The normal matrix takes the plain inverse scale here, while Minecraft's PoseStack leaves
        // it unchanged for an equal positive scale and otherwise rescales it so its determinant
        // stays one.
        stack.getLast().normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
    }

    public void m_252781_(Quaternionf rotation) {
        stack.getLast().pose.rotate(rotation);
        stack.getLast().normal.rotate(rotation);
    }

    public void m_252931_(Matrix4f matrix) { stack.getLast().pose.mul(matrix); }

    public Pose m_85850_() { return stack.getLast(); }
}
