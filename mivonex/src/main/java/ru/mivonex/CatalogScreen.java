/*
 * Shows a browsable catalog of vehicle entries with a searchable, filterable list, a rotatable and
 * zoomable 3D model preview, and a scrolling panel of details. Entries come from a
 * CompletableFuture that the draw pass polls until it completes; after that, all filtering and
 * sorting rebuilds visibleEntries from entries. selectedIndex, scrollOffset and detailsOffset
 * index into visibleEntries and the detail lines, and the code clamps them again whenever the list
 * changes. The preview entity is created lazily and cached until the selection changes. A modal
 * dialog for nation or category filters takes over all clicks and scrolling while it is open.
 */
package ru.mivonex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.math.Axis;

import java.io.Reader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogScreen extends Screen {
    private static final Logger LOGGER = LoggerFactory.getLogger(CatalogScreen.class);
    /**
     * ROW_HEIGHT is the pixel pitch of one list row and is used both to draw rows and to map a
     * click back to a row; the remaining constants are ARGB colours.
     */
    private static final int ROW_HEIGHT = 24, ACCENT = 0xFFFFB52E, TEXT = 0xFFE8EDF5, MUTED = 0xFFAEB8C7, PANEL = 0xE4141C27, PANEL_LIGHT = 0xE61E2937, PANEL_DARK = 0xF00D1219;
    private static final float DEFAULT_PREVIEW_SCALE = 0.15F;
    /**
     * Length of the list of zeros written into the rocket entity's loaded-ammo data before its
     * preview is drawn.
     */
    private static final int SODAYO_ROCKET_SHELL_COUNT = 12;
    private final Screen parent;
    /**
     * armor switches the preview to zone rendering, and fitting together with a non-null
     * fittingItem adds a gun mount preview; fittingItem is only read by the preview. failedArmorId
     * remembers one entry whose zones could not be read, so the error is logged once.
     */
    private final CompletableFuture<List<CatalogEntry>> entryLoad; private final boolean armor, fitting; private final ResourceLocation selectedId; private ResourceLocation failedArmorId; CosmeticItem fittingItem;
    /**
     * entries holds everything loaded; visibleEntries is the filtered and sorted view that every
     * index and scroll value refers to. entryLoadHandled and entryLoadFailed pick the message
     * shown while the list is empty.
     */
    private List<CatalogEntry> entries = List.of(); private final List<CatalogEntry> visibleEntries = new ArrayList<>(); private List<String> vehicleClasses = List.of(); private boolean entryLoadHandled, entryLoadFailed;
    /**
     * nationFilter "all" and an empty classFilter each mean no filter. previewEntity is cleared
     * whenever the selection or the filter changes so that the next frame builds it again. The two
     * bounds collections remember hits and misses per entity type, so geometry files are read at
     * most once.
     */
    private EditBox searchBox; private int selectedIndex, scrollOffset, detailsOffset; private float previewScale = DEFAULT_PREVIEW_SCALE, previewYaw = 32.0F, previewPitch = 18.0F; private boolean dragging, panning, filterDialogOpen, nationDialog, scrollbarDragging; private int scrollbarGrabOffset, dialogScrollOffset; private float previewPanX, previewPanY; private Entity previewEntity; private ResourceLocation failedPreviewId; private final Map<ResourceLocation, PreviewBounds> previewBoundsCache = new HashMap<>(); private final Set<ResourceLocation> missingPreviewBounds = new HashSet<>(); private String nationFilter = "all", classFilter = "";

    /**
     * With no loader passed in, the screen starts from CatalogData.preload() and shows neither
     * armor nor fitting mode.
     */
    public CatalogScreen(Screen parent) { this(parent, CatalogData.preload()); }

    CatalogScreen(Screen parent, CompletableFuture<List<CatalogEntry>> entryLoad) { this(parent, entryLoad, false, null, false); }

    CatalogScreen(Screen parent, CompletableFuture<List<CatalogEntry>> entryLoad, boolean armor, ResourceLocation selectedId) { this(parent, entryLoad, armor, selectedId, false); }

    /**
     * All shorter constructors end here; entries stay empty until completeEntryLoadIfReady sees
     * the future finish.
     */
    CatalogScreen(Screen parent, CompletableFuture<List<CatalogEntry>> entryLoad, boolean armor, ResourceLocation selectedId, boolean fitting) { super(Component.m_237115_("gui.mivonex.title")); this.parent = parent; this.entryLoad = entryLoad; this.armor = armor; this.selectedId = selectedId; this.fitting = fitting; }

    @Override protected void m_7856_() {
        // The query is read before the search box is replaced, because the new box starts empty.
        String lostQuery = searchBox == null ? "" : searchBox.m_94155_();
        searchBox = new EditBox(f_96547_, listLeft() + 11, panelTop() + 49, Math.max(1, listRight() - listLeft() - 16), 20, Component.m_237115_("gui.mivonex.search"));
        // Each edit sends the selection and scroll back to the top, recomputes visibleEntries and
        // drops the preview entity and pan. The next frame therefore shows the first match with a
        // new model.
        searchBox.m_257771_(Component.m_237115_("gui.mivonex.search")); searchBox.m_94199_(80); searchBox.m_94182_(false); searchBox.m_94202_(TEXT); searchBox.m_94151_(value -> { scrollOffset = 0; selectedIndex = 0; detailsOffset = 0; updateEntries(); previewEntity = null; previewPanX = 0; previewPanY = 0; }); m_142416_(searchBox);
        // A resize replaces the search box with an empty one, so the list drops the old query too
        // and keeps the selected entry.
        if (!lostQuery.isEmpty()) { ResourceLocation selected = visibleEntries.isEmpty() ? null : visibleEntries.get(selectedIndex).id(); updateEntries(); selectEntry(selected); }
        // Close button in the top-right corner; it goes back to the parent screen through m_7379_.
        m_142416_(CatalogButton.create(Component.m_237113_("\u00d7"), f_96543_ - 46, 16, 30, 24, button -> m_7379_()));
    }

    /**
     * Called at the start of every draw pass. It does nothing until the future is done, and
     * entryLoadHandled makes the rest run once.
     */
    private void completeEntryLoadIfReady() {
        if (entryLoadHandled || !entryLoad.isDone()) return;
        entryLoadHandled = true;
        // join wraps a loader failure in CompletionException, so the cause is unwrapped for the
        // log. entryLoadFailed then makes the empty list show the failure message instead of the
        // loading one. On success the initial selectedId is applied after filtering, so it is
        // found only if the current filters keep it.
        try { entries = entryLoad.join(); vehicleClasses = buildClassOptions(entries); updateEntries(); selectEntry(selectedId); } catch (CompletionException exception) { Throwable cause = exception.getCause() == null ? exception : exception.getCause(); LOGGER.error("Could not load vehicle catalog entries", cause); entryLoadFailed = true; }
    }

    /**
     * The visible entry with the given id becomes the selection and is scrolled into view; no match
     * keeps the current selection.
     */
    private void selectEntry(ResourceLocation id) { for (int index = 0; id != null && index < visibleEntries.size(); index++) if (visibleEntries.get(index).id().equals(id)) { selectedIndex = index; scrollOffset = Math.min(index, Math.max(0, visibleEntries.size() - listRows())); return; } }

    /**
     * Collects each distinct vehicleClassKey in order of first appearance, then sorts them by
     * translated text, case-insensitive, so the category dialog follows the current language.
     */
    private static List<String> buildClassOptions(List<CatalogEntry> entries) {
        List<String> values = new ArrayList<>();
        for (CatalogEntry entry : entries) if (!values.contains(entry.vehicleClassKey())) values.add(entry.vehicleClassKey());
        values.sort(Comparator.comparing(key -> Component.m_237115_(key).getString(), String.CASE_INSENSITIVE_ORDER));
        return List.copyOf(values);
    }

    /**
     * Rebuilds visibleEntries from entries in three steps: filter by search query, nation and
     * class, then sort. A query matches when it appears in the lowercased display name or in the
     * full id, so "tank" finds an id such as "ns:tank_a".
     */
    private void updateEntries() {
        visibleEntries.clear();
        String query = searchBox == null ? "" : searchBox.m_94155_().trim().toLowerCase(Locale.ROOT);
        for (CatalogEntry entry : entries) {
            String name = entry.name().getString().toLowerCase(Locale.ROOT), id = entry.id().toString().toLowerCase(Locale.ROOT);
            // Each of the three clauses rejects the entry only when its filter is active, so an
            // empty query, "all" or "" never excludes anything.
            if ((!query.isEmpty() && !name.contains(query) && !id.contains(query))
                || (!nationFilter.equals("all") && !nationFilter.equals(nationKey(entry)))
                || (!classFilter.isEmpty() && !entry.vehicleClassKey().equals(classFilter))) continue;
            visibleEntries.add(entry);
        }
        // Sort keys in order: fixed nation rank, source rank, namespace, display name and finally
        // id. Two entries therefore compare equal only when their ids are equal.
        visibleEntries.sort((first, second) -> {
            int nationComparison = Integer.compare(nationOrder(first), nationOrder(second));
            if (nationComparison != 0) return nationComparison;
            int modComparison = Integer.compare(sourceOrder(first), sourceOrder(second));
            if (modComparison != 0) return modComparison;
            modComparison = String.CASE_INSENSITIVE_ORDER.compare(first.id().m_135827_(), second.id().m_135827_());
            if (modComparison != 0) return modComparison;
            int nameComparison = String.CASE_INSENSITIVE_ORDER.compare(first.name().getString(), second.name().getString());
            return nameComparison != 0 ? nameComparison : first.id().compareTo(second.id());
        });
        // A narrower filter can leave selectedIndex past the end. It is clamped to the last row,
        // or to 0 when nothing is visible, so later get(selectedIndex) calls guard only on
        // isEmpty.
        if (selectedIndex >= visibleEntries.size()) selectedIndex = Math.max(0, visibleEntries.size() - 1);
        // The largest valid scroll is size minus rows. With 10 entries and 2 rows an old offset of
        // 9 becomes 8; with fewer entries than rows it becomes 0.
        scrollOffset = Math.min(scrollOffset, Math.max(0, visibleEntries.size() - listRows()));
    }
    /**
     * Layout for a width of 480 and a height of 270: usableWidth 480-20-16=444, list panel
     * 444*22/100=97 wide, stats panel 88, panelTop max(38,27)=38, panelBottom 258, list rows from
     * 178 to 250, listRows (250-178-8)/24=2. The thumb for 10 entries is 72*2/10=14, raised to 16.
     * At scrollOffset 4 of maxScroll 8 its top is 178+(72-16)*4/8=206. updateScrollbar inverts
     * this: a thumb top of 206 gives round(28*8/56)=4.
     */
    private int margin() { return 10; } private int gap() { return 8; } private int usableWidth() { return Math.max(1, f_96543_ - margin() * 2 - gap() * 2); } private int sidePanelWidth() { return usableWidth() * 22 / 100; } private int statsPanelWidth() { return usableWidth() / 5; } private int listLeft() { return margin(); } private int listRight() { return listLeft() + sidePanelWidth(); } private int previewLeft() { return listRight() + gap(); } private int statsRight() { return f_96543_ - margin(); } private int statsLeft() { return statsRight() - statsPanelWidth(); } private int previewRight() { return statsLeft() - gap(); } private int panelTop() { return Math.max(38, f_96544_ / 10); } private int panelBottom() { return Math.max(panelTop() + 1, f_96544_ - 12); } private int previewPanelTop() { return panelTop(); } private int previewPanelBottom() { return panelBottom(); } private int statsPanelTop() { return panelTop() + 8; } private int statsPanelBottom() { return Math.max(statsPanelTop() + 1, panelBottom() - 8); } private int listTop() { return panelTop() + 140; } private int listBottom() { return panelBottom() - 8; } private int listRows() { return Math.max(1, (listBottom() - listTop() - 8) / ROW_HEIGHT); } private int previewTop() { return previewPanelTop() + 8; } private int previewBottom() { return previewPanelBottom() - 5; } private int listContentRight() { return listRight() - 18; } private int scrollbarX() { return listRight() - 14; } private int scrollbarThumbHeight() { int trackHeight = Math.max(1, listBottom() - listTop()); return Math.min(trackHeight, Math.max(16, trackHeight * Math.min(listRows(), visibleEntries.size()) / Math.max(1, visibleEntries.size()))); } private int scrollbarThumbTop() { int trackHeight = listBottom() - listTop(), thumbHeight = scrollbarThumbHeight(), maxScroll = Math.max(0, visibleEntries.size() - listRows()); return maxScroll == 0 || trackHeight <= thumbHeight ? listTop() : listTop() + (trackHeight - thumbHeight) * scrollOffset / maxScroll; } private void updateScrollbar(double thumbTop) { int trackHeight = listBottom() - listTop(), thumbHeight = scrollbarThumbHeight(), travel = trackHeight - thumbHeight, maxScroll = Math.max(0, visibleEntries.size() - listRows()); if (travel <= 0 || maxScroll == 0) { scrollOffset = 0; return; } double clampedThumbTop = Math.max(listTop(), Math.min(listBottom() - thumbHeight, thumbTop)); scrollOffset = (int) Math.round((clampedThumbTop - listTop()) * maxScroll / travel); }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Polling here means the list fills in on the first frame after loading ends, with no
        // callback on the future.
        completeEntryLoadIfReady();
        m_280273_(g);
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x8A080C12);
        drawCornerFrame(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, TEXT);
        drawPanel(g, listLeft(), panelTop(), listRight(), panelBottom(), PANEL);
        drawPanel(g, previewLeft(), previewPanelTop(), previewRight(), previewPanelBottom(), PANEL);
        drawPanel(g, statsLeft(), statsPanelTop(), statsRight(), statsPanelBottom(), PANEL);
        renderList(g);
        // The model is skipped while the dialog is open; renderFilterDialog fills that area with
        // an opaque colour instead.
        if (!filterDialogOpen) renderPreview(g, partialTick, mouseX, mouseY);
        renderDetails(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Drawn after the superclass pass so the dim overlay and the dialog cover the widgets and
        // all panels.
        renderFilterDialog(g);
    }

    private void renderList(GuiGraphics g) {
        // Rows end at listContentRight, 18 pixels before the panel edge, which leaves room for the
        // scrollbar track.
        int left = listLeft() + 8, right = listContentRight();
        drawLabel(g, Component.m_237115_("gui.mivonex.list"), left, panelTop() + 11);
        g.m_280509_(left, panelTop() + 46, right, panelTop() + 68, PANEL_DARK);
        // The y offsets 69 and 95 and the 23-pixel box height must match the click areas in the
        // mouse handler.
        drawFilter(g, left, panelTop() + 69, right, Component.m_237115_("gui.mivonex.filter.nations"), nationLabel(nationFilter));
        drawFilter(g, left, panelTop() + 95, right, Component.m_237115_("gui.mivonex.filter.categories"), classFilter.isEmpty() ? Component.m_237115_("gui.mivonex.all").getString() : Component.m_237115_(classFilter).getString());
        drawLabel(g, Component.m_237110_("gui.mivonex.list_count", visibleEntries.size()), left, panelTop() + 123);
        g.m_280509_(left, listTop(), right, listBottom(), PANEL_DARK);
        g.m_280588_(left, listTop(), right, listBottom());
        // Only rows from scrollOffset onward are drawn, and the loop stops early at the end of
        // visibleEntries.
        for (int row = 0; row < listRows(); row++) {
            int index = scrollOffset + row;
            if (index >= visibleEntries.size()) break;
            CatalogEntry entry = visibleEntries.get(index);
            int y = listTop() + 4 + row * ROW_HEIGHT;
            // The selected row gets a filled background plus a 3-pixel accent strip on its left
            // edge.
            if (index == selectedIndex) { g.m_280509_(left + 2, y - 1, right - 2, y + ROW_HEIGHT - 2, 0xFF29435F); g.m_280509_(left + 2, y - 1, left + 5, y + ROW_HEIGHT - 2, ACCENT); }
            String name = f_96547_.m_92834_(entry.name().getString(), Math.max(1, right - left - 14));
            g.m_280614_(f_96547_, Component.m_237113_(name), left + 9, y + 2, TEXT, false);
            drawNationColor(g, left + 9, y + 12, nationKey(entry));
            // The meta line starts 15 pixels further right than the name because the nation swatch
            // sits before it, so it is trimmed to a width 20 pixels shorter.
            String meta = f_96547_.m_92834_(sourceName(entry) + " | " + nationFor(entry), Math.max(1, right - left - 34));
            g.m_280614_(f_96547_, Component.m_237113_(meta), left + 24, y + 12, MUTED, false);
        }
        g.m_280618_(); renderListScrollbar(g);
        // Failure wins over the other messages. Otherwise a finished load means the filters
        // matched nothing, and an unfinished one shows the loading text.
        if (visibleEntries.isEmpty()) g.m_280653_(f_96547_, entryLoadFailed ? Component.m_237115_("gui.mivonex.load_failed") : entryLoadHandled ? Component.m_237115_("gui.mivonex.empty") : Component.m_237115_("gui.mivonex.loading"), (left + right) / 2, listTop() + 12, MUTED);
    }

    private void renderListScrollbar(GuiGraphics g) {
        int trackTop = listTop(), trackBottom = listBottom(), trackLeft = scrollbarX(), trackRight = listRight() - 8;
        g.m_280509_(trackLeft, trackTop, trackRight, trackBottom, 0xFF090D13);
        // A thumb is drawn only when the list can scroll; otherwise the whole track is filled as
        // one bar.
        if (visibleEntries.size() > listRows()) {
            int thumbTop = scrollbarThumbTop(), thumbBottom = thumbTop + scrollbarThumbHeight();
            g.m_280509_(trackLeft + 1, thumbTop, trackRight - 1, thumbBottom, 0xFF71849B);
            g.m_280509_(trackLeft + 2, thumbTop + 1, trackRight - 2, thumbBottom - 1, 0xFFB9C5D5);
        } else {
            g.m_280509_(trackLeft + 1, trackTop + 1, trackRight - 1, trackBottom - 1, 0xFF364353);
        }
    }

    private void renderPreview(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int left = previewLeft() + 8, right = previewRight() - 8;
        if (visibleEntries.isEmpty()) { drawLabel(g, Component.m_237115_("gui.mivonex.preview"), left, panelTop() + 11); g.m_280653_(f_96547_, Component.m_237115_("gui.mivonex.select"), (left + right) / 2, previewTop() + 18, MUTED); return; }
        // The model area is the preview panel minus 8 pixels on each side and 8 at the top and 5
        // at the bottom.
        CatalogEntry entry = visibleEntries.get(selectedIndex); int modelLeft = left, modelRight = right, modelTop = previewTop(), modelBottom = previewBottom(); g.m_280509_(modelLeft, modelTop, modelRight, modelBottom, PANEL_DARK);
        // An entry whose draw threw before is not drawn again. failedPreviewId holds only one id,
        // so a second failing entry replaces the first.
        boolean previewFailed = entry.id().equals(failedPreviewId); Entity entity = previewFailed ? null : getPreviewEntity(entry.entityTypeId());
        if (previewFailed) {
            g.m_280653_(f_96547_, Component.m_237115_("gui.mivonex.preview_render_failed"), (modelLeft + modelRight) / 2, modelTop + 16, MUTED);
            g.m_280653_(f_96547_, Component.m_237113_(entry.id().toString()), (modelLeft + modelRight) / 2, modelTop + 30, MUTED);
        } else if (entity == null) { g.m_280653_(f_96547_, Component.m_237115_("gui.mivonex.preview_unavailable"), (modelLeft + modelRight) / 2, modelTop + 16, MUTED); g.m_280653_(f_96547_, Component.m_237113_(entry.id().toString()), (modelLeft + modelRight) / 2, modelTop + 30, MUTED); }
        else {
            float areaHeight = Math.max(1, modelBottom - modelTop);
            // The base size is 72% of the area height, kept between 12 and 220, then scaled by the
            // default zoom. An area 200 high gives min(220,144)*0.15=21.6.
            float scaleAtDefaultZoom = Math.max(12.0F, Math.min(220.0F, areaHeight * 0.72F)) * DEFAULT_PREVIEW_SCALE;
            PreviewBounds bounds = getPreviewBounds(entry.entityTypeId());
            if (bounds != null) {
                float extent = Math.max(bounds.width(), bounds.height());
                float fitWidth = Math.max(1, modelRight - modelLeft) * 0.86F;
                float fitHeight = Math.max(1, modelBottom - modelTop - 72) * 0.72F;
                // Bounds from the geometry file can only shrink the base scale. For a 200 by 200
                // area and an extent of 5: min(172, 128*0.72=92.16)*16/5=294.9, so 21.6 stays.
                float fitScale = Math.min(fitWidth, fitHeight) * 16.0F / extent;
                scaleAtDefaultZoom = Math.min(scaleAtDefaultZoom, fitScale);
            }
            // The wheel zoom is applied as a ratio to the default. At previewScale 0.27 the scale
            // of 21.6 becomes 21.6*0.27/0.15=38.88.
            float scale = scaleAtDefaultZoom * previewScale / DEFAULT_PREVIEW_SCALE;
            int centerX = (int) ((modelLeft + modelRight) / 2.0F + previewPanX);
            g.m_280588_(modelLeft, modelTop, modelRight, modelBottom);
            g.m_280168_().m_85836_();
            float centerY = (modelTop + modelBottom) / 2.0F + 50.0F + previewPanY;
            // The model's own vertical offset is converted with the same factor of 16 used for the
            // fit above, so tall models keep the same place in the frame at every zoom.
            if (bounds != null) centerY += bounds.offsetY() * scale / 16.0F;
            g.m_280168_().m_85837_(centerX, centerY, 180.0D);
            // The negative y scale flips the vertical axis, and previewPitch tilts the model
            // before it is drawn with previewYaw.
            g.m_280168_().m_85841_(scale, -scale, scale); g.m_280168_().m_252781_(Axis.f_252529_.m_252977_(previewPitch));
            ArmorMeshRenderer.Hover hover = null;
            try {
                // In armor mode the zones are drawn through ArmorMeshRenderer; a config it cannot
                // read is logged once and the plain model is drawn.
                ArmorGeometry geometry = null;
                // A failure to read zones falls back to the plain model instead of marking the
                // whole preview as failed.
                if (armor && !entry.id().equals(failedArmorId)) try { geometry = ArmorGeometry.read(entry.protection()); } catch (RuntimeException exception) { failedArmorId = entry.id(); LOGGER.warn("Could not read armor zones for {}", entry.id(), exception); }
                if (geometry != null) hover = ArmorMeshRenderer.render(g, entity, geometry, 2, previewYaw, partialTick, mouseX, mouseY);
                else Minecraft.m_91087_().m_91290_().m_114384_(entity, 0.0D, 0.0D, 0.0D, previewYaw, partialTick, g.m_280168_(), g.m_280091_(), 0x00F0_00F0);
                // A mount is looked up only in fitting mode with an item set. It is drawn only if
                // ClientCosmetics allows preview for that vehicle and item.
                GunMount mount = fitting && fittingItem != null ? GunMounts.get(entry.entityTypeId(), fittingItem) : null;
                if (mount != null && ClientCosmetics.previewEnabled(entry.entityTypeId(), fittingItem)) GunCosmeticRenderer.preview(g, entity, mount, previewYaw, partialTick, fittingItem);
                g.m_280262_();
            } catch (RuntimeException exception) { failedPreviewId = entry.id(); LOGGER.error("Failed to render vehicle catalog preview for {}", entry.id(), exception); }
            finally { g.m_280168_().m_85849_(); g.m_280618_(); }
            // The hovered armor zone is described near the bottom of the preview panel, outside
            // the model transform.
            if (hover != null) g.m_280653_(f_96547_, hover.component(2), (modelLeft + modelRight) / 2, panelBottom() - 33, TEXT);
        }
        drawLabel(g, Component.m_237115_("gui.mivonex.preview"), left, panelTop() + 11);
        String name = f_96547_.m_92834_(entry.name().getString(), Math.max(1, right - left));
        g.m_280614_(f_96547_, Component.m_237113_(name), left, panelTop() + 27, ACCENT, true);
        g.m_280653_(f_96547_, Component.m_237115_("gui.mivonex.zoom"), (left + right) / 2, panelBottom() - 19, MUTED);
    }

    private void renderDetails(GuiGraphics g) {
        int left = statsLeft() + 8, right = statsRight() - 8;
        drawLabel(g, Component.m_237115_("gui.mivonex.parameters"), left, statsPanelTop() + 11);
        g.m_280509_(left, statsPanelTop() + 31, right, statsPanelTop() + 33, 0xFF71849B);
        if (visibleEntries.isEmpty()) { g.m_280653_(f_96547_, Component.m_237115_("gui.mivonex.empty"), (left + right) / 2, statsPanelTop() + 48, MUTED); return; }
        CatalogEntry entry = visibleEntries.get(selectedIndex); String name = f_96547_.m_92834_(entry.name().getString(), Math.max(1, right - left)); g.m_280614_(f_96547_, Component.m_237113_(name), left, statsPanelTop() + 42, ACCENT, false);
        // Nation and class always come first, each wrapped to the panel width, followed by an
        // empty line.
        List<FormattedCharSequence> lines = new ArrayList<>(f_96547_.m_92923_(Component.m_237113_(Component.m_237115_("gui.mivonex.nation").getString() + ": " + nationFor(entry)), Math.max(1, right - left))); lines.addAll(f_96547_.m_92923_(Component.m_237113_(Component.m_237115_("gui.mivonex.class").getString() + ": " + Component.m_237115_(entry.vehicleClassKey()).getString()), Math.max(1, right - left))); lines.add(FormattedCharSequence.f_13691_);
        String nationPrefix = Component.m_237115_("gui.mivonex.nation").getString() + ": ", classPrefix = Component.m_237115_("gui.mivonex.class").getString() + ": ", weaponHeaderPrefix = Component.m_237115_("gui.mivonex.weapon_header").getString() + ": ";
        for (String detail : entry.details()) {
            // Details that begin with the translated nation or class prefix would repeat the two
            // lines above, so they are skipped.
            if (detail.startsWith(nationPrefix) || detail.startsWith(classPrefix)) continue;
            // Weapon header lines are picked out by their translated prefix and shown in the
            // accent colour.
            Component detailComponent = detail.startsWith(weaponHeaderPrefix) ? Component.m_237113_(detail).m_130938_(style -> style.m_178520_(ACCENT).m_131136_(true)) : Component.m_237113_(detail);
            lines.addAll(f_96547_.m_92923_(detailComponent, Math.max(1, right - left - 8)));
            lines.add(FormattedCharSequence.f_13691_);
        }
        // Lines are 12 pixels apart. A text area 120 high gives 10 visible lines.
        int textTop = statsPanelTop() + 63, textBottom = statsPanelBottom() - 9, visibleLines = Math.max(1, (textBottom - textTop) / 12);
        // The wheel handler only keeps detailsOffset at 0 or above, so the upper limit is applied
        // here each frame. With 25 lines and 10 visible, an offset of 30 becomes 15.
        detailsOffset = Math.max(0, Math.min(detailsOffset, Math.max(0, lines.size() - visibleLines)));
        int y = textTop - detailsOffset * 12; g.m_280588_(left, textTop, right, textBottom);
        // Only lines that fit fully between textTop and textBottom are drawn; the rest just move y
        // forward.
        for (FormattedCharSequence line : lines) { if (y >= textTop && y <= textBottom - 9) g.m_280649_(f_96547_, line, left, y, TEXT, false); y += 12; }
        g.m_280618_();
    }

    /**
     * A two-line box with the label in muted text above the current value. Both are trimmed to the
     * box width minus 8.
     */
    private void drawFilter(GuiGraphics g, int left, int top, int right, Component label, String selected) {
        g.m_280509_(left, top, right, top + 23, PANEL_LIGHT); g.m_280509_(left, top, left + 2, top + 23, ACCENT);
        String shownLabel = f_96547_.m_92834_(label.getString(), Math.max(1, right - left - 8));
        String shownValue = f_96547_.m_92834_(selected, Math.max(1, right - left - 8));
        g.m_280614_(f_96547_, Component.m_237113_(shownLabel), left + 6, top + 2, MUTED, false);
        g.m_280614_(f_96547_, Component.m_237113_(shownValue), left + 6, top + 12, TEXT, false);
    }

    private void renderFilterDialog(GuiGraphics g) {
        if (!filterDialogOpen) return;
        // The dialog is 52 pixels of header and padding plus 22 per visible row, and its rows
        // start 42 pixels below its top. These numbers must match the mouse and wheel handlers,
        // which compute the same layout.
        List<String> options = dialogOptions(); int rowHeight = 22, visibleRows = dialogVisibleRows(options.size()); int left = dialogLeft(), top = dialogTop(options.size()), dialogWidth = dialogWidth(), dialogHeight = 52 + visibleRows * rowHeight, right = left + dialogWidth, rowsTop = top + 42;
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xA6000000);
        g.m_280509_(previewLeft() + 8, previewTop(), previewRight() - 8, previewBottom(), 0xFF0D1219);
        drawPanel(g, left, top, right, top + dialogHeight, PANEL);
        Component heading = Component.m_237115_(nationDialog ? "gui.mivonex.dialog.nations" : "gui.mivonex.dialog.categories");
        g.m_280614_(f_96547_, heading, left + 12, top + 10, TEXT, false);
        // The close box spans right-31 to right-5 and top+13 to top+37, the same rectangle the
        // click handler tests.
        g.m_280509_(right - 31, top + 13, right - 5, top + 37, PANEL_DARK); g.m_280137_(f_96547_, "\u00d7", right - 18, top + 20, TEXT);
        g.m_280509_(left + 8, top + 35, right - 8, top + 37, ACCENT);
        g.m_280588_(left + 8, rowsTop, right - 8, rowsTop + visibleRows * rowHeight);
        for (int row = 0; row < visibleRows; row++) {
            int optionIndex = dialogScrollOffset + row; if (optionIndex >= options.size()) break;
            String option = options.get(optionIndex); int rowTop = rowsTop + row * rowHeight;
            // The row that matches the current nation or class filter is highlighted the same way
            // as the selected list row.
            if (isDialogOptionSelected(option)) { g.m_280509_(left + 9, rowTop, right - 9, rowTop + rowHeight - 1, 0xFF29435F); g.m_280509_(left + 9, rowTop, left + 12, rowTop + rowHeight - 1, ACCENT); }
            if (nationDialog) drawNationColor(g, left + 17, rowTop + 6, option);
            else { g.m_280509_(left + 15, rowTop + 3, left + 45, rowTop + rowHeight - 4, categoryColor(option)); g.m_280653_(f_96547_, Component.m_237113_(categoryMark(option)), left + 30, rowTop + 6, TEXT); }
            // Nation rows use nationLabel; category rows translate the key, and the empty key
            // shows the "all" text.
            String label = nationDialog ? nationLabel(option) : option.isEmpty() ? Component.m_237115_("gui.mivonex.all").getString() : Component.m_237115_(option).getString();
            g.m_280614_(f_96547_, Component.m_237113_(f_96547_.m_92834_(label, dialogWidth - (nationDialog ? 82 : 102))), left + (nationDialog ? 36 : 53), rowTop + 7, TEXT, false);
            // The count is right-aligned by subtracting its text width from a fixed x.
            String count = Integer.toString(dialogOptionCount(option)); g.m_280056_(f_96547_, count, right - 24 - f_96547_.m_92895_(count), rowTop + 7, MUTED, false);
        }
        g.m_280618_();
        if (options.size() > visibleRows) {
            // With 12 options and 7 rows: track 154, thumb max(18,154*7/12=89)=89, maxScroll 5. At
            // offset 3 the thumb top is rowsTop+65*3/5=39.
            int trackLeft = right - 13, trackTop = rowsTop, trackHeight = visibleRows * rowHeight, thumbHeight = Math.max(18, trackHeight * visibleRows / options.size()), maxScroll = options.size() - visibleRows, thumbTop = trackTop + (trackHeight - thumbHeight) * dialogScrollOffset / maxScroll;
            g.m_280509_(trackLeft, trackTop, trackLeft + 3, trackTop + trackHeight, PANEL_DARK);
            g.m_280509_(trackLeft, thumbTop, trackLeft + 3, thumbTop + thumbHeight, ACCENT);
        }
    }

    /**
     * Options come from all loaded entries, not the visible ones, so every nation or class can be
     * chosen whatever the other filter is. "all" or "" always sits first, and nations are sorted
     * by their shown label.
     */
    private List<String> dialogOptions() { if (nationDialog) { List<String> options = new ArrayList<>(); options.add("all"); entries.stream().map(CatalogEntry::nationKey).distinct().sorted(Comparator.comparing(this::nationLabel, String.CASE_INSENSITIVE_ORDER)).forEach(options::add); return options; } List<String> options = new ArrayList<>(); options.add(""); options.addAll(vehicleClasses); return options; }
    /**
     * Counts also ignore the search and the other filter. The first option counts every entry.
     */
    private int dialogOptionCount(String option) { if (nationDialog) return option.equals("all") ? entries.size() : (int) entries.stream().filter(entry -> entry.nationKey().equals(option)).count(); return option.isEmpty() ? entries.size() : (int) entries.stream().filter(entry -> entry.vehicleClassKey().equals(option)).count(); }
    /**
     * Between 3 and 7 rows depending on screen height, never more than there are options. A height
     * of 270 gives (270-100)/22=7; with 4 options it gives 4.
     */
    private int dialogVisibleRows(int optionCount) { return Math.max(1, Math.min(optionCount, Math.min(7, Math.max(3, (f_96544_ - 100) / 22)))); }
    /**
     * The dialog is at most 240 wide and centred. Four rows give a height of 140, so at screen
     * height 270 its top is 65.
     */
    private int dialogWidth() { return Math.min(240, f_96543_ - 32); } private int dialogLeft() { return (f_96543_ - dialogWidth()) / 2; } private int dialogTop(int optionCount) { int dialogHeight = 52 + dialogVisibleRows(optionCount) * 22; return (f_96544_ - dialogHeight) / 2; }
    private boolean isDialogOptionSelected(String option) { return nationDialog ? nationFilter.equals(option) : classFilter.equals(option); }
    /**
     * Only the part after the last dot of the key is matched, so a key ending in ".tank" and the
     * bare "tank" pick the same colour. A key with no dot is matched whole because lastIndexOf
     * returns -1.
     */
    private static int categoryColor(String category) { return category.isEmpty() ? 0xFF627487 : switch (category.substring(category.lastIndexOf('.') + 1)) { case "tank" -> 0xFFB85D43; case "apc" -> 0xFF6D9B9A; case "bmpt" -> 0xFF8B7DB5; case "naval" -> 0xFF397D9D; case "airplane" -> 0xFF587EC1; case "pt_sau" -> 0xFFB2779D; case "artillery" -> 0xFFC06C55; case "air_defense" -> 0xFF6686B6; case "bmp" -> 0xFF5F9E62; case "helicopter" -> 0xFF4C9B9B; case "transport" -> 0xFF898D69; case "ground_installations" -> 0xFFB28A46; case "other" -> 0xFF777F8C; default -> 0xFF777777; }; }
    /**
     * Same suffix rule as categoryColor; unknown suffixes show "?" and the empty key shows "ALL".
     */
    private static String categoryMark(String category) { return category.isEmpty() ? "ALL" : switch (category.substring(category.lastIndexOf('.') + 1)) { case "tank" -> "T"; case "apc" -> "APC"; case "bmpt" -> "BT"; case "naval" -> "NAV"; case "airplane" -> "JET"; case "pt_sau" -> "PT"; case "artillery" -> "ART"; case "air_defense" -> "AA"; case "bmp" -> "BMP"; case "helicopter" -> "AIR"; case "transport" -> "TR"; case "ground_installations" -> "GND"; case "other" -> "OTH"; default -> "?"; }; }
    /**
     * An 11 by 10 swatch with light top and left edges and dark bottom and right edges. Unlisted
     * keys get the neutral colour.
     */
    private void drawNationColor(GuiGraphics g, int left, int top, String nation) { int color = switch (nation) { case "rus" -> 0xFFE53945; case "us" -> 0xFF3478D4; case "ua" -> 0xFF2E9E5C; case "de" -> 0xFF8B929C; case "uk" -> 0xFFB5C6D7; case "it" -> 0xFF2BAE66; case "se" -> 0xFF0D5C9A; case "au" -> 0xFFE0A52A; case "cn" -> 0xFFFF7777; case "jp" -> 0xFFBE1E2D; case "eu" -> 0xFF6CB7FF; default -> 0xFF71849B; }; g.m_280509_(left, top, left + 11, top + 10, color); g.m_280509_(left, top, left + 11, top + 1, 0xFFCBD5E1); g.m_280509_(left, top + 9, left + 11, top + 10, 0xFF0A0E14); g.m_280509_(left, top, left + 1, top + 10, 0xFFCBD5E1); g.m_280509_(left + 10, top, left + 11, top + 10, 0xFF0A0E14); }
    /**
     * Truncation width comes from the panel that contains x, so one helper serves all three
     * panels.
     */
    private void drawLabel(GuiGraphics g, Component text, int x, int y) { int panelRight = x < listRight() ? listRight() : x < statsLeft() ? previewRight() : statsRight(); String shown = f_96547_.m_92834_(text.getString(), Math.max(1, panelRight - x - 8)); g.m_280614_(f_96547_, Component.m_237113_(shown), x, y, 0xFF91A0B4, false); }
    /**
     * Besides the fill, the panel gets a light top and left edge, dark bottom and right edges, and
     * a short accent bar near the bottom-right corner.
     */
    private void drawPanel(GuiGraphics g, int left, int top, int right, int bottom, int color) { g.m_280509_(left, top, right, bottom, color); g.m_280509_(left, top, right, top + 2, 0xFF71849B); g.m_280509_(left, bottom - 2, right, bottom, 0xFF0A0E14); g.m_280509_(left, top, left + 2, bottom, 0xFF71849B); g.m_280509_(right - 2, top, right, bottom, 0xFF05080D); g.m_280509_(right - 34, bottom - 12, right - 10, bottom - 10, ACCENT); }
    /**
     * Eight bars form L-shaped brackets of length 34 and thickness 3, inset 10 pixels from each
     * screen corner.
     */
    private void drawCornerFrame(GuiGraphics g) { int color = 0xB7D3DBE8, length = 34, thickness = 3; g.m_280509_(10, 10, 10 + length, 10 + thickness, color); g.m_280509_(10, 10, 10 + thickness, 10 + length, color); g.m_280509_(f_96543_ - 10 - length, 10, f_96543_ - 10, 10 + thickness, color); g.m_280509_(f_96543_ - 13, 10, f_96543_ - 10, 10 + length, color); g.m_280509_(10, f_96544_ - 10 - thickness, 10 + length, f_96544_ - 10, color); g.m_280509_(10, f_96544_ - 10 - length, 10 + thickness, f_96544_ - 10, color); g.m_280509_(f_96543_ - 10 - length, f_96544_ - 10 - thickness, f_96543_ - 10, f_96544_ - 10, color); g.m_280509_(f_96543_ - 13, f_96544_ - 10 - length, f_96543_ - 10, f_96544_ - 10, color); }
    /**
     * Listed nation keys use translation keys. Any other key takes the nationName of the first
     * entry that has it, or the raw key when no entry does.
     */
    private static String nationFor(CatalogEntry entry) { return entry.nationName(); } private String nationLabel(String nation) { String key = switch (nation) { case "all" -> "gui.mivonex.all"; case "rus" -> "gui.mivonex.nation.rus"; case "us" -> "gui.mivonex.nation.us"; case "ua" -> "gui.mivonex.nation.ua"; case "de" -> "gui.mivonex.nation.de"; case "uk" -> "gui.mivonex.nation.uk"; case "it" -> "gui.mivonex.nation.it"; case "se" -> "gui.mivonex.nation.se"; case "au" -> "gui.mivonex.nation.au"; case "cn" -> "gui.mivonex.nation.cn"; case "jp" -> "gui.mivonex.nation.jp"; case "eu" -> "gui.mivonex.nation.eu"; case "combined" -> "gui.mivonex.nation.combined"; case "unknown" -> "gui.mivonex.not_available"; default -> ""; }; return key.isEmpty() ? entries.stream().filter(entry -> entry.nationKey().equals(nation)).map(CatalogEntry::nationName).findFirst().orElse(nation) : Component.m_237115_(key).getString(); }
    private static String nationKey(CatalogEntry entry) { return entry.nationKey(); }
    /**
     * Listed nations sort in this fixed order; every other key shares rank 11 and is ordered by
     * the later keys in the comparator.
     */
    private static int nationOrder(CatalogEntry entry) { return switch (nationKey(entry)) { case "rus" -> 0; case "us" -> 1; case "ua" -> 2; case "de" -> 3; case "uk" -> 4; case "it" -> 5; case "se" -> 6; case "au" -> 7; case "cn" -> 8; case "jp" -> 9; case "eu" -> 10; default -> 11; }; }
    /**
     * Aliases share a rank. "fcp" and unknown namespaces both rank 3, so among them the namespace
     * comparison in updateEntries decides.
     */
    private static int sourceOrder(CatalogEntry entry) { return switch (entry.id().m_135827_()) { case "vvp" -> 0; case "superbwarfare", "sbw" -> 1; case "ashvehicle", "ashv" -> 2; case "fcp" -> 3; default -> 3; }; }
    /**
     * Unlisted namespaces are shown as the raw namespace text.
     */
    private static String sourceName(CatalogEntry entry) { String key = switch (entry.id().m_135827_()) { case "vvp" -> "gui.mivonex.source.vvp"; case "superbwarfare", "sbw" -> "gui.mivonex.source.superbwarfare"; case "ashvehicle", "ashv" -> "gui.mivonex.source.ashvehicle"; case "fcp" -> "gui.mivonex.source.fcp"; default -> ""; }; return key.isEmpty() ? entry.id().m_135827_() : Component.m_237115_(key).getString(); }
    /**
     * Returns the cached entity whenever one exists, without checking entityId. Callers must
     * therefore clear previewEntity whenever the selection changes, as the click, search and
     * filter paths do.
     */
    private Entity getPreviewEntity(ResourceLocation entityId) {
        // Without a client level nothing can be created, so the preview shows the unavailable
        // message until a level exists.
        if (previewEntity != null || entityId == null || Minecraft.m_91087_().f_91073_ == null) return previewEntity;
        // An id missing from the registry gives null without caching, so the lookup runs again
        // next frame.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(entityId); if (type == null) return null; previewEntity = type.m_20615_(Minecraft.m_91087_().f_91073_);
        if (previewEntity != null) { previewEntity.f_19811_ = true; initializeSodayoRocketPreview(previewEntity, entityId); }
        return previewEntity;
    }

    // The rocket entity needs its loaded-ammo slots filled before it can be rendered; the accessor is looked up by reflection.
    private static void initializeSodayoRocketPreview(Entity entity, ResourceLocation entityId) {
        // Only this one entity id needs its ammo slots filled; every other id returns at once.
        if (!entityId.equals(new ResourceLocation("superbwarfare", "sodayo_pick_up_rocket"))) return;
        try {
            // getField finds only public fields, including inherited ones. get(null) reads it as a
            // static field.
            Field ammoAccessorField = entity.getClass().getField("LOADED_AMMO");
            setLoadedAmmoPreview(entity, (EntityDataAccessor<?>) ammoAccessorField.get(null));
        } catch (ReflectiveOperationException | RuntimeException exception) { LOGGER.warn("Could not initialize Sodayo rocket preview ammo slots", exception); }
    }

    private static void setLoadedAmmoPreview(Entity entity, EntityDataAccessor<?> accessor) {
        // Writes SODAYO_ROCKET_SHELL_COUNT zeros into the entity's data under that accessor.
        entity.m_20088_().m_135381_(uncheckedAccessor(accessor), Collections.nCopies(SODAYO_ROCKET_SHELL_COUNT, 0));
    }

    @SuppressWarnings("unchecked")
    private static <T> EntityDataAccessor<T> uncheckedAccessor(EntityDataAccessor<?> accessor) {
        // The accessor's value type is known only at run time, so this generic cast lets the list
        // be passed to the typed setter.
        return (EntityDataAccessor<T>) accessor;
    }

    // Reads the visible bounds from the vehicle's bedrock geometry file so the preview can be fitted to the panel.
    private PreviewBounds getPreviewBounds(ResourceLocation entityId) {
        // Misses are remembered as well as hits, so a model without usable bounds is not looked up
        // and parsed every frame.
        if (entityId == null || missingPreviewBounds.contains(entityId)) return null;
        PreviewBounds cached = previewBoundsCache.get(entityId);
        if (cached != null) return cached;
        // The file shares the entity's namespace, and its path is built from the entity path. Id
        // ns:tank_a maps to ns:models/bedrock/vehicle/tank_a.geo.json.
        ResourceLocation geometryId = new ResourceLocation(entityId.m_135827_(), "models/bedrock/vehicle/" + entityId.m_135815_() + ".geo.json");
        Resource resource = Minecraft.m_91087_().m_91098_().m_213713_(geometryId).orElse(null);
        if (resource == null) { missingPreviewBounds.add(entityId); return null; }
        try (Reader reader = resource.m_215508_()) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (parsed.isJsonObject()) {
                JsonObject root = parsed.getAsJsonObject();
                if (root.has("minecraft:geometry") && root.get("minecraft:geometry").isJsonArray()) {
                    // The first geometry whose description gives a positive width and height wins;
                    // geometries without a description are skipped.
                    for (JsonElement geometry : root.getAsJsonArray("minecraft:geometry")) {
                        if (!geometry.isJsonObject() || !geometry.getAsJsonObject().has("description")) continue;
                        JsonObject description = geometry.getAsJsonObject().getAsJsonObject("description");
                        float width = jsonFloat(description, "visible_bounds_width"), height = jsonFloat(description, "visible_bounds_height"), offsetY = 0.0F;
                        // Only the second element of visible_bounds_offset, the vertical part, is
                        // used; a missing or shorter array leaves the offset at 0.
                        if (description.has("visible_bounds_offset") && description.get("visible_bounds_offset").isJsonArray() && description.getAsJsonArray("visible_bounds_offset").size() > 1)
                            offsetY = description.getAsJsonArray("visible_bounds_offset").get(1).getAsFloat();
                        if (width > 0.0F && height > 0.0F) {
                            PreviewBounds bounds = new PreviewBounds(width, height, offsetY);
                            previewBoundsCache.put(entityId, bounds);
                            return bounds;
                        }
                    }
                }
            }
        } catch (Exception exception) { LOGGER.warn("Could not read preview bounds for vehicle model {}", geometryId, exception); }
        missingPreviewBounds.add(entityId); return null;
    }

    /**
     * Missing or non-primitive values give 0, which fails the positive-size check above.
     */
    private static float jsonFloat(JsonObject object, String key) { return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsFloat() : 0.0F; }

    private record PreviewBounds(float width, float height, float offsetY) {}

    /**
     * The dialog always opens scrolled to its first option.
     */
    private void openFilterDialog(boolean nation) { nationDialog = nation; filterDialogOpen = true; dialogScrollOffset = 0; }

    /**
     * While the dialog is open it takes every click. Non-left buttons are swallowed, and left
     * clicks go to the close box, a row, or the outside area.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (filterDialogOpen) {
            if (button != 0) return true;
            List<String> options = dialogOptions(); int left = dialogLeft(), top = dialogTop(options.size()), right = left + dialogWidth(), visibleRows = dialogVisibleRows(options.size()), rowsTop = top + 42;
            if (mouseX >= right - 31 && mouseX < right - 5 && mouseY >= top + 13 && mouseY < top + 37) { filterDialogOpen = false; return true; }
            if (mouseX >= left + 8 && mouseX <= right - 8 && mouseY >= rowsTop && mouseY < rowsTop + visibleRows * 22) {
                // Clicked row is (mouseY-rowsTop)/22 plus the dialog scroll. A click 50 pixels
                // below rowsTop at offset 3 picks option 5.
                int optionIndex = dialogScrollOffset + (int) ((mouseY - rowsTop) / 22.0);
                if (optionIndex >= 0 && optionIndex < options.size()) applyDialogOption(options.get(optionIndex));
                return true;
            }
            // A click outside the dialog rectangle closes it. A click inside that hits neither a
            // row nor the close box does nothing.
            if (mouseX < left || mouseX > right || mouseY < top || mouseY > top + 52 + visibleRows * 22) filterDialogOpen = false;
            return true;
        }
        if (button == 0 || button == 1) {
            int left = listLeft() + 8, right = listRight() - 8;
            // These bands match drawFilter boxes at +69 and +95, each 23 high; the list bounds
            // here end at listRight()-8, which covers the scrollbar track.
            if (button == 0 && mouseX >= left && mouseX <= right && mouseY >= panelTop() + 69 && mouseY < panelTop() + 92) { openFilterDialog(true); return true; }
            if (button == 0 && mouseX >= left && mouseX <= right && mouseY >= panelTop() + 95 && mouseY < panelTop() + 118) { openFilterDialog(false); return true; }
            if (button == 0 && mouseX >= left && mouseX <= right && mouseY >= listTop() && mouseY < listBottom()) {
                // Clicks from 2 pixels left of the track onward drive the scrollbar. A press on
                // the thumb keeps the grab point so the thumb does not jump; a press elsewhere
                // centres the thumb on the pointer.
                if (mouseX >= scrollbarX() - 2) { scrollbarDragging = true; int thumbTop = scrollbarThumbTop(), thumbBottom = thumbTop + scrollbarThumbHeight(); scrollbarGrabOffset = mouseY >= thumbTop && mouseY < thumbBottom ? (int) mouseY - thumbTop : scrollbarThumbHeight() / 2; updateScrollbar(mouseY - scrollbarGrabOffset); return true; }
                // The 4-pixel offset matches the row drawing in renderList. A click 30 pixels
                // below listTop gives row (30-4)/24=1.
                int row = (int) ((mouseY - listTop() - 4.0) / ROW_HEIGHT); int index = scrollOffset + row;
                // Picking a row clears the cached entity and pan so the next frame builds the new
                // model, and it resets the details scroll.
                if (row >= 0 && index >= 0 && index < visibleEntries.size()) { selectedIndex = index; detailsOffset = 0; previewEntity = null; previewPanX = 0; previewPanY = 0; return true; }
            }
            // Left drag rotates and right drag pans; the flags stay set until the matching button
            // is released.
            if (mouseX >= previewLeft() + 8 && mouseX <= previewRight() - 8 && mouseY >= previewTop() && mouseY <= previewBottom()) {
                if (button == 0) { dragging = true; return true; }
                if (button == 1) { panning = true; return true; }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Applying an option closes the dialog, resets selection, scroll and preview, then refilters.
     */
    private void applyDialogOption(String option) { if (nationDialog) nationFilter = option; else classFilter = option; filterDialogOpen = false; selectedIndex = 0; scrollOffset = 0; detailsOffset = 0; previewEntity = null; previewPanX = 0; previewPanY = 0; updateEntries(); }

    /**
     * Releasing the left button ends both rotation and scrollbar dragging; releasing the right
     * button ends panning.
     */
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { if (button == 0) { dragging = false; scrollbarDragging = false; } if (button == 1) panning = false; return super.m_6348_(mouseX, mouseY, button); }
    /**
     * Scrollbar drag takes priority over rotation. Yaw follows horizontal drag without limit,
     * while pitch is kept between -45 and 65 degrees.
     */
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { if (scrollbarDragging && button == 0) { updateScrollbar(mouseY - scrollbarGrabOffset); return true; } if (dragging && button == 0) { previewYaw -= (float) dragX; previewPitch = Math.max(-45.0F, Math.min(65.0F, previewPitch + (float) dragY)); return true; } if (panning && button == 1) { previewPanX += (float) dragX; previewPanY += (float) dragY; return true; } return super.m_7979_(mouseX, mouseY, button, dragX, dragY); }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // One wheel step moves the dialog three options. Wheel input is consumed even when the
        // pointer is outside the dialog.
        if (filterDialogOpen) { List<String> options = dialogOptions(); int left = dialogLeft(), top = dialogTop(options.size()), visibleRows = dialogVisibleRows(options.size()); if (mouseX >= left && mouseX <= left + dialogWidth() && mouseY >= top && mouseY <= top + 52 + visibleRows * 22) dialogScrollOffset = Math.max(0, Math.min(options.size() - visibleRows, dialogScrollOffset - (int) Math.signum(delta) * 3)); return true; }
        // The whole list panel, filters included, scrolls the list by three rows per step, clamped
        // to the same maximum used elsewhere.
        if (mouseX >= listLeft() && mouseX <= listRight() && mouseY >= panelTop() && mouseY <= panelBottom()) { scrollOffset = Math.max(0, Math.min(Math.max(0, visibleEntries.size() - listRows()), scrollOffset - (int) Math.signum(delta) * 3)); return true; }
        // Only the lower limit is applied here; renderDetails clamps the upper one on the next
        // frame.
        if (mouseX >= statsLeft() && mouseX <= statsRight()) { detailsOffset = Math.max(0, detailsOffset - (int) Math.signum(delta) * 3); return true; }
        // Each wheel step changes zoom by 0.12, clamped to 0.08..2.8. One step up from the default
        // gives 0.27.
        if (mouseX >= previewLeft() && mouseX <= previewRight()) { previewScale = Math.max(0.08F, Math.min(2.8F, previewScale + (float) delta * 0.12F)); return true; }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Closing hands control back to the screen that opened this one.
     */
    @Override public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
}
