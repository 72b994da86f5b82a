// Stand-in for Forge's net.minecraftforge.event.TickEvent, not Forge's code.
package net.minecraftforge.event;

public class TickEvent {
    public enum Phase { START, END }

    /**
     * Forge's TickEvent also holds type and side.
     */
    public final Phase phase;

    protected TickEvent(Phase phase) { this.phase = phase; }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(phase); }
    }
}
