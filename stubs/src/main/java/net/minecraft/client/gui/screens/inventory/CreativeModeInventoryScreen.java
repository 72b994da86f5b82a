// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen, not the game's code: a panel with the search box.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CreativeModeInventoryScreen extends Screen {
    private static final int WIDTH = 195, HEIGHT = 136;

    public CreativeModeInventoryScreen() { super(Component.m_237113_("Creative Inventory")); }

    private int left() { return (f_96543_ - WIDTH) / 2; }

    private int top() { return (f_96544_ - HEIGHT) / 2; }

    @Override protected void m_7856_() {
        EditBox search = new EditBox(f_96547_, left() + 82, top() + 6, 80, 9, Component.m_237113_("Search"));
        // The length limit stays at 32 here, while Minecraft's creative screen sets 50 and white
        // text and hides the box outside the search tab.
        search.m_94182_(false);
        m_142416_(search);
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(left(), top(), left() + WIDTH, top() + HEIGHT, 0xFFC6C6C6);
        graphics.m_280509_(left() + 80, top() + 4, left() + 164, top() + 17, 0xFF8B8B8B);
        graphics.m_280614_(f_96547_, f_96539_, left() + 8, top() + 6, 0xFF404040, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
