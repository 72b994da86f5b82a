// Stand-in for Minecraft's net.minecraft.nbt.Tag, not the game's code.
package net.minecraft.nbt;

public interface Tag {
}
