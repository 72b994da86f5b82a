// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent, not the game's code.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public final class MutableComponent implements Component {
    private final String key;
    private final String literal;
    private final Object[] args;
    private final Style style;

    MutableComponent(String key, String literal, Object[] args, Style style) {
        this.key = key;
        this.literal = literal;
        this.args = args;
        this.style = style;
    }

    /**
     * Returns a copy, leaving this unchanged; Minecraft's restyles this component itself and
     * returns it.
     */
    public MutableComponent m_130938_(UnaryOperator<Style> change) { return new MutableComponent(key, literal, args, change.apply(style)); }

    @Override public String getString() { return literal != null ? literal : Component.resolve(key, args); }

    @Override public Style style() { return style; }

    @Override public String toString() { return getString(); }
}
