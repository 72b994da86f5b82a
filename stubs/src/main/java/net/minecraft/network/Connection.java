// Stand-in for Minecraft's net.minecraft.network.Connection, not the game's code.
package net.minecraft.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** One end of the in-memory link between the client and the integrated server. */
public final class Connection {
    /** Channel versions the other end registered, told at login. */
    public final Map<ResourceLocation, String> remoteChannels = new HashMap<>();
    /** The server player behind the server end; null on the client end. */
    public final ServerPlayer player;
    public Connection peer;

    public Connection(ServerPlayer player) { this.player = player; }

    public boolean clientSide() { return player == null; }
}
