// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener, not the game's code.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public final class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) { this.connection = connection; }

    public Connection m_104910_() { return connection; }
}
