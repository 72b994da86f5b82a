// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer, not the game's code.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public final class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID id) { super(level, id); }
}
