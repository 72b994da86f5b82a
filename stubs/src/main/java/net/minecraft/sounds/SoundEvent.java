// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent, not the game's code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
