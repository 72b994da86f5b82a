/*
 * Shows a centered panel with a translated title, a divider, a colored bold credit line and a
 * close button, and closing returns to the screen that opened it. The close button is added in the
 * setup override. The render override paints the panel each frame and then lets the base class
 * draw the widgets on top.
 */
package ru.mivonex;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AuthorScreen extends Screen {
    private static final int PANEL = -468444121;
    private static final int PANEL_DARK = -267578855;
    private static final int TEXT = -1511947;
    private static final int AUTHOR_RED = -53200;

    private final Screen parent;

    public AuthorScreen(Screen parent) {
        super(Component.m_237115_("gui.mivonex.author.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Width 84 offset by 42 centers the button. Its top at height/2+19 keeps it inside the
        // panel, which spans height/2-48 to height/2+54.
        this.m_142416_(CatalogButton.create(
                Component.m_237115_("gui.mivonex.author.close"),
                this.f_96543_ / 2 - 42, this.f_96544_ / 2 + 19, 84, 20, button -> this.m_7379_()));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        int panelWidth = 240;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = this.f_96544_ / 2 - 48;
        int right = left + panelWidth;
        int bottom = top + 102;

        graphics.m_280509_(left, top, right, bottom, PANEL);
        // Two-pixel edges: top and left share one color, right and bottom another.
        graphics.m_280509_(left, top, right, top + 2, -19154);
        graphics.m_280509_(left, top, left + 2, bottom, -19154);
        graphics.m_280509_(right - 2, top, right, bottom, -16250096);
        graphics.m_280509_(left, bottom - 2, right, bottom, -16250096);

        graphics.m_280653_(this.f_96547_, this.m_96636_(), this.f_96543_ / 2, top + 12, TEXT);
        graphics.m_280509_(left + 12, top + 32, right - 12, top + 34, PANEL_DARK);
        graphics.m_280653_(this.f_96547_,
                Component.m_237115_("gui.mivonex.author.credit")
                        .m_130938_(style -> style.m_178520_(AUTHOR_RED).m_131136_(true)),
                this.f_96543_ / 2, top + 49, AUTHOR_RED);

        // Called last so the close button paints over the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }
}
