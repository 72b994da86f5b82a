// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource, not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * All render types share this builder; Minecraft ends the prior type's batch on a change.
 */
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    static BufferSource m_109898_(BufferBuilder builder) { return new BufferSource(builder); }

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder;

        BufferSource(BufferBuilder builder) { this.builder = builder; }

        @Override public VertexConsumer m_6299_(RenderType type) {
            builder.primitiveLength = type.m_173186_().primitiveLength;
            return builder;
        }

        /** Draws what it holds into the frame and empties itself. */
        public void m_109911_() {
            RenderSystem.draw(builder.polygons);
            builder.polygons.clear();
        }
    }
}
