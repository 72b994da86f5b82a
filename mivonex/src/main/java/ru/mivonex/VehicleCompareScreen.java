/*
 * Shows two catalog entries side by side so their stats can be compared row by row, with a nation
 * filter, a text search and previous/next arrows above each panel. Each side keeps an index into
 * the full entry list, and every filter, search or arrow action resolves that index against the
 * side's filtered candidates, falling back to the first match. Both panels draw the union of both
 * entries' stat labels in the same order and share one scroll offset, so matching rows line up. A
 * modal nation picker is drawn over everything and takes all clicks and scrolls while open. Its
 * geometry is computed twice, once for drawing and once for hit-testing, so the two must stay in
 * step.
 */
package ru.mivonex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class VehicleCompareScreen extends Screen {
    private static final int PANEL = 0xE4141C27;
    private static final int PANEL_DARK = 0xF00D1219;
    private static final int TEXT = 0xFFE8EDF5;
    private static final int MUTED = 0xFFAEB8C7;
    private static final int ACCENT = 0xFFFFB52E;
    /**
     * Row height for the stat list; visibleStatRows and drawVehiclePanel both divide by it, so
     * changing it changes the scroll range in both places together.
     */
    private static final int STAT_ROW_HEIGHT = 20;

    private final Screen parent;
    /**
     * Immutable copy of the catalog; leftIndex and rightIndex index into this full list, not into
     * the filtered candidates.
     */
    private final List<CatalogEntry> entries;
    private int leftIndex;
    private int rightIndex;
    /**
     * One scroll position shared by both panels, counted in whole stat rows, so the two columns
     * stay row-aligned while scrolling.
     */
    private int scrollOffset;

    /**
     * Nation keys per side; "all" is the no-filter key and also the first option in the nation
     * dialog.
     */
    private String leftNation = "all";
    private String rightNation = "all";
    private EditBox leftSearch;
    private EditBox rightSearch;
    private Button leftNationButton;
    private Button rightNationButton;

    /**
     * While true, the nation dialog is drawn on top, and every mouse click and scroll goes to it
     * instead of the panels.
     */
    private boolean nationDialogOpen;
    private boolean nationDialogForLeft;
    private int nationDialogScroll;

    VehicleCompareScreen(Screen parent, List<CatalogEntry> entries, CatalogEntry first, CatalogEntry second) {
        super(Component.m_237115_("gui.mivonex.compare.title"));
        this.parent = parent;
        this.entries = List.copyOf(entries);
        this.leftIndex = indexOf(first);
        this.rightIndex = indexOf(second);
        // Keeps the two sides from starting on the same vehicle. With 5 entries and both at index
        // 4, the right side becomes (4 + 1) % 5 = 0. With a single entry both sides stay at 0.
        if (rightIndex == leftIndex && entries.size() > 1)
            rightIndex = (leftIndex + 1) % entries.size();
    }

    /**
     * An entry not in the list gives -1 from indexOf, which is clamped to 0, so a null or foreign
     * entry opens on the first catalog item.
     */
    private int indexOf(CatalogEntry entry) {
        return Math.max(0, entries.indexOf(entry));
    }

    @Override
    protected void m_7856_() {
        // Splits the width into two equal panels with an 8 px gap. At width 400: right = 388,
        // panelW = (388 - 12 - 8) / 2 = 184, the right panel starts at 204, and each search box is
        // 184 - 66 = 118 wide.
        int pad = 12;
        int listLeft = pad;
        int right = f_96543_ - pad;
        int gap = 8;
        int panelW = Math.max(1, (right - listLeft - gap) / 2);
        int rightPanelLeft = listLeft + panelW + gap;
        int controlW = Math.max(1, panelW - 66);

        m_142416_(CatalogButton.create(Component.m_237115_("gui.mivonex.back"),
                f_96543_ - 108, 12, 92, 20, button -> m_7379_()));

        int filterY = 39;
        leftNationButton = CatalogButton.create(Component.m_237115_("gui.mivonex.compare.nation_button"),
                listLeft, filterY, panelW, 20, button -> openNationDialog(true));
        rightNationButton = CatalogButton.create(Component.m_237115_("gui.mivonex.compare.nation_button"),
                rightPanelLeft, filterY, panelW, 20, button -> openNationDialog(false));
        m_142416_(leftNationButton);
        m_142416_(rightNationButton);
        // Called once the buttons exist, because updateNationButtonLabels skips any button that is
        // still null.
        updateNationButtonLabels();

        int searchY = 65;
        leftSearch = createSearch(listLeft + 32, searchY, controlW);
        rightSearch = createSearch(rightPanelLeft + 32, searchY, controlW);
        m_142416_(leftSearch);
        m_142416_(rightSearch);

        // The search box sits 32 px right of the panel edge. The back arrow takes x..x+26 and the
        // forward arrow starts at x + 28 + controlW, so at width 400 the left pair sits at 12 and
        // 158.
        m_142416_(CatalogButton.create(Component.m_237113_("‹"), listLeft, searchY, 26, 20, button -> cycleSelection(true, -1)));
        m_142416_(CatalogButton.create(Component.m_237113_("›"), listLeft + 28 + controlW, searchY, 26, 20, button -> cycleSelection(true, 1)));
        m_142416_(CatalogButton.create(Component.m_237113_("‹"), rightPanelLeft, searchY, 26, 20, button -> cycleSelection(false, -1)));
        m_142416_(CatalogButton.create(Component.m_237113_("›"), rightPanelLeft + 28 + controlW, searchY, 26, 20, button -> cycleSelection(false, 1)));

        // Typing in a search box jumps that side to its first match and resets the shared scroll.
        leftSearch.m_94151_(value -> selectFirstMatch(true));
        rightSearch.m_94151_(value -> selectFirstMatch(false));
    }

    private EditBox createSearch(int x, int y, int width) {
        EditBox box = new EditBox(f_96547_, x, y, width, 20, Component.m_237115_("gui.mivonex.compare.search"));
        box.m_257771_(Component.m_237115_("gui.mivonex.compare.search"));
        // Search input is capped at 80 characters.
        box.m_94199_(80);
        box.m_94182_(false);
        box.m_94202_(TEXT);
        return box;
    }

    /**
     * Opening always starts the option list at the top. m_7522_(null) is paired with
     * restoreSearchFocus, which later passes the same side's search box to that call.
     */
    private void openNationDialog(boolean left) {
        nationDialogForLeft = left;
        nationDialogOpen = true;
        nationDialogScroll = 0;
        m_7522_(null);
    }

    private void updateNationButtonLabels() {
        if (leftNationButton != null)
            leftNationButton.m_93666_(Component.m_237110_("gui.mivonex.compare.nation_selected", selectedNation(true)));
        if (rightNationButton != null)
            rightNationButton.m_93666_(Component.m_237110_("gui.mivonex.compare.nation_selected", selectedNation(false)));
    }

    /**
     * Builds the dialog options. "all" is inserted first, then one option per distinct nation key,
     * in catalog order. putIfAbsent keeps the nationName of the first entry with each key as the
     * fallback label. Only the sublist after index 0 is sorted case-insensitively by label, so
     * "all" stays pinned at the top.
     */
    private List<NationOption> nationOptions() {
        Map<String, String> found = new LinkedHashMap<>();
        found.put("all", Component.m_237115_("gui.mivonex.all").getString());
        for (CatalogEntry entry : entries)
            found.putIfAbsent(entry.nationKey(), entry.nationName());
        List<NationOption> options = new ArrayList<>();
        found.forEach((key, fallback) -> options.add(new NationOption(key, nationLabel(key, fallback))));
        options.subList(1, options.size()).sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.label(), b.label()));
        return List.copyOf(options);
    }

    /**
     * Known keys map to translation keys. Any other key yields an empty string, which falls back
     * to the catalog's own nation name, so a new nation shows its raw name until a case is added
     * here.
     */
    private String nationLabel(String key, String fallback) {
        String translation = switch (key) {
            case "all" -> "gui.mivonex.all";
            case "rus" -> "gui.mivonex.nation.rus";
            case "us" -> "gui.mivonex.nation.us";
            case "ua" -> "gui.mivonex.nation.ua";
            case "de" -> "gui.mivonex.nation.de";
            case "uk" -> "gui.mivonex.nation.uk";
            case "it" -> "gui.mivonex.nation.it";
            case "se" -> "gui.mivonex.nation.se";
            case "au" -> "gui.mivonex.nation.au";
            case "cn" -> "gui.mivonex.nation.cn";
            case "jp" -> "gui.mivonex.nation.jp";
            case "eu" -> "gui.mivonex.nation.eu";
            case "combined" -> "gui.mivonex.nation.combined";
            case "unknown" -> "gui.mivonex.not_available";
            default -> "";
        };
        return translation.isEmpty() ? fallback : Component.m_237115_(translation).getString();
    }

    /**
     * Rebuilds the option list on each call. A key with no matching option, such as a nation no
     * entry carries, shows the "all" label.
     */
    private String selectedNation(boolean left) {
        String key = left ? leftNation : rightNation;
        return nationOptions().stream()
                .filter(option -> option.key().equals(key))
                .map(NationOption::label)
                .findFirst()
                .orElse(Component.m_237115_("gui.mivonex.all").getString());
    }

    /**
     * A null search box, before initialisation, counts as an empty query. The query is trimmed and
     * lowercased in the root locale, then matched as a substring of either the display name or the
     * id. An empty query with nation "all" returns every entry.
     */
    private List<CatalogEntry> candidates(boolean left) {
        String nation = left ? leftNation : rightNation;
        String query = (left ? leftSearch : rightSearch) == null ? "" :
                (left ? leftSearch : rightSearch).m_94155_().trim().toLowerCase(Locale.ROOT);
        return entries.stream()
                .filter(entry -> nation.equals("all") || nation.equals(entry.nationKey()))
                .filter(entry -> query.isEmpty()
                        || entry.name().getString().toLowerCase(Locale.ROOT).contains(query)
                        || entry.id().toString().toLowerCase(Locale.ROOT).contains(query))
                .toList();
    }

    /**
     * Returns the side's stored entry if it survives the current filters. Otherwise it snaps the
     * stored index to the first match and returns that. It runs on every frame and scroll, so the
     * stored index can change without user input. It returns null only when nothing matches.
     */
    private CatalogEntry selectedEntry(boolean left) {
        List<CatalogEntry> matches = candidates(left);
        if (matches.isEmpty()) return null;
        int selected = left ? leftIndex : rightIndex;
        for (CatalogEntry match : matches) {
            if (entries.indexOf(match) == selected) return match;
        }
        CatalogEntry first = matches.get(0);
        if (left) leftIndex = entries.indexOf(first);
        else rightIndex = entries.indexOf(first);
        return first;
    }

    private void selectFirstMatch(boolean left) {
        List<CatalogEntry> matches = candidates(left);
        if (!matches.isEmpty()) {
            // Stores the match's position in the full list, not its position among the candidates.
            int next = entries.indexOf(matches.get(0));
            if (left) leftIndex = next;
            else rightIndex = next;
        }
        scrollOffset = 0;
    }

    /**
     * Moves through the filtered matches with wrap-around. With 3 matches and the current entry at
     * position 0, a back step gives floorMod(-1, 3) = 2. If the current index is not among the
     * matches, position stays 0, so forward lands on the second match.
     */
    private void cycleSelection(boolean left, int direction) {
        List<CatalogEntry> matches = candidates(left);
        if (matches.isEmpty()) return;
        int currentIndex = left ? leftIndex : rightIndex;
        int position = 0;
        for (int index = 0; index < matches.size(); index++) {
            if (entries.indexOf(matches.get(index)) == currentIndex) {
                position = index;
                break;
            }
        }
        int nextIndex = entries.indexOf(matches.get(Math.floorMod(position + direction, matches.size())));
        if (left) leftIndex = nextIndex;
        else rightIndex = nextIndex;
        scrollOffset = 0;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // Dims the whole screen under the panels.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x8A080C12);
        graphics.m_280653_(f_96547_, m_96636_(), f_96543_ / 2, 15, TEXT);

        int pad = 12;
        int leftPanelLeft = pad;
        int right = f_96543_ - pad;
        int gap = 8;
        int panelW = Math.max(1, (right - leftPanelLeft - gap) / 2);
        int rightPanelLeft = leftPanelLeft + panelW + gap;
        int top = 94;
        int bottom = f_96544_ - 20;
        // Resolving both selections here can rewrite leftIndex or rightIndex when filters exclude
        // the stored entry.
        CatalogEntry first = selectedEntry(true);
        CatalogEntry second = selectedEntry(false);
        List<String> labels = comparisonLabels(first, second);
        // Clamps the shared scroll to the row count. At height 300, visibleStatRows(94, 280) =
        // (270 - 141) / 20 = 6 rows, so 10 labels allow offsets 0..4.
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, labels.size() - visibleStatRows(top, bottom))));
        drawVehiclePanel(graphics, first, labels, leftPanelLeft, top, leftPanelLeft + panelW, bottom, leftNation, selectedNation(true));
        drawVehiclePanel(graphics, second, labels, rightPanelLeft, top, right, bottom, rightNation, selectedNation(false));

        // When either side has no match, a notice is drawn centred between the panels, over the
        // empty panels.
        if (first == null || second == null) {
            graphics.m_280653_(f_96547_, Component.m_237115_("gui.mivonex.compare.no_match"), f_96543_ / 2, top + 54, MUTED);
        }

        // Widgets draw after the panels, and the dialog after the widgets, so the dialog covers
        // the buttons and search boxes.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (nationDialogOpen) renderNationDialog(graphics, mouseX, mouseY);
    }

    /**
     * Merges the label sets. The first entry's labels keep their order, then labels found only in
     * the second are appended. A null entry contributes nothing.
     */
    private List<String> comparisonLabels(CatalogEntry first, CatalogEntry second) {
        Map<String, String> stats = comparisonStats(first);
        for (String label : comparisonStats(second).keySet()) stats.putIfAbsent(label, "");
        return List.copyOf(stats.keySet());
    }

    /**
     * Turns the entry's detail lines into label/value pairs in their listed order. A line starting
     * with the translated weapon header plus ": " switches the current weapon, and later stats are
     * prefixed with it. If the header is "Weapon", then ["Mass: 10 t", "Weapon: Gun", "Damage:
     * 50"] gives {"Mass"="10 t", "Weapon:"="Gun", "Gun — Damage"="50"}.
     */
    private Map<String, String> comparisonStats(CatalogEntry entry) {
        Map<String, String> result = new LinkedHashMap<>();
        if (entry == null) return result;
        String weaponHeader = Component.m_237115_("gui.mivonex.weapon_header").getString() + ": ";
        String currentWeapon = "";
        for (String detail : entry.details()) {
            if (detail.startsWith(weaponHeader)) {
                currentWeapon = detail.substring(weaponHeader.length()).trim();
                // The key is the trimmed header with its colon kept, and putIfAbsent means only
                // the first weapon name is stored under it.
                result.putIfAbsent(weaponHeader.trim(), currentWeapon);
                continue;
            }
            addStat(result, detail, currentWeapon);
        }
        return result;
    }

    /**
     * Splits at the first colon, so "Time: 1:30" gives label "Time" and value "1:30". Lines with
     * no colon, a leading colon, or an empty side after trimming are dropped. On a duplicate label
     * the first value wins.
     */
    private void addStat(Map<String, String> stats, String detail, String currentWeapon) {
        int separator = detail.indexOf(':');
        if (separator <= 0) return;
        String label = detail.substring(0, separator).trim();
        String value = detail.substring(separator + 1).trim();
        if (label.isEmpty() || value.isEmpty()) return;
        if (!currentWeapon.isEmpty()) label = currentWeapon + " — " + label;
        stats.putIfAbsent(label, value);
    }

    private void drawVehiclePanel(GuiGraphics graphics, CatalogEntry entry, List<String> labels,
                                  int left, int top, int right, int bottom, String nationKey, String selectedNationName) {
        graphics.m_280509_(left, top, right, bottom, PANEL);
        graphics.m_280509_(left, top, right, top + 2, ACCENT);
        // The name is clipped to the panel width minus 16 px.
        String name = entry == null ? Component.m_237115_("gui.mivonex.compare.no_match").getString() :
                f_96547_.m_92834_(entry.name().getString(), Math.max(1, right - left - 16));
        graphics.m_280653_(f_96547_, Component.m_237113_(name), (left + right) / 2, top + 8, ACCENT);
        // With no entry, the subtitle falls back to the side's filter key and its label.
        graphics.m_280653_(f_96547_, Component.m_237113_(nationLabel(entry == null ? nationKey : entry.nationKey(),
                        entry == null ? selectedNationName : entry.nationName())), (left + right) / 2, top + 22, MUTED);
        graphics.m_280509_(left + 10, top + 38, right - 10, top + 40, PANEL_DARK);

        Map<String, String> stats = comparisonStats(entry);
        int rowHeight = STAT_ROW_HEIGHT;
        int contentTop = top + 47;
        int contentBottom = bottom - 10;
        // Same arithmetic as visibleStatRows, which render uses for its earlier clamp. The clamp
        // repeated here keeps the offset valid when this method runs with a different label count.
        int visibleRows = Math.max(1, (contentBottom - contentTop) / rowHeight);
        int maxScroll = Math.max(0, labels.size() - visibleRows);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        // Scissors the rows to the content area; the rows drawn after it are clipped until the
        // matching release call below.
        graphics.m_280588_(left + 7, contentTop, right - 7, contentBottom);

        // Starts above the content area by the scrolled rows, so offset 2 puts the first label 40
        // px above contentTop.
        int y = contentTop - scrollOffset * rowHeight;
        int textWidth = Math.max(1, right - left - 40);
        for (String label : labels) {
            // A label the merged list has but this entry lacks shows the translated not-available
            // text. Only a value equal to that text is muted.
            String value = stats.getOrDefault(label, Component.m_237115_("gui.mivonex.not_available").getString());
            int color = value.equals(Component.m_237115_("gui.mivonex.not_available").getString()) ? MUTED : TEXT;
            // Stripes by absolute screen row, so the stripe pattern stays fixed on screen while
            // labels move through it.
            int rowBackground = ((y / rowHeight) & 1) == 0 ? 0x24FFFFFF : 0;
            // Skips rows wholly outside the content area. The scissor handles rows that are only
            // partly visible.
            if (y + rowHeight > contentTop && y < contentBottom) {
                graphics.m_280509_(left + 8, y - 1, right - 8, y + rowHeight - 1, rowBackground);
                drawStatIcon(graphics, left + 12, y + 4, label);
                String clippedLabel = f_96547_.m_92834_(label, textWidth);
                graphics.m_280614_(f_96547_, Component.m_237113_(clippedLabel), left + 23, y + 1, MUTED, false);
                String clippedValue = f_96547_.m_92834_(value, textWidth);
                graphics.m_280614_(f_96547_, Component.m_237113_(clippedValue), left + 23, y + 10, color, false);
            }
            y += rowHeight;
        }
        graphics.m_280618_();

        // The scrollbar sits in the 6 px margin inside the panel's right edge.
        drawStatsScrollbar(graphics, right - 6, contentTop, contentBottom, labels.size(), visibleRows);
    }

    /**
     * Must match the contentTop and contentBottom offsets in drawVehiclePanel (47 from the top, 10
     * from the bottom), or render and mouse-scroll clamp to a different range than the panels
     * draw.
     */
    private int visibleStatRows(int top, int bottom) {
        int contentHeight = Math.max(1, bottom - 10 - (top + 47));
        return Math.max(1, contentHeight / STAT_ROW_HEIGHT);
    }

    private void drawStatsScrollbar(GuiGraphics graphics, int x, int top, int bottom, int totalRows, int visibleRows) {
        // With no scrolling possible, no bar is drawn, which also keeps maxScroll below from being
        // zero.
        if (totalRows <= visibleRows) return;
        int trackHeight = bottom - top;
        // The thumb is proportional but at least 18 px. Track 129, 6 visible of 10 gives 77. At
        // offset 2 of max 4, thumbTop = top + (129 - 77) * 2 / 4 = top + 26.
        int thumbHeight = Math.max(18, trackHeight * visibleRows / totalRows);
        int maxScroll = totalRows - visibleRows;
        int thumbTop = top + (trackHeight - thumbHeight) * scrollOffset / maxScroll;
        graphics.m_280509_(x, top, x + 2, bottom, PANEL_DARK);
        graphics.m_280509_(x, thumbTop, x + 2, thumbTop + thumbHeight, ACCENT);
    }

    /**
     * Picks a 9x9 badge for a stat label by lowercase substring, matching Russian or English
     * keywords. The background is chosen by the first matching group in the order health/damage,
     * mass, speed, magazine, reload. The glyph checks run in a different order, and damage has no
     * glyph of its own, so a damage label gets the red background with the generic frame glyph.
     */
    private void drawStatIcon(GuiGraphics graphics, int x, int y, String label) {
        String normalized = label.toLowerCase(Locale.ROOT);
        int color;
        int glyphColor;
        if (normalized.contains("прочност") || normalized.contains("health")
                || normalized.contains("урон") || normalized.contains("damage")) {
            color = 0xFF662F36;
            glyphColor = 0xFFFF7777;
        } else if (normalized.contains("масса") || normalized.contains("mass") || normalized.contains("вес")) {
            color = 0xFF66522D;
            glyphColor = 0xFFFFD36A;
        } else if (normalized.contains("скорость") || normalized.contains("speed")) {
            color = 0xFF2F5C48;
            glyphColor = 0xFF83E3AC;
        } else if (normalized.contains("боекомплект") || normalized.contains("magazine")) {
            color = 0xFF66502D;
            glyphColor = 0xFFFFD36A;
        } else if (normalized.contains("перезаряд") || normalized.contains("reload")) {
            color = 0xFF2E5366;
            glyphColor = 0xFF83D8F0;
        } else {
            color = 0xFF394C65;
            glyphColor = 0xFFB8D6FF;
        }
        graphics.m_280509_(x, y, x + 9, y + 9, color);

        // Arrow glyph: a shaft plus stepped rectangles forming the head.
        if (normalized.contains("скорость") || normalized.contains("speed")) {
            graphics.m_280509_(x + 1, y + 4, x + 6, y + 6, glyphColor);
            graphics.m_280509_(x + 4, y + 2, x + 7, y + 4, glyphColor);
            graphics.m_280509_(x + 4, y + 6, x + 7, y + 8, glyphColor);
            graphics.m_280509_(x + 6, y + 3, x + 8, y + 7, glyphColor);
            return;
        }

        if (normalized.contains("масса") || normalized.contains("mass") || normalized.contains("вес")) {
            // Весы: стойка, коромысло и две чаши.
            graphics.m_280509_(x + 4, y + 1, x + 5, y + 7, glyphColor);
            graphics.m_280509_(x + 1, y + 2, x + 8, y + 3, glyphColor);
            graphics.m_280509_(x + 2, y + 4, x + 3, y + 6, glyphColor);
            graphics.m_280509_(x + 6, y + 4, x + 7, y + 6, glyphColor);
            graphics.m_280509_(x + 1, y + 6, x + 4, y + 7, glyphColor);
            graphics.m_280509_(x + 5, y + 6, x + 8, y + 7, glyphColor);
            return;
        }

        // Two vertical bars.
        if (normalized.contains("боекомплект") || normalized.contains("magazine")) {
            graphics.m_280509_(x + 2, y + 1, x + 4, y + 8, glyphColor);
            graphics.m_280509_(x + 5, y + 1, x + 7, y + 8, glyphColor);
            return;
        }

        // Ring outline with a hand. The last rectangle repaints part of the hand in the background
        // colour to cut a notch.
        if (normalized.contains("перезаряд") || normalized.contains("reload")) {
            graphics.m_280509_(x + 3, y + 1, x + 6, y + 2, glyphColor);
            graphics.m_280509_(x + 1, y + 3, x + 2, y + 6, glyphColor);
            graphics.m_280509_(x + 7, y + 3, x + 8, y + 6, glyphColor);
            graphics.m_280509_(x + 3, y + 7, x + 6, y + 8, glyphColor);
            graphics.m_280509_(x + 4, y + 3, x + 5, y + 6, glyphColor);
            graphics.m_280509_(x + 4, y + 5, x + 7, y + 6, color);
            return;
        }

        // Stacked rectangles narrowing downward into a heart shape.
        if (normalized.contains("прочност") || normalized.contains("health")) {
            graphics.m_280509_(x + 2, y + 1, x + 4, y + 3, glyphColor);
            graphics.m_280509_(x + 5, y + 1, x + 7, y + 3, glyphColor);
            graphics.m_280509_(x + 1, y + 3, x + 8, y + 5, glyphColor);
            graphics.m_280509_(x + 2, y + 5, x + 7, y + 6, glyphColor);
            graphics.m_280509_(x + 3, y + 6, x + 6, y + 7, glyphColor);
            graphics.m_280509_(x + 4, y + 7, x + 5, y + 8, glyphColor);
            return;
        }

        // Fallback glyph: a square frame with a short centre bar.
        graphics.m_280509_(x + 1, y + 1, x + 2, y + 8, glyphColor);
        graphics.m_280509_(x + 7, y + 1, x + 8, y + 8, glyphColor);
        graphics.m_280509_(x + 1, y + 1, x + 8, y + 2, glyphColor);
        graphics.m_280509_(x + 1, y + 7, x + 8, y + 8, glyphColor);
        graphics.m_280509_(x + 4, y + 3, x + 5, y + 6, glyphColor);
    }

    /**
     * Draws the nation dialog over the screen. It shows at most 8 rows and is at most 280 px wide.
     * It is anchored 16 px from the left or right edge depending on which side opened it, and
     * vertically centred but never above y = 48. m_6375_ repeats these numbers for hit-testing, so
     * a change here must be mirrored there.
     */
    private void renderNationDialog(GuiGraphics graphics, int mouseX, int mouseY) {
        List<NationOption> options = nationOptions();
        int rowHeight = 22;
        int visibleRows = Math.min(8, options.size());
        int dialogWidth = Math.min(280, f_96543_ - 32);
        // At width 400, dialogWidth = 280, so the left dialog spans 16..296 and the right one
        // 104..384.
        int left = nationDialogForLeft ? 16 : f_96543_ - 16 - dialogWidth;
        int top = Math.max(48, (f_96544_ - (42 + visibleRows * rowHeight)) / 2);
        int right = left + dialogWidth;
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x9A000000);
        graphics.m_280509_(left, top, right, top + 42 + visibleRows * rowHeight, PANEL);
        graphics.m_280509_(left, top, right, top + 2, ACCENT);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.mivonex.dialog.nations"), left + 10, top + 10, TEXT, false);
        // The close box is a 24x24 square inset 7 px from the right edge; m_6375_ tests the same
        // square.
        graphics.m_280509_(right - 31, top + 8, right - 7, top + 32, PANEL_DARK);
        graphics.m_280137_(f_96547_, "×", right - 19, top + 16, TEXT);
        graphics.m_280509_(left + 8, top + 34, right - 8, top + 36, ACCENT);
        graphics.m_280588_(left + 6, top + 40, right - 6, top + 40 + visibleRows * rowHeight);
        for (int row = 0; row < visibleRows; row++) {
            // nationDialogScroll is the index of the first visible option.
            int index = nationDialogScroll + row;
            if (index >= options.size()) break;
            NationOption option = options.get(index);
            int rowTop = top + 40 + row * rowHeight;
            String selected = nationDialogForLeft ? leftNation : rightNation;
            if (option.key().equals(selected)) {
                graphics.m_280509_(left + 8, rowTop, right - 8, rowTop + rowHeight - 1, 0xFF29435F);
                graphics.m_280509_(left + 8, rowTop, left + 11, rowTop + rowHeight - 1, ACCENT);
            }
            graphics.m_280614_(f_96547_, Component.m_237113_(option.label()), left + 17, rowTop + 6, TEXT, false);
            // Counts entries per key by a full scan of the catalog for every visible row on every
            // frame.
            int count = option.key().equals("all") ? entries.size() :
                    (int) entries.stream().filter(entry -> entry.nationKey().equals(option.key())).count();
            // Счётчик показывается только у конкретной нации.
            if (!option.key().equals("all")) {
                String countText = Integer.toString(count);
                graphics.m_280614_(f_96547_, Component.m_237113_(countText), right - 13 - f_96547_.m_92895_(countText),
                        rowTop + 6, MUTED, false);
            }
        }
        graphics.m_280618_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (nationDialogOpen) {
            if (button != 0) return true;
            List<NationOption> options = nationOptions();
            int rowHeight = 22;
            int visibleRows = Math.min(8, options.size());
            int dialogWidth = Math.min(280, f_96543_ - 32);
            int left = nationDialogForLeft ? 16 : f_96543_ - 16 - dialogWidth;
            int top = Math.max(48, (f_96544_ - (42 + visibleRows * rowHeight)) / 2);
            int right = left + dialogWidth;
            if (mouseX >= right - 31 && mouseX < right - 7 && mouseY >= top + 8 && mouseY < top + 32) {
                nationDialogOpen = false;
                restoreSearchFocus();
                return true;
            }
            int rowsTop = top + 40;
            if (mouseX >= left + 6 && mouseX <= right - 6 && mouseY >= rowsTop && mouseY < rowsTop + visibleRows * rowHeight) {
                // Maps the click to an option. With rowsTop = 100 and scroll 2, a click at y = 150
                // gives 2 + 50 / 22 = 4.
                int index = nationDialogScroll + (int) ((mouseY - rowsTop) / rowHeight);
                if (index < options.size()) {
                    String key = options.get(index).key();
                    if (nationDialogForLeft) {
                        leftNation = key;
                        // The index is reset to 0 before selectFirstMatch. If the new filter
                        // matches nothing, the side stays on entry 0, and selectedEntry later
                        // reports no match.
                        leftIndex = 0;
                    } else {
                        rightNation = key;
                        rightIndex = 0;
                    }
                    selectFirstMatch(nationDialogForLeft);
                    updateNationButtonLabels();
                }
                nationDialogOpen = false;
                restoreSearchFocus();
                return true;
            }
            nationDialogOpen = false;
            restoreSearchFocus();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private void restoreSearchFocus() {
        m_7522_(nationDialogForLeft ? leftSearch : rightSearch);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (nationDialogOpen) {
            int maxScroll = Math.max(0, nationOptions().size() - Math.min(8, nationOptions().size()));
            nationDialogScroll = Math.max(0, Math.min(maxScroll, nationDialogScroll - (int) Math.signum(delta) * 3));
            return true;
        }
        // Resolving the selections here can update the stored indices, as in render.
        CatalogEntry first = selectedEntry(true);
        CatalogEntry second = selectedEntry(false);
        int rowCount = comparisonLabels(first, second).size();
        int top = 94;
        int bottom = f_96544_ - 20;
        int visibleRows = visibleStatRows(top, bottom);
        scrollOffset = Math.max(0, Math.min(Math.max(0, rowCount - visibleRows), scrollOffset - (int) Math.signum(delta) * 3));
        return true;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    /**
     * A dialog option: the nation key used for filtering and the label shown for it.
     */
    private record NationOption(String key, String label) {}
}
