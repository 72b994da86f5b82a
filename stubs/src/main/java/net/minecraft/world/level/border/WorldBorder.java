// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder, not the game's code.
package net.minecraft.world.level.border;

import net.minecraft.world.phys.AABB;

public final class WorldBorder {
    public static final double SIZE = 29_999_984;

    public boolean m_61935_(AABB box) {
        return box.minX() >= -SIZE && box.maxX() <= SIZE && box.minZ() >= -SIZE && box.maxZ() <= SIZE;
    }
}
