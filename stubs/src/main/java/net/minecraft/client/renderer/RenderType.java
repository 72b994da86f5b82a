// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType, not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private RenderType() {}

    /** Textures are not drawn: every render type fills its quads flat. */
    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType(); }

    public static RenderType m_110473_(ResourceLocation texture) { return new RenderType(); }

    public VertexFormat m_110508_() { return DefaultVertexFormat.f_85812_; }

    public VertexFormat.Mode m_173186_() { return VertexFormat.Mode.QUADS; }
}
