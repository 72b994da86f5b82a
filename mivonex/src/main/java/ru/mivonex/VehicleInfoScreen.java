/*
 * Shows one catalog entry in a centered, scrollable panel and returns to the screen that opened
 * it. The text lines are built once in the constructor. Each draw wraps them to the current panel
 * width, clamps the scroll offset and paints only the rows that fit. The wheel handler only nudges
 * the offset and leaves the upper bound to the next draw. Panel geometry is recomputed from the
 * screen size in every method, so all of them agree after a resize.
 */
package ru.mivonex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class VehicleInfoScreen extends Screen {
	private final Screen parent;
	private final CatalogEntry entry;
	private final List<String> lines;
	/**
	 * Index of the first wrapped row drawn; the wheel handler may push it past the end, and the
	 * next draw pulls it back into range.
	 */
	private int scrollOffset;

	public VehicleInfoScreen(Screen parent, CatalogEntry entry) {
		super(Component.m_237115_("gui.mivonex.info.title"));
		this.parent = parent;
		this.entry = entry;
		this.lines = buildLines(entry);
	}

	@Override
	protected void m_7856_() {
		int panelWidth = panelWidth();
		int panelHeight = panelHeight();
		// With a screen 300 wide the panel is min(360, 268) = 268 wide and starts at (300 - 268) /
		// 2 = 16; the close button sits 104 in from the panel's right edge and 28 up from its
		// bottom.
		int panelX = (this.f_96543_ - panelWidth) / 2;
		int panelY = (this.f_96544_ - panelHeight) / 2;

		this.m_142416_(
				Button.m_253074_(Component.m_237115_("gui.mivonex.close"), button -> this.m_7379_())
						.m_252987_(panelX + panelWidth - 104, panelY + panelHeight - 28, 90, 20)
						.m_253136_()
		);
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(graphics);

		int panelWidth = panelWidth();
		int panelHeight = panelHeight();
		int panelX = (this.f_96543_ - panelWidth) / 2;
		int panelY = (this.f_96544_ - panelHeight) / 2;
		int textX = panelX + 12;
		int contentTop = panelY + 42;
		int visibleRight = panelX + panelWidth - 12;
		int visibleBottom = panelY + panelHeight - 40;

		graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xEE111820);
		graphics.m_280509_(panelX + 4, panelY + 4, panelX + panelWidth - 4, panelY + 32, 0xFF1E2937);
		graphics.m_280653_(this.f_96547_, this.entry.name(), panelX + panelWidth / 2, panelY + 12, 0xFFFFFF);

		List<FormattedCharSequence> rendered = new ArrayList<>();
		for (String line : this.lines) {
			// Lines are rewrapped every frame against the current width, so a resized window needs
			// no rebuilt list; the width passed is at least 1.
			rendered.addAll(this.f_96547_.m_92923_(Component.m_237113_(line), Math.max(1, visibleRight - textX)));
		}

		// Rows are 12 high, so a 300-high panel gives (260 - 42) / 12 = 18 visible rows.
		int visibleLines = Math.max(1, (visibleBottom - contentTop) / 12);
		// With 25 wrapped rows and 18 visible, the offset is held in 0..7; when fewer rows exist
		// than fit, it is forced to 0.
		this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, Math.max(0, rendered.size() - visibleLines)));
		// Clips drawing to the text area until the matching call after the loop, so a partly
		// visible last row is cut off.
		graphics.m_280588_(textX, contentTop, visibleRight, visibleBottom);
		int y = contentTop;
		for (int index = this.scrollOffset; index < rendered.size() && y < visibleBottom; index++, y += 12) {
			graphics.m_280648_(this.f_96547_, rendered.get(index), textX, y, 0xFFEAEAEA);
		}
		graphics.m_280618_();

		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		int panelX = (this.f_96543_ - panelWidth()) / 2;
		int panelY = (this.f_96544_ - panelHeight()) / 2;
		// Only wheel events over the text band are consumed; events elsewhere go to the default
		// handling.
		if (mouseX >= panelX && mouseX <= panelX + panelWidth()
				&& mouseY >= panelY + 36 && mouseY <= panelY + panelHeight() - 34) {
			// A positive delta scrolls up three rows and a negative one down three; only the lower
			// bound is applied here.
			this.scrollOffset = Math.max(0, this.scrollOffset - (int) Math.signum(delta) * 3);
			return true;
		}
		return super.m_6050_(mouseX, mouseY, delta);
	}

	@Override
	public void m_7379_() {
		Minecraft.m_91087_().m_91152_(this.parent);
	}

	public static void open(Screen parent, CatalogEntry entry) {
		Minecraft.m_91087_().m_91152_(new VehicleInfoScreen(parent, entry));
	}

	private int panelWidth() {
		return Math.min(360, Math.max(1, this.f_96543_ - 32));
	}

	private int panelHeight() {
		return Math.min(300, Math.max(1, this.f_96544_ - 32));
	}

	private static List<String> buildLines(CatalogEntry entry) {
		List<String> result = new ArrayList<>();
		result.add(Component.m_237110_("gui.mivonex.info.id", entry.id().toString()).getString());
		result.add(Component.m_237110_("gui.mivonex.info.mod", entry.id().m_135827_()).getString());
		result.add(Component.m_237115_("gui.mivonex.nation").getString() + ": " + entry.nationName());
		result.add(Component.m_237115_("gui.mivonex.class").getString() + ": "
				+ Component.m_237115_(entry.vehicleClassKey()).getString());

		String nationPrefix = Component.m_237115_("gui.mivonex.nation").getString() + ":";
		String classPrefix = Component.m_237115_("gui.mivonex.class").getString() + ":";
		for (String detail : entry.details()) {
			// Details starting with the localized nation or class label are skipped because those
			// two facts are already added above; null and blank entries are dropped as well.
			if (detail != null && !detail.isBlank() && !detail.startsWith(nationPrefix) && !detail.startsWith(classPrefix)) {
				result.add(detail);
			}
		}
		// Returns an unmodifiable copy, so the list the screen keeps cannot change after
		// construction.
		return List.copyOf(result);
	}
}
