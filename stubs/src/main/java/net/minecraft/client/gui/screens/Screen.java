// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen, not the game's code.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen implements GuiEventListener {
    public static final int ESCAPE = 256;
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_, f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { f_96539_ = title; }

    /** Sets the screen up at the given GUI size, as setScreen and a resize do. */
    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        focused = null;
        m_7856_();
        // Only the Post event is posted here, while Forge's Screen also posts a cancellable
        // ScreenEvent.Init.Pre before init runs.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children::add));
    }

    protected void m_7856_() {}

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : List.copyOf(children))
            if (child instanceof AbstractWidget widget) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics graphics) { graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010); }

    protected <T extends GuiEventListener> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> m_6702_() { return children; }

    public void m_7522_(GuiEventListener listener) {
        if (focused != null) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    public Component m_96636_() { return f_96539_; }

    public void m_7379_() { f_96541_.m_91152_(null); }

    public void m_86600_() {}

    public boolean m_7043_() { return true; }

    public Minecraft getMinecraft() { return f_96541_; }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        return children.stream().filter(child -> child.m_5953_(mouseX, mouseY)).findFirst()
                .filter(child -> child.m_6348_(mouseX, mouseY, button)).isPresent();
    }

    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return children.stream().filter(child -> child.m_5953_(mouseX, mouseY)).findFirst()
                .filter(child -> child.m_6050_(mouseX, mouseY, delta)).isPresent();
    }

    @Override public boolean m_5534_(char character, int modifiers) { return focused != null && focused.m_5534_(character, modifiers); }

    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Escape closes the screen here even when m_7043_ returns false, while Minecraft closes on
        // Escape only when it returns true and also moves focus on Tab and the arrow keys.
        if (key == ESCAPE) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }
}
