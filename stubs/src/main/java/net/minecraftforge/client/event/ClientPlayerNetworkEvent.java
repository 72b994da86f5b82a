// Stand-in for Forge's net.minecraftforge.client.event.ClientPlayerNetworkEvent, not Forge's code.
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
