// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher, not the game's code: every entity is a box.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class EntityRenderDispatcher {
    private final EntityRenderer<Entity> renderer = new EntityRenderer<>();

    /**
     * Every entity gets this one shared renderer, where Minecraft looks one up by entity type.
     */
    public EntityRenderer<Entity> m_114382_(Entity entity) { return renderer; }

    /** Draws the entity as a box of its type's width and height, turned by its yaw. */
    public void m_114384_(Entity entity, double x, double y, double z, float yaw, float partialTick,
                          PoseStack pose, MultiBufferSource buffers, int light) {
        // partialTick is ignored, and unlike Minecraft's dispatcher no shadow or burning flames
        // are drawn.
        float half = entity.m_6095_().width / 2.0F;
        float[] low = {-half, 0.0F, -half}, high = {half, entity.m_6095_().height, half};
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(new ResourceLocation("textures/entity/box.png")));
        for (int axis = 0; axis < 3; axis++) {
            for (int side = 0; side < 2; side++) {
                int u = (axis + 1) % 3, v = (axis + 2) % 3;
                float[] normal = new float[3];
                normal[axis] = side == 0 ? -1.0F : 1.0F;
                for (int corner = 0; corner < 4; corner++) {
                    float[] point = new float[3];
                    point[axis] = side == 0 ? low[axis] : high[axis];
                    point[u] = corner == 1 || corner == 2 ? high[u] : low[u];
                    point[v] = corner >= 2 ? high[v] : low[v];
                    consumer.m_252986_(pose.m_85850_().m_252922_(), point[0], point[1], point[2]).m_6122_(255, 255, 255, 255)
                            .m_7421_(0.0F, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                            .m_252939_(pose.m_85850_().m_252943_(), normal[0], normal[1], normal[2]).m_5752_();
                }
            }
        }
        pose.m_85849_();
    }
}
