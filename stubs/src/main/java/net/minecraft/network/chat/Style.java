// Stand-in for Minecraft's net.minecraft.network.chat.Style, not the game's code.
package net.minecraft.network.chat;

public record Style(Integer color, Boolean bold) {
    public static final Style EMPTY = new Style(null, null);

    public Style m_178520_(int rgb) { return new Style(rgb & 0xFFFFFF, bold); }

    public Style m_131136_(Boolean value) { return new Style(color, value); }
}
