// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexFormat, not the game's code.
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    public enum Mode {
        QUADS(4), TRIANGLES(3);

        public final int primitiveLength;

        Mode(int primitiveLength) { this.primitiveLength = primitiveLength; }
    }

    VertexFormat() {}
}
