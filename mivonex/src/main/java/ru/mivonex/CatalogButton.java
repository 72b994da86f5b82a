/*
 * A Button that paints itself as flat colored rectangles and centered text. create uses the
 * standard builder with this class's constructor.
 */
package ru.mivonex;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class CatalogButton extends Button {
    private CatalogButton(Builder builder) {
        super(builder);
    }

    public static Button create(Component message, int x, int y, int width, int height, Button.OnPress onPress) {
        return Button.m_253074_(message, onPress).m_252987_(x, y, width, height).build(CatalogButton::new);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Picks one of three colors: one when f_93623_ is false, another when m_274382_() is true,
        // and a third otherwise.
        int background = !f_93623_ ? -15263464 : m_274382_() ? -13618128 : -14671072;
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        // Draws a one-pixel outline along all four edges, with f_93618_ and f_93619_ as the
        // horizontal and vertical extents.
        if (f_93623_ && m_93696_() && Minecraft.m_91087_().m_264529_().m_264505_()) {
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, -9209489);
            graphics.m_280509_(m_252754_(), m_252907_() + f_93619_ - 1, m_252754_() + f_93618_, m_252907_() + f_93619_, -9209489);
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + 1, m_252907_() + f_93619_, -9209489);
            graphics.m_280509_(m_252754_() + f_93618_ - 1, m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, -9209489);
        }
        // Text uses one color when f_93623_ is true and a dimmer one otherwise.
        int textColor = f_93623_ ? -1511947 : -8946825;
        // Centers the text horizontally at x + f_93618_/2 and offsets it down by (f_93619_ − 8)/2.
        // Example: a height of 20 gives 6.
        graphics.m_280653_(
                Minecraft.m_91087_().f_91062_,
                m_6035_(),
                m_252754_() + f_93618_ / 2,
                m_252907_() + (f_93619_ - 8) / 2,
                textColor
        );
    }
}
