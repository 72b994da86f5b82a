// Stand-in for Minecraft's net.minecraft.world.entity.player.Player, not the game's code.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    public static final EntityType<Player> TYPE = new EntityType<>((type, level) -> null, 0.6F, 1.8F);
    public boolean creative;
    public int permissionLevel;

    protected Player(Level level, UUID id) {
        super(TYPE, level);
        uuid = id;
    }

    public boolean m_7500_() { return creative; }

    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }

    /**
     * Prints the text to standard output, tagged as chat or action bar, instead of sending or
     * showing it as the game does.
     */
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
