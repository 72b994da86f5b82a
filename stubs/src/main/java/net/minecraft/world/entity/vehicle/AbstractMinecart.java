// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.AbstractMinecart, not the game's code.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AbstractMinecart extends Entity {
    public AbstractMinecart(EntityType<? extends AbstractMinecart> type, Level level) { super(type, level); }
}
