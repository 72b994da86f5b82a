// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture, not the game's code.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {}
}
