// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType, not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }

    public static RenderType m_110473_(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }

    public VertexFormat m_110508_() { return DefaultVertexFormat.f_85812_; }

    public VertexFormat.Mode m_173186_() { return VertexFormat.Mode.QUADS; }

    @Override public String toString() { return name + "[" + texture + "]"; }
}
