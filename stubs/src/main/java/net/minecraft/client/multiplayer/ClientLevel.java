// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel, not the game's code.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {
    public ClientLevel(List<Entity> entities) { super(entities); }

    public Iterable<Entity> m_104735_() { return List.copyOf(entities); }
}
