// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager, not the game's code: no audio, it logs the sound.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

import org.slf4j.LoggerFactory;

public final class SoundManager {
    public void m_120367_(SoundInstance sound) {
        LoggerFactory.getLogger(SoundManager.class).info("Playing sound {}", sound.location());
    }
}
