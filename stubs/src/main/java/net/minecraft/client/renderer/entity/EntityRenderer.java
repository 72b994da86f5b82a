// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer, not the game's code.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public class EntityRenderer<T extends Entity> {
}
