// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents, not the game's code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11749_ = new SoundEvent(new ResourceLocation("block.chest.open"));
    public static final SoundEvent f_11871_ = new SoundEvent(new ResourceLocation("entity.player.levelup"));

    private SoundEvents() {}
}
