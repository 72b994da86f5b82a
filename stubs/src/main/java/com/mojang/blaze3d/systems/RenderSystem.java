// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem, not the game's code: the frame being drawn, as AWT.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.Comparator;
import java.util.List;

public final class RenderSystem {
    /** The frame's canvas in GUI units, or null outside a frame. */
    public static Graphics2D graphics;
    /** 0 draws positions as GUI pixels; otherwise the focal length in pixels of the world camera. */
    public static float focal;
    public static int width, height;

    private RenderSystem() {}

    /** Fills each polygon flat in its vertex colour, far ones first, shaded by how much it faces the viewer. */
    public static void draw(List<BufferBuilder.Polygon> polygons) {
        if (graphics == null) return;
        for (BufferBuilder.Polygon polygon : polygons.stream().sorted(Comparator.comparingDouble(p -> mean(p.z()))).toList()) {
            Path2D.Double shape = new Path2D.Double();
            boolean visible = true;
            for (int i = 0; i < polygon.x().length; i++) {
                double x = polygon.x()[i], y = polygon.y()[i], z = polygon.z()[i];
                if (focal > 0) {
                    visible &= z < -0.05;
                    x = width / 2.0 + x / -z * focal;
                    y = height / 2.0 - y / -z * focal;
                }
                if (i == 0) shape.moveTo(x, y);
                else shape.lineTo(x, y);
            }
            if (!visible) continue;
            double length = Math.sqrt(polygon.nx() * polygon.nx() + polygon.ny() * polygon.ny() + polygon.nz() * polygon.nz());
            double shade = 0.55 + 0.45 * (length == 0 ? 1 : Math.abs(polygon.nz()) / length);
            int c = polygon.color();
            graphics.setColor(new Color((int) ((c >> 16 & 0xFF) * shade), (int) ((c >> 8 & 0xFF) * shade), (int) ((c & 0xFF) * shade), c >>> 24));
            graphics.fill(shape);
        }
    }

    private static double mean(double[] values) {
        double sum = 0;
        for (double value : values) sum += value;
        return sum / values.length;
    }
}
