// Stand-in for Minecraft's net.minecraft.network.chat.Component, not the game's code.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public interface Component extends FormattedText {
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, null, new Object[0], Style.EMPTY); }

    static MutableComponent m_237113_(String text) { return new MutableComponent(null, text, new Object[0], Style.EMPTY); }

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, null, args, Style.EMPTY); }

    /** Resolves a translation key through the loaded language table; an unknown key reads as itself. */
    static String resolve(String key, Object[] args) {
        String pattern = Language.get(key);
        if (args.length == 0) return pattern;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            return String.format(pattern, shown);
        } catch (IllegalFormatException invalid) {
            return pattern;
        }
    }
}
