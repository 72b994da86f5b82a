// Stand-in for Forge's net.minecraftforge.network.NetworkEvent, not Forge's code.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public final class NetworkEvent {
    private NetworkEvent() {}

    /** The receiving end of one message. */
    public static final class Context {
        private final Connection receiver;
        private boolean handled;

        public Context(Connection receiver) { this.receiver = receiver; }

        /** Queues the task on the receiving side's thread. */
        public void enqueueWork(Runnable task) {
            if (receiver.clientSide()) Minecraft.m_91087_().execute(task);
            else receiver.player.f_8924_.execute(task);
        }

        public ServerPlayer getSender() { return receiver.player; }

        public void setPacketHandled(boolean value) { handled = value; }
    }
}
