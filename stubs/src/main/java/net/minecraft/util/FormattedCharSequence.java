// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence, not the game's code.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public record FormattedCharSequence(String text, Style style) {
    public static final FormattedCharSequence f_13691_ = new FormattedCharSequence("", Style.EMPTY);
}
