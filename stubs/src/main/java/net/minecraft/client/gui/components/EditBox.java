// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox, not the game's code.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    public static final int BACKSPACE = 259;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_257771_(Component hint) { this.hint = hint; }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        set(value);
    }

    public void m_94182_(boolean bordered) { this.bordered = bordered; }

    public void m_94202_(int color) { textColor = color; }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    public String m_94155_() { return value; }

    private void set(String next) {
        if (next.length() > maxLength) next = next.substring(0, maxLength);
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(value);
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return f_93623_ && inside(mouseX, mouseY); }

    @Override public boolean m_5534_(char character, int modifiers) {
        // A typed character is always appended at the end, because no cursor or selection is kept,
        // unlike Minecraft's box, which inserts at the cursor.
        if (!m_93696_() || !f_93623_ || character < ' ' || character == 127 || character == '\u00a7') return false;
        set(value + character);
        return true;
    }

    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Backspace is the only key handled here, and it always removes the last character, while
        // Minecraft's box also handles the arrows, Delete, Home, End and clipboard keys.
        if (!m_93696_() || key != BACKSPACE) return false;
        if (!value.isEmpty()) set(value.substring(0, value.length() - 1));
        return true;
    }

    @Override protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        if (bordered) {
            graphics.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        int textX = bordered ? x + 4 : x, textY = bordered ? y + (f_93619_ - 8) / 2 : y;
        if (value.isEmpty() && hint != null && !m_93696_()) graphics.m_280614_(font, hint, textX, textY, 0xFF707070, false);
        else graphics.m_280056_(font, font.m_92834_(value, f_93618_ - 8) + (m_93696_() ? "_" : ""), textX, textY, textColor, true);
    }
}
