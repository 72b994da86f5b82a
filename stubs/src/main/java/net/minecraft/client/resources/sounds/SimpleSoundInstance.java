// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance, not the game's code.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Lacks Minecraft's volume and sound source.
 */
public record SimpleSoundInstance(ResourceLocation location, float pitch) implements SoundInstance {
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) { return new SimpleSoundInstance(sound.location(), pitch); }
}
