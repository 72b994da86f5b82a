/*
 * Builds fixed 28x20 catalog buttons that show their label only as a tooltip and paint their face
 * by hand as one of five small pictograms. create is the only way to get one: it configures the
 * stock builder and passes this subclass to the builder's constructor hook, carrying the chosen
 * icon along. The render override fills a dark background and adds top and bottom accent bars when
 * m_93696_ holds. It then draws the icon, centred on the button, from solid rectangles in an
 * accent colour that follows the button's state.
 */
package ru.mivonex;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

final class CatalogIconButton extends Button {
	enum Icon { SHIELD, RELOAD, MODEL, ZONES, ARMOR }

	private final Icon icon;

	private CatalogIconButton(final Builder builder, final Icon icon) {
		super(builder);
		this.icon = icon;
	}

	static Button create(final Icon icon, final Component label, final int x, final int y, final OnPress action) {
		return Button.m_253074_(label, action)
			.m_252987_(x, y, 28, 20)
			.m_257505_(Tooltip.m_257550_(label))
			.build(builder -> new CatalogIconButton(builder, icon));
	}

	@Override
	protected void m_87963_(final GuiGraphics g, final int mouseX, final int mouseY, final float partialTick) {
		// The accent is grey when f_93623_ is false, amber when hovered and near-white otherwise;
		// the disabled colour wins over hover.
		final int x = m_252754_(), y = m_252907_(), accent = !f_93623_ ? 0xFF777B77 : m_198029_() ? 0xFFFFB52E : 0xFFE8EDF5;
		g.m_280509_(x, y, x + f_93618_, y + f_93619_, m_198029_() ? 0xFF303430 : 0xFF202320);
		if (m_93696_()) {
			g.m_280509_(x, y, x + f_93618_, y + 1, accent);
			g.m_280509_(x, y + f_93619_ - 1, x + f_93618_, y + f_93619_, accent);
		}
		final int cx = x + f_93618_ / 2, cy = y + f_93619_ / 2;
		if (icon == Icon.SHIELD || icon == Icon.ARMOR) {
			g.m_280509_(cx - 6, cy - 6, cx + 6, cy - 4, accent);
			for (int i = 0; i < 10; i++) {
				// Shield sides: for rows 0 to 4 each side stays 6 pixels out from the centre, then
				// it narrows by one pixel per row, so row 7 gives width 3 and the two sides close
				// in near cy+5.
				final int width = i < 5 ? 6 : 10 - i;
				g.m_280509_(cx - width, cy - 4 + i, cx - width + 2, cy - 3 + i, accent);
				g.m_280509_(cx + width - 2, cy - 4 + i, cx + width, cy - 3 + i, accent);
			}
			// ARMOR reuses the shield outline and adds a fixed amber bar down the middle that does
			// not follow the accent state.
			if (icon == Icon.ARMOR) g.m_280509_(cx - 1, cy - 3, cx + 1, cy + 3, 0xFFFFB52E);
		} else if (icon == Icon.RELOAD) {
			g.m_280509_(cx - 5, cy - 5, cx + 5, cy - 3, accent);
			g.m_280509_(cx + 3, cy - 4, cx + 5, cy + 5, accent);
			g.m_280509_(cx - 5, cy + 3, cx + 4, cy + 5, accent);
			g.m_280509_(cx - 5, cy - 1, cx - 3, cy + 4, accent);
			g.m_280509_(cx - 7, cy - 3, cx - 1, cy - 1, accent);
		} else if (icon == Icon.ZONES) {
			g.m_280509_(cx - 6, cy - 5, cx, cy, 0xFFD75A64);
			g.m_280509_(cx + 1, cy - 5, cx + 7, cy, 0xFFFFB52E);
			g.m_280509_(cx - 6, cy + 1, cx, cy + 6, 0xFF57C86C);
			g.m_280509_(cx + 1, cy + 1, cx + 7, cy + 6, 0xFF548AD9);
		} else {
			g.m_280509_(cx - 6, cy - 2, cx + 6, cy + 4, accent);
			g.m_280509_(cx - 3, cy - 5, cx + 3, cy - 1, accent);
			g.m_280509_(cx, cy - 5, cx + 8, cy - 3, accent);
			g.m_280509_(cx - 7, cy + 5, cx + 7, cy + 7, accent);
		}
	}
}
