// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel, not the game's code.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;

public final class ServerLevel extends Level {
    private final WorldBorder border = new WorldBorder();

    public ServerLevel(List<Entity> entities) { super(entities); }

    public Entity m_6815_(int id) {
        return entities.stream().filter(entity -> entity.m_19879_() == id).findFirst().orElse(null);
    }

    public boolean m_46805_(BlockPos pos) {
        return Math.abs(pos.x()) <= WorldBorder.SIZE && Math.abs(pos.z()) <= WorldBorder.SIZE;
    }

    public WorldBorder m_6857_() { return border; }

    /** No terrain here: only the other entities' boxes can be in the way. */
    public boolean m_45786_(Entity entity) {
        AABB box = entity.m_20191_();
        return entities.stream().noneMatch(other -> other != entity && !other.m_213877_() && other.m_20191_().intersects(box));
    }

    public boolean m_7967_(Entity entity) {
        entities.add(entity);
        return true;
    }
}
