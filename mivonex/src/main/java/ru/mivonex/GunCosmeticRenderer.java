/*
 * Renders cosmetic items from triangle meshes and textures found by the item's id, in three
 * places: on a vehicle through a PoseStack, in a GUI preview, and as a small icon with a fixed
 * view angle. mesh() loads each model once and caches it. draw() streams the model's triangles
 * into whatever buffer source the caller passes, and offset() applies a GunMount's placement
 * before drawing. The preview stacks the frame from UniversalVehicleFrames.relative and the mount
 * onto the screen matrix. It returns the matrix in force before the mount offset, so a caller can
 * keep working in that frame.
 */
package ru.mivonex;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.StringWriter;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws cosmetic item meshes on vehicles, in previews and as icons. */
final class GunCosmeticRenderer {
    /**
     * Buffer source used only by icon(), so icon vertices go here rather than into the GUI's own
     * source.
     */
    private static final MultiBufferSource.BufferSource ICON_BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(256 * 1024));
    /**
     * Lazily filled mesh cache; the EnumMap holds at most one mesh per CosmeticItem.
     */
    private static final Map<CosmeticItem, ContainerMesh> MESHES =
            new EnumMap<>(CosmeticItem.class);
    private GunCosmeticRenderer() {}
    private static ContainerMesh mesh(CosmeticItem item) {
        // A cached mesh returns at once; a failed load stores nothing, so the next call reads the
        // resource again.
        if (MESHES.containsKey(item)) return MESHES.get(item);
        // A missing resource makes orElseThrow fail, and that failure, like any read or parse
        // error, is rethrown as IllegalStateException naming the item id.
        try (var reader = Minecraft.m_91087_().m_91098_().m_213713_(new ResourceLocation("mivonex", "models/gui/" + item.id() + ".json")).orElseThrow().m_215508_()) {
            var json = new StringWriter(); reader.transferTo(json); MESHES.put(item, ContainerMesh.readStatic(json.toString()));
        } catch (Exception e) { throw new IllegalStateException("Cannot load cosmetic mesh " + item.id(), e); }
        return MESHES.get(item);
    }
	static void draw(PoseStack pose, MultiBufferSource source, int light, CosmeticItem item) {
		var texture = new ResourceLocation("mivonex", "textures/gui/shop/" + item.id() + ".png");
		var consumer = source.m_6299_(RenderType.m_110458_(texture));
		// Every part is drawn with the same texture and light, and the pose's current entry is
		// read for each vertex, so the caller must set up the pose before calling.
		for (var part : mesh(item).parts()) for (var triangle : part.triangles()) {
            ContainerPreviewRenderer.write(consumer, pose.m_85850_(), triangle, 0, light);
            ContainerPreviewRenderer.write(consumer, pose.m_85850_(), triangle, 1, light);
            ContainerPreviewRenderer.write(consumer, pose.m_85850_(), triangle, 2, light);
            // The third vertex is written twice, so each triangle goes out as four vertices whose
            // last edge has zero length.
            ContainerPreviewRenderer.write(consumer, pose.m_85850_(), triangle, 2, light);
        }
	}
	static void offset(PoseStack pose, GunMount mount) {
		// Move to the mount offset, then apply yaw, pitch, roll and uniform scale.
		pose.m_252880_(mount.x(), mount.y(), mount.z());
		pose.m_252781_(Axis.f_252436_.m_252977_(mount.yaw()));
		pose.m_252781_(Axis.f_252529_.m_252977_(mount.pitch()));
		pose.m_252781_(Axis.f_252403_.m_252977_(mount.roll()));
		// Scale comes last, so it sizes the mesh but not the mount offset already applied.
		pose.m_85841_(mount.scale(), mount.scale(), mount.scale());
	}
    /** Reads an optional renderScale() from the entity's renderer; falls back to 1. */
    static float visualScale(Entity entity) {
        try {
            var renderer = Minecraft.m_91087_().m_91290_().m_114382_(entity);
            var method = renderer.getClass().getMethod("renderScale");
            var value = method.invoke(renderer);
            // Only a finite positive Number is used: 0.5 gives 0.5, while zero, a negative value,
            // NaN or a non-Number result gives 1. Errors outside reflection, such as from the
            // renderer lookup, still propagate.
            return value instanceof Number n && Float.isFinite(n.floatValue()) && n.floatValue() > 0 ? n.floatValue() : 1f;
        } catch (ReflectiveOperationException ignored) { return 1f; }
    }
    static Matrix4f preview(GuiGraphics g, Entity entity, GunMount mount, float yaw, float partial, CosmeticItem item) {
        PoseStack pose = new PoseStack();
        // Starts from the GUI's current matrix, then turns the model by the entity's own yaw minus
        // the requested yaw and appends the vehicle-relative frame.
        pose.m_252931_(g.m_280168_().m_85850_().m_252922_());
        pose.m_252781_(Axis.f_252436_.m_252977_(entity.m_146908_() - yaw));
        pose.m_252931_(UniversalVehicleFrames.relative(entity, mount, partial));
        // The normal matrix is rebuilt as the inverse transpose of the pose's 3x3 part, so normals
        // stay perpendicular after the raw matrix multiplications above.
        pose.m_85850_().m_252943_().set(new Matrix3f(pose.m_85850_().m_252922_()).invert().transpose());
        // The copy is taken before offset(), so the returned matrix is the frame that the mount
        // offset is measured in.
        var base = new Matrix4f(pose.m_85850_().m_252922_());
        offset(pose, mount); draw(pose, g.m_280091_(), LightTexture.m_109885_(15, 15), item);
        return base;
    }
    static Matrix4f turretFrame(Entity entity, GunMount mount, float partial) {
        return UniversalVehicleFrames.relative(entity, mount, partial);
    }
    static void icon(GuiGraphics g, int x, int y, int size, CosmeticItem item) {
        g.m_280262_(); var pose = new PoseStack(); pose.m_252931_(g.m_280168_().m_85850_().m_252922_());
        // The origin sits at the horizontal centre of the cell, 80% of the way down, at depth 230.
        // A 16-pixel cell gives scale 16/3.6 ≈ 4.44, or 16/1.7 ≈ 9.41 for the barrel.
        pose.m_85837_(x + size * .5, y + size * .8, 230); float scale = size / (item == CosmeticItem.BARREL ? 1.7f : 3.6f);
        // The negative Y scale turns the model upright because GUI y grows downward; the two
        // rotations give a fixed three-quarter view.
        pose.m_85841_(scale, -scale, scale); pose.m_252781_(Axis.f_252529_.m_252977_(20f)); pose.m_252781_(Axis.f_252436_.m_252977_(45f));
        // The call in finally runs whether or not draw throws, so every icon ends with it on the
        // shared source.
        try { draw(pose, ICON_BUFFERS, LightTexture.m_109885_(15, 15), item); } finally { ICON_BUFFERS.m_109911_(); }
    }
}
