// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor, not the game's code.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
}
