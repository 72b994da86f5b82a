// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget, not the game's code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    public int f_93618_, f_93619_;
    public boolean f_93623_ = true;
    private final int x, y;
    private Component message;
    private Tooltip tooltip;
    private boolean hovered, focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        f_93618_ = width;
        f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }

    public int m_252907_() { return y; }

    public int m_5711_() { return f_93618_; }

    public Component m_6035_() { return message; }

    public void m_93666_(Component message) { this.message = message; }

    public boolean m_93696_() { return focused; }

    @Override public void m_93692_(boolean focused) { this.focused = focused; }

    public boolean m_274382_() { return hovered; }

    public boolean m_198029_() { return hovered || focused; }

    /**
     * The tooltip is only stored here, while Minecraft shows it while the widget is hovered or
     * focused.
     */
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    protected boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override public boolean m_5953_(double mouseX, double mouseY) { return f_93623_ && inside(mouseX, mouseY); }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        hovered = inside(mouseX, mouseY);
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || button != 0 || !inside(mouseX, mouseY)) return false;
        // No click sound plays here, unlike Minecraft's widget, which plays the button sound
        // before onClick.
        onClick(mouseX, mouseY);
        return true;
    }

    protected void onClick(double mouseX, double mouseY) {}
}
