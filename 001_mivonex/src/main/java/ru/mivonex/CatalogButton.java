package ru.mivonex;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Flat-coloured button used in place of the vanilla textured one; only the constructor path
 * through create builds it.
 */
public final class CatalogButton extends Button {
    private CatalogButton(Button.Builder builder) {
        super(builder);
    }

    public static Button create(Component message, int x, int y, int width, int height, Button.OnPress onPress) {
        return Button.m_253074_(message, onPress)
                .m_252987_(x, y, width, height)
                .build(CatalogButton::new);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Disabled state wins over hover, so an inactive button never lights up under the mouse.
        int background = !this.f_93623_ ? -15263464 :
                this.m_198029_() ? -13618128 : -14671072;
        graphics.m_280509_(this.m_252754_(), this.m_252907_(),
                this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, background);

        // A one-pixel outline is drawn on all four edges only while the button has focus.
        if (this.m_93696_()) {
            graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, -9209489);
            graphics.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1,
                    this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, -9209489);
            graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + this.f_93619_, -9209489);
            graphics.m_280509_(this.m_252754_() + this.f_93618_ - 1, this.m_252907_(),
                    this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, -9209489);
        }

        int textColor = this.f_93623_ ? -1511947 : -8946825;
        // Text is centred; subtracting 8, the font line height, before halving centres it
        // vertically, e.g. height 20 puts it 6 below the top.
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
                this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor);
    }
}
