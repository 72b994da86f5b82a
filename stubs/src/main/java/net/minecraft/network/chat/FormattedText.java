// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText, not the game's code.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    default Style style() { return Style.EMPTY; }
}
