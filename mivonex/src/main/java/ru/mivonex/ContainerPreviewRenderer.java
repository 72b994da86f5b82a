/*
 * Draws the container mesh and its reward into a GUI for one animation frame, at a given point,
 * scale and orientation. render builds its own pose stack from the GUI's current matrix and
 * applies the frame's shake to the whole mesh. It rotates only the lid parts, about the hinge. It
 * flushes the shared buffer before drawing the reward through GunCosmeticRenderer.
 */
package ru.mivonex;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

final class ContainerPreviewRenderer {
	private static final ResourceLocation TEXTURE = new ResourceLocation("mivonex", "textures/gui/shop/container.png");
	/**
	 * A single buffer source shared by every call; render flushes it in finally, so no vertices
	 * carry over from one call to the next.
	 */
	private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.m_109898_(new BufferBuilder(262144));

	private ContainerPreviewRenderer() {}

	static void render(final GuiGraphics g, final ContainerMesh mesh, final ContainerAnimation.Frame frame, final float x, final float y, final float scale, final float yaw, final float pitch, final CosmeticItem reward) {
		g.m_280262_();
		final var pose = new PoseStack();
		pose.m_252931_(g.m_280168_().m_85850_().m_252922_());
		pose.m_85836_();
		try {
			pose.m_252880_(x, y, 160);
			// Y is scaled by -scale so the mesh's up axis points against the GUI's downward y.
			pose.m_85841_(scale, -scale, scale);
			pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
			pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
			pose.m_85836_();
			pose.m_85837_(frame.shakeX(), 0, 0);
			pose.m_252781_(Axis.f_252403_.m_252977_((float) frame.shakeZ()));
			final var consumer = BUFFERS.m_6299_(RenderType.m_110458_(TEXTURE));
			for (final var part : mesh.parts()) {
				pose.m_85836_();
				if (part.lid()) {
					// Moving to the hinge, rotating and moving back makes the lid pivot on the
					// hinge point instead of the mesh origin.
					pose.m_252880_(mesh.hingeX(), mesh.hingeY(), mesh.hingeZ());
					pose.m_252781_(Axis.f_252403_.m_252977_((float) frame.lidDegrees()));
					pose.m_252880_(-mesh.hingeX(), -mesh.hingeY(), -mesh.hingeZ());
				}
				for (final var triangle : part.triangles()) {
					// the last vertex is repeated so each triangle fills a quad
					write(consumer, pose.m_85850_(), triangle, 0);
					write(consumer, pose.m_85850_(), triangle, 1);
					write(consumer, pose.m_85850_(), triangle, 2);
					write(consumer, pose.m_85850_(), triangle, 2);
				}
				pose.m_85849_();
			}
			pose.m_85849_();
			// Flushed here so that the mesh is drawn before the reward, which goes through the
			// same buffers.
			BUFFERS.m_109911_();
			if (frame.diamondVisible()) {
				pose.m_85836_();
				pose.m_85837_(frame.diamondX(), frame.diamondY(), 0);
				pose.m_252781_(Axis.f_252436_.m_252977_((float) frame.diamondSpin()));
				pose.m_85841_(0.65f, 0.65f, 0.65f);
				GunCosmeticRenderer.draw(pose, BUFFERS, 0xF000F0, reward);
				pose.m_85849_();
			}
		} finally {
			// The flush in finally also runs after an exception, so no half-built geometry is left
			// in the shared buffers.
			BUFFERS.m_109911_();
			pose.m_85849_();
		}
	}

	private static void write(final VertexConsumer consumer, final PoseStack.Pose pose, final ContainerMesh.Triangle tri, final int vertex) {
		write(consumer, pose, tri, vertex, 0xF000F0);
	}

	/**
	 * Reads the five floats of one vertex from the flat array and emits it in full white, with the
	 * triangle's normal transformed by the pose.
	 */
	static void write(final VertexConsumer consumer, final PoseStack.Pose pose, final ContainerMesh.Triangle tri, final int vertex, final int light) {
		final float[] v = tri.vertices();
		final int i = vertex * 5;
		consumer.m_252986_(pose.m_252922_(), v[i], v[i + 1], v[i + 2]).m_6122_(255, 255, 255, 255)
			.m_7421_(v[i + 3], v[i + 4]).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
			.m_252939_(pose.m_252943_(), tri.nx(), tri.ny(), tri.nz()).m_5752_();
	}
}
