// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder, not the game's code: it keeps flat polygons, no textures.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public final class BufferBuilder implements VertexConsumer {
    /** One finished primitive: its corners as given and the colour and normal of its first vertex. */
    public record Polygon(double[] x, double[] y, double[] z, int color, float nx, float ny, float nz) {}

    public final List<Polygon> polygons = new ArrayList<>();
    /** Vertices a primitive of the current render type has. */
    public int primitiveLength = 4;
    private final List<double[]> open = new ArrayList<>();
    private double x, y, z;
    private float nx, ny, nz;
    private int color = -1;
    private Integer defaultColor;

    /**
     * The capacity is ignored in this stub, unlike the game's builder, which allocates its vertex
     * buffer with it.
     */
    public BufferBuilder(int capacity) {
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    /**
     * These ignore their arguments here, whereas the game's builder writes them into its vertex
     * data.
     */
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }

    @Override public VertexConsumer m_7122_(int u, int v) { return this; }

    @Override public VertexConsumer m_7120_(int u, int v) { return this; }

    @Override public VertexConsumer m_5601_(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
        return this;
    }

    @Override public void m_5752_() {
        open.add(new double[]{x, y, z, defaultColor != null ? defaultColor : color, nx, ny, nz});
        color = -1;
        if (open.size() < primitiveLength) return;
        double[] xs = new double[open.size()], ys = new double[open.size()], zs = new double[open.size()];
        for (int i = 0; i < open.size(); i++) {
            xs[i] = open.get(i)[0];
            ys[i] = open.get(i)[1];
            zs[i] = open.get(i)[2];
        }
        double[] first = open.get(0);
        polygons.add(new Polygon(xs, ys, zs, (int) first[3], (float) first[4], (float) first[5], (float) first[6]));
        open.clear();
    }

    @Override public void m_7404_(int red, int green, int blue, int alpha) { defaultColor = alpha << 24 | red << 16 | green << 8 | blue; }

    @Override public void m_141991_() { defaultColor = null; }
}
