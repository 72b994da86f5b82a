// Stand-in for Minecraft's net.minecraft.world.level.Level, not the game's code.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.world.entity.Entity;

public abstract class Level {
    /** Shared by the client and the server level of the integrated server. */
    public final List<Entity> entities;
    public long gameTime;

    protected Level(List<Entity> entities) { this.entities = entities; }

    public long m_46467_() { return gameTime; }
}
