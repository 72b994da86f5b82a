// Stand-in for Minecraft's net.minecraft.client.gui.Font, not the game's code: 6 pixels a character, 9 a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public final class Font {
    public static final int CHARACTER_WIDTH = 6;

    public int m_92895_(String text) { return text.length() * CHARACTER_WIDTH; }

    public String m_92834_(String text, int maxWidth) { return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHARACTER_WIDTH))); }

    /** Wraps at spaces; a word longer than a line is cut. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHARACTER_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Newlines do not break lines here, unlike Minecraft's Font, which starts a new line at
        // each one.
        for (String word : text.getString().split(" ", -1)) {
            if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                lines.add(new FormattedCharSequence(line.toString(), text.style()));
                line.setLength(0);
            } else if (line.length() > 0) line.append(' ');
            while (word.length() > perLine) {
                lines.add(new FormattedCharSequence(word.substring(0, perLine), text.style()));
                word = word.substring(perLine);
            }
            line.append(word);
        }
        lines.add(new FormattedCharSequence(line.toString(), text.style()));
        return lines;
    }
}
