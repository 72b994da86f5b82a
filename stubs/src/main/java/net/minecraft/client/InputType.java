// Stand-in for Minecraft's net.minecraft.client.InputType, not the game's code.
package net.minecraft.client;

public enum InputType {
    NONE, MOUSE, KEYBOARD_ARROW, KEYBOARD_TAB;

    public boolean m_264505_() { return this == KEYBOARD_ARROW || this == KEYBOARD_TAB; }
}
