/*
 * Draws an entity through its normal renderer while intercepting every face it emits, recolouring
 * each face by the armour zone under its centre and tracking which zone lies under the mouse.
 * render rebuilds the entity's model transform on a reference pose starting from the GUI's current
 * pose. It inverts that pose so face centres can be mapped back into vehicle coordinates for
 * ArmorGeometry.at, then passes itself as the buffer source. Each FaceConsumer collects vertices
 * into faces, colours them, and writes them into one shared buffer that is flushed at the end. The
 * face under the mouse with the greatest interpolated depth becomes the returned hover.
 */
package ru.mivonex;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class ArmorMeshRenderer implements MultiBufferSource {
    /**
     * Shared by every call; render flushes it in its finally block, so no vertices carry over
     * between calls.
     */
    private static final MultiBufferSource.BufferSource COLORED_BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(0x40000));
    /**
     * All recoloured faces go out through one render type built on this texture, whatever render
     * type the entity asked for.
     */
    private static final ResourceLocation WHITE =
            new ResourceLocation("mivonex", "textures/gui/armor_white.png");

    private final VertexConsumer target;
    private final Matrix4f inverse;
    private final ArmorGeometry geometry;
    private final int display;
    private final int mouseX;
    private final int mouseY;
    /**
     * Null until emit finds a face under the mouse; it is replaced whenever a deeper face is
     * found.
     */
    private Hover hover;

    /**
     * A null zone means the face under the mouse lies outside every zone.
     */
    record Hover(ArmorGeometry.Zone zone, double depth) {
        Component component(int display) {
            if (zone == null) return Component.m_237115_("gui.mivonex.armor.unmapped_element");
            // Mode 2 shows thickness with one decimal, so 42.0 becomes "42.0 mm", or the unknown
            // text when thickness is NaN; other modes show the part-only text.
            String value = display == 2
                    ? Double.isFinite(zone.thicknessMm()) ? String.format(Locale.ROOT, "%.1f mm", zone.thicknessMm())
                    : Component.m_237115_("gui.mivonex.armor.unknown_mm").getString() : Component
                    .m_237115_("gui.mivonex.armor.part_only").getString();
            String name = Component.m_237115_("gui.mivonex.armor.part_" + zone.category()).getString();
            // A thicknessSource prefixed with "model:" marks a zone from the model geometry;
            // config zones carry a key name or an empty string.
            String source = Component.m_237115_(zone.thicknessSource().startsWith("model:")
                    ? "gui.mivonex.armor.model_region" : "gui.mivonex.armor.config_region").getString();
            return Component.m_237113_(name + " (" + zone.part() + ") — " + value + " • " + source);
        }
    }

    private ArmorMeshRenderer(VertexConsumer target, Matrix4f inverse, ArmorGeometry geometry,
                              int display, int mouseX, int mouseY) {
        this.target = target;
        this.inverse = inverse;
        this.geometry = geometry;
        this.display = display;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    static Hover render(GuiGraphics g, Entity entity, ArmorGeometry geometry, int display,
                        float yaw, float partialTick, int mouseX, int mouseY) {
        // Model geometry is resolved per entity on every call and attached to a fresh copy of the
        // geometry.
        geometry = geometry.withModel(ArmorModelResources.get(entity));
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        EntityRenderer<Entity> renderer = dispatcher.m_114382_(entity);
        PoseStack reference = new PoseStack();
        // The reference pose copies the GUI's current matrix, so after inversion it also undoes
        // the screen placement the vertices arrive with.
        reference.m_252931_(new Matrix4f(g.m_280168_().m_85850_().m_252922_()));
        // Reuse the renderer's own vehicle rotation when it exposes one, so the inverse matches the drawn mesh.
        boolean adapted = false;
        // Accepts a public rotateVehicleAxis taking four arguments, the first accepting this
        // entity and the second a PoseStack. The first successful invocation is used; a failing
        // one, including one that throws inside, lets the loop try the next.
        for (Method method : renderer.getClass().getMethods()) {
            if (!method.getName().equals("rotateVehicleAxis") || method.getParameterCount() != 4
                    || !method.getParameterTypes()[0].isInstance(entity)
                    || method.getParameterTypes()[1] != PoseStack.class) continue;
            try {
                method.invoke(renderer, entity, reference, yaw, partialTick);
                adapted = true;
                break;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // Without an adapted rotation, a fallback rotation built from 180 − yaw is applied
        // instead.
        if (!adapted) reference.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        try {
            // An optional renderScale method is applied uniformly, but only when it returns a
            // finite positive number; a missing method is ignored.
            Object value = renderer.getClass().getMethod("renderScale").invoke(renderer);
            if (value instanceof Number number && Float.isFinite(number.floatValue()) && number.floatValue() > 0) {
                float scale = number.floatValue();
                reference.m_85841_(scale, scale, scale);
            }
        } catch (ReflectiveOperationException ignored) {
        }

        // Maps vertex positions as the consumers receive them back into the vehicle's local frame.
        Matrix4f inverse = new Matrix4f(reference.m_85850_().m_252922_()).invert();
        g.m_280262_();
        ArmorMeshRenderer source = new ArmorMeshRenderer(
                COLORED_BUFFERS.m_6299_(RenderType.m_110473_(WHITE)), inverse, geometry, display, mouseX, mouseY);
        try {
            // The dispatcher draws through this source, so every vertex passes through
            // FaceConsumer; the finally block flushes the shared buffer even if rendering throws.
            dispatcher.m_114384_(entity, 0, 0, 0, yaw, partialTick, g.m_280168_(), source, 0xF000F0);
        } finally {
            COLORED_BUFFERS.m_109911_();
        }
        // Null when no face covered the mouse position.
        return source.hover;
    }

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        // Only one vertex format, in quad or triangle mode, is recoloured; every other render type
        // still gets a consumer, but that consumer discards its vertices.
        int count = type.m_173186_() == VertexFormat.Mode.TRIANGLES ? 3 : 4;
        boolean supported = type.m_110508_() == DefaultVertexFormat.f_85812_
                && (type.m_173186_() == VertexFormat.Mode.QUADS
                || type.m_173186_() == VertexFormat.Mode.TRIANGLES);
        return new FaceConsumer(count, supported);
    }

    /**
     * A mutable scratch record for one vertex. ny defaults to 1, so a vertex whose normal is never
     * set still writes a non-zero normal.
     */
    private static final class Vertex {
        double x;
        double y;
        double z;
        float u;
        float v;
        float nx;
        float ny = 1;
        float nz;
        int overlayU;
        int overlayV;
    }

    private final class FaceConsumer implements VertexConsumer {
        /**
         * Number of vertices per face: 3 for triangles, otherwise 4.
         */
        private final int size;
        private final boolean supported;
        private final List<Vertex> face = new ArrayList<>(4);
        private Vertex current = new Vertex();

        FaceConsumer(int size, boolean supported) {
            this.size = size;
            this.supported = supported;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            current.x = x;
            current.y = y;
            current.z = z;
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // Incoming colour is ignored because emit writes its own colour per face.
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            current.u = u;
            current.v = v;
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            current.overlayU = u;
            current.overlayV = v;
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            // The incoming value is ignored; write always sends fixed 0xF0 values.
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            current.nx = x;
            current.ny = y;
            current.nz = z;
            return this;
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
        }

        @Override
        public void m_141991_() {
        }

        @Override
        public void m_5752_() {
            // For unsupported types, vertices are dropped and nothing reaches the target, so those
            // parts are not drawn.
            if (!supported) {
                current = new Vertex();
                return;
            }
            face.add(current);
            current = new Vertex();
            // A face is emitted once it has size vertices, then cleared so the next vertex starts
            // a new face.
            if (face.size() == size) {
                emit();
                face.clear();
            }
        }

        private void emit() {
            // The vertex average is the face centre; mapping it through the inverse pose gives the
            // point used for the zone lookup.
            double x = 0, y = 0, z = 0;
            for (Vertex v : face) {
                x += v.x;
                y += v.y;
                z += v.z;
            }
            Vector3f point = inverse.transformPosition(new Vector3f((float) (x / size), (float) (y / size),
                    (float) (z / size)));
            ArmorGeometry.Zone zone = geometry.at(point.x, point.y, point.z);
            int color = zone == null ? ArmorGeometry.UNKNOWN : zone.color(display);
            // Depth is tried on triangle 0-1-2 first; for a quad, a miss falls back to triangle
            // 0-2-3, which covers the other half.
            double depth = depth(face.get(0), face.get(1), face.get(2));
            if (size == 4 && Double.isNaN(depth)) depth = depth(face.get(0), face.get(2), face.get(3));
            // Any zoned face under the mouse is brightened, but only the deepest one becomes the
            // hover. An unzoned face is brightened only when it becomes the hover itself.
            if (zone != null && Double.isFinite(depth)) {
                if (hover == null || depth > hover.depth()) hover = new Hover(zone, depth);
                color = brighten(color);
            } else if (zone == null && Double.isFinite(depth) && (hover == null || depth > hover.depth())) {
                hover = new Hover(null, depth);
                color = brighten(color);
            }
            for (Vertex v : face) write(v, color);
            // Triangles are written as degenerate quads for the quad-based target buffer.
            if (size == 3) write(face.get(2), color);
        }

        private void write(Vertex v, int color) {
            // Unpacks the colour into red, green and blue with full alpha, and keeps the original
            // UV, overlay and normal.
            target.m_5483_(v.x, v.y, v.z).m_6122_((color >> 16) & 0xff, (color >> 8) & 0xff, color
                            & 0xff, 0xff).m_7421_(v.u, v.v).m_7122_(v.overlayU, v.overlayV)
                    .m_7120_(0xF0, 0xF0).m_5601_(v.nx, v.ny, v.nz).m_5752_();
        }

        // Interpolated screen depth under the mouse, or NaN if the mouse is outside the triangle.
        private double depth(Vertex a, Vertex b, Vertex c) {
            // The denominator is twice the signed area in x/y; near zero, as for a triangle with a
            // repeated vertex, there is no usable barycentric solution.
            double denominator = (b.y - c.y) * (a.x - c.x) + (c.x - b.x) * (a.y - c.y);
            if (Math.abs(denominator) < 1.0e-8) return Double.NaN;
            double u = ((b.y - c.y) * (mouseX - c.x) + (c.x - b.x) * (mouseY - c.y)) / denominator;
            double v = ((c.y - a.y) * (mouseX - c.x) + (a.x - c.x) * (mouseY - c.y)) / denominator;
            double w = 1 - u - v;
            // Edges are inclusive, so a mouse position on an edge shared by two faces hits both.
            return u >= 0 && v >= 0 && w >= 0 ? u * a.z + v * b.z + w * c.z : Double.NaN;
        }
    }

    /**
     * Adds 25 to each channel and clamps at 0xff, so 240 becomes 255; alpha is forced fully
     * opaque.
     */
    private static int brighten(int color) {
        int r = Math.min(0xff, ((color >> 16) & 0xff) + 25);
        int g = Math.min(0xff, ((color >> 8) & 0xff) + 25);
        int b = Math.min(0xff, (color & 0xff) + 25);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
