// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat, not the game's code.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat f_85812_ = new VertexFormat();

    private DefaultVertexFormat() {}
}
