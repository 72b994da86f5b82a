// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer, not the game's code.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LevelRenderer {
    private LevelRenderer() {}

    /** There is no light engine: everything is full bright. */
    public static int m_109541_(Level level, BlockPos pos) { return LightTexture.m_109885_(15, 15); }
}
