/*
 * Runs a container-opening shop screen. Building the screen adds its buttons and loads a JSON
 * container mesh once. The open button rolls a cosmetic drop and records a start time, and the
 * periodic update grants the drop and plays sounds when set elapsed-second thresholds are reached.
 * Rendering samples ContainerAnimation from that same elapsed time, so the scene, stage text,
 * progress bar and button label all follow one clock. Mouse handlers change yaw, pitch and zoom
 * only while the pointer is over the scene panel. A load or render failure sets failed, which
 * disables opening and replaces the stage label with the error text.
 */
package ru.mivonex;

import java.io.BufferedReader;
import java.io.StringWriter;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import org.slf4j.LoggerFactory;

final class ShopScreen extends Screen {
    private static final int TEXT = -1511947, MUTED = -7364940, GOLD = -19154, CYAN = -10166294;
    private final Screen parent;
    private ContainerMesh mesh;
    /**
     * Set by a model load or render failure and never cleared in this class, so it turns off the
     * preview and the open button for the rest of this screen instance.
     */
    private boolean failed;
    /**
     * Zero means no opening has started. elapsed() then reports 0, and every animation and grant
     * check tests this value instead of a separate flag.
     */
    private long startNanos;
    private Button openButton;
    private boolean dragging;
    private boolean lidSoundPlayed, rewardSoundPlayed;
    /**
     * True once the current drop's claim succeeded. startOpening refuses a new roll until then, so
     * a drop cannot be replaced before its reward is stored.
     */
    private boolean cosmeticGranted;
    private CosmeticDrop drop;
    private CosmeticItem selectedItem = CosmeticItem.MACHINEGUN;
    /**
     * duplicate is captured at roll time, before the grant, so it reflects ownership before this
     * drop. grantFailed mirrors a false result from the claim.
     */
    private boolean duplicate, grantFailed;
    /**
     * Only pitch and zoom are clamped by the mouse handlers (pitch to -5..55, zoom to 0.65..1.5).
     * Yaw keeps growing without bound.
     */
    private float yaw = 55.0F, pitch = 22.0F, zoom = 1.0F;

    ShopScreen(Screen parent) { super(text("title")); this.parent = parent; }

    private static Component text(String key, Object... args) {
        return Component.m_237110_("gui.mivonex.shop." + key, args);
    }

    private int left() { return 16; }
    /**
     * Short windows, under 260 pixels tall, use a top margin of 60 and a header of 24 instead of
     * 70 and 34.
     */
    private int top() { return f_96544_ < 260 ? 60 : 70; }
    private int bottom() { return f_96544_ - 62; }
    /**
     * The right column takes 27% of the width, clamped to 104..200. For example, width 480 gives
     * 129, so split is 351 and the scene ends at 339.
     */
    private int split() { return f_96543_ - Math.max(104, Math.min(200, f_96543_ * 27 / 100)); }
    private int sceneRight() { return split() - 12; }
    private int headerHeight() { return f_96544_ < 260 ? 24 : 34; }
    /**
     * Two cards share the space below the header, minus 30 pixels, clamped to 32..64. For example,
     * height 300 gives top 70 and bottom 238, so (238-70-34-30)/2 = 52.
     */
    private int cardHeight() {
        return Math.max(32, Math.min(64,
                (bottom() - top() - headerHeight() - 30) / 2));
    }
    private int cardTop(int index) { return top() + headerHeight() + index * cardHeight(); }
    /**
     * Returns seconds since the opening started. Every phase threshold in this class (1.25, 3.65,
     * 3.8, 4.6) is compared against this value.
     */
    private double elapsed() { return startNanos == 0 ? 0 : (System.nanoTime() - startNanos) / 1_000_000_000.0; }

    @Override
    protected void m_7856_() {
        m_142416_(CatalogButton.create(Component.m_237115_("gui.mivonex.open"),
                f_96543_ - 102, 18, 86, 20,
                button -> Minecraft.m_91087_().m_91152_(new CatalogScreen(this))));
        // The mesh loads only once per screen instance. Rebuilding the widgets, for example after
        // a resize, keeps a loaded mesh and does not retry after a failure.
        if (mesh == null && !failed) {
            ResourceLocation location = new ResourceLocation("mivonex", "models/gui/container.json");
            try (BufferedReader reader = Minecraft.m_91087_().m_91098_().m_213713_(location)
                    .orElseThrow().m_215508_()) {
                // The whole resource is copied into a string because ContainerMesh.read takes JSON
                // text.
                StringWriter json = new StringWriter(); reader.transferTo(json);
                mesh = ContainerMesh.read(json.toString());
            } catch (Exception exception) {
                failed = true;
                LoggerFactory.getLogger(ShopScreen.class).error("Could not load shop container model", exception);
            }
        }
        // The open button is 96..166 wide and centred under the scene panel.
        int buttonWidth = Math.min(166, Math.max(96, sceneRight() - left() - 20));
        openButton = m_142416_(CatalogButton.create(text("open"),
                (left() + sceneRight() - buttonWidth) / 2, f_96544_ - 50, buttonWidth, 24,
                button -> startOpening()));
        openButton.m_257544_(Tooltip.m_257550_(text("opening_tip")));
        m_142416_(CatalogButton.create(Component.m_237115_("gui.mivonex.close"),
                f_96543_ - 102, f_96544_ - 50, 86, 24, button -> m_7379_()));
        m_142416_(CatalogButton.create(text("try_on"), split(), bottom() - 25,
                Math.max(1, f_96543_ - 26 - split()), 18,
                button -> Minecraft.m_91087_().m_91152_(new CosmeticFittingScreen(this, selectedItem))));
        // One choose button per item, positioned with cardTop(ordinal) so it lines up with the
        // card renderContents draws for the same item.
        for (CosmeticItem item : CosmeticItem.values()) {
            int index = item.ordinal();
            Button choose = m_142416_(CatalogButton.create(Component.m_237115_(item.nameKey()),
                    split() + 42, cardTop(index) + 3, Math.max(1, f_96543_ - split() - 68), 18,
                    button -> { selectedItem = item; m_7522_(null); }));
            choose.m_257544_(Tooltip.m_257550_(Component.m_237110_(
                    "gui.mivonex.shop.item_tip", Component.m_237115_(item.nameKey()), "50%")));
        }
        // This is the initial enabled state only; render recomputes it every frame.
        openButton.f_93623_ = mesh != null && !failed;
    }

    private void startOpening() {
        ContainerAnimation.Frame state = ContainerAnimation.sample(elapsed(), startNanos != 0L);
        // A roll is refused while a run is still animating or its reward has not been granted. A
        // finished and granted run may start again, which resets every per-run flag below.
        if (failed || mesh == null || startNanos != 0L && (!state.finished() || !cosmeticGranted)) return;
        // The drop is chosen from one uniform double in [0, 1), so CosmeticDrop.roll alone decides
        // the odds.
        drop = CosmeticDrop.roll(ThreadLocalRandom.current().nextDouble());
        duplicate = ClientCosmetics.unlocked(drop.item());
        grantFailed = false;
        startNanos = System.nanoTime();
        m_7522_(null);
        cosmeticGranted = false;
        lidSoundPlayed = rewardSoundPlayed = false;
    }

    @Override
    public void m_86600_() {
        // Nothing is timed until an opening has started.
        if (startNanos == 0L || failed) return;
        double time = elapsed();
        // At 4.6 seconds the drop is claimed with the elapsed time and the unlock action. If claim
        // returns false, cosmeticGranted stays false, so this block runs again on every later
        // update while grantFailed shows the save-failed text.
        if (!cosmeticGranted && drop != null && time >= ContainerAnimation.DURATION) {
            cosmeticGranted = drop.claim(time, () -> ClientCosmetics.unlock(drop.item()));
            grantFailed = !cosmeticGranted;
            // On success the won item becomes the selected card.
            if (cosmeticGranted) selectedItem = drop.item();
        }
        // Each sound plays once per run; startOpening clears both flags for the next run.
        if (!lidSoundPlayed && time >= 1.25) {
            lidSoundPlayed = true;
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119752_(SoundEvents.f_11749_, 0.85F));
        }
        if (!rewardSoundPlayed && time >= 3.65) {
            rewardSoundPlayed = true;
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.1F));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(0, 0, f_96543_, f_96544_, -318239466);
        graphics.m_280024_(8, 8, f_96543_ - 8, 59, -15195342, -15656409);
        graphics.m_280509_(8, 8, 11, 59, GOLD);
        graphics.m_280614_(f_96547_, f_96539_, 22, 19, TEXT, false);
        graphics.m_280614_(f_96547_, text("subtitle"), 22, 36, MUTED, false);

        double time = elapsed();
        boolean started = startNanos != 0L;
        ContainerAnimation.Frame state = ContainerAnimation.sample(time, started);
        panel(graphics, left(), top(), sceneRight(), bottom(), -15919839);
        graphics.m_280024_(left() + 1, top() + 1, sceneRight() - 1, bottom() - 1, -15721171, -16051941);
        // The horizon sits at 80% of the scene height. For example, top 70 and bottom 238 give 70
        // + 168*80/100 = 204.
        int horizon = top() + (bottom() - top()) * 80 / 100;
        int centre = (left() + sceneRight()) / 2;
        for (int line = -3; line <= 3; line++) {
            int y = horizon + line * 8;
            if (y > top() && y < bottom()) {
                graphics.m_280509_(left() + 12, y, sceneRight() - 12, y + 1, 210416853);
            }
        }
        int radius = Math.min(70, (sceneRight() - left()) / 4);
        for (int ring = radius; ring > 4; ring -= 4) {
            // Alpha rises toward the centre. The outer ring gets about 0, while small rings
            // approach 8 + 15*glow, so a glow of 1 reaches about 23. The alpha is then placed in
            // the top byte of the colour.
            int alpha = (int) ((1.0 - ring / (double) radius) * (8 + state.glow() * 15));
            graphics.m_280509_(centre - ring, horizon - ring / 4,
                    centre + ring, horizon + ring / 4, alpha << 24 | 0x0037BBD0);
        }
        graphics.m_280588_(left() + 1, top() + 1, sceneRight() - 1, bottom() - 1);
        if (!failed && mesh != null) {
            // Takes the smaller of the width-based and height-based fit, so the model stays inside
            // both dimensions, then applies the user zoom. The result is clamped to at least 1
            // when passed on.
            float fitScale = (float) Math.min((sceneRight() - left()) * 0.85 / 5.0,
                    (bottom() - top()) * 0.68 / 3.9) * zoom;
            try {
                // Before any roll the preview shows the selected item; after a roll it shows the
                // drop.
                ContainerPreviewRenderer.render(graphics, mesh, state, centre, horizon,
                        Math.max(1.0F, fitScale), yaw, pitch, drop == null ? selectedItem : drop.item());
            } catch (RuntimeException | LinkageError exception) {
                failed = true;
                LoggerFactory.getLogger(ShopScreen.class).error("Could not render shop container preview", exception);
            }
        }
        graphics.m_280618_();
        graphics.m_280168_().m_85836_();
        // The text below is drawn with the pose moved forward on z so it lands over the model. The
        // pose is popped before the side panel is drawn.
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);
        String stage = failed ? "error" : ContainerAnimation.phase(time, started);
        graphics.m_280614_(f_96547_, text(stage), left() + 12, top() + 11, failed ? -37257 : GOLD, false);
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(text("controls").getString(),
                Math.max(1, sceneRight() - left() - 24)),
                left() + 12, bottom() - 15, MUTED, false);
        // Once started, drop is never null because startOpening assigns it before setting
        // startNanos. The name appears from 3.8 seconds.
        if (started && time >= 3.8 && !failed) {
            graphics.m_280653_(f_96547_, Component.m_237115_(drop.item().nameKey()), centre, top() + 31, CYAN);
        }
        graphics.m_280262_();
        graphics.m_280168_().m_85849_();
        renderContents(graphics, started, time);

        // Maps time to the lit progress segment using the same thresholds as the sounds. For
        // example, 2.5 seconds gives 2, so three segments are gold.
        int activePhase = !started ? -1 : time < 1.25 ? 0 : time < 2.0 ? 1 : time < 3.65 ? 2 : 3;
        // Four equal segments with 4-pixel gaps. For example, a 323-pixel scene gives (323-12)/4 =
        // 77 per segment.
        int segment = Math.max(1, (sceneRight() - left() - 12) / 4);
        for (int index = 0; index < 4; index++) {
            int x = left() + index * (segment + 4);
            graphics.m_280509_(x, bottom() + 6, Math.min(sceneRight(), x + segment), bottom() + 8,
                    index <= activePhase ? GOLD : -14273724);
        }
        // The button is re-enabled only when the mesh works and the previous run has finished and
        // been granted, matching the guard in startOpening.
        openButton.f_93623_ = !failed && mesh != null && (!started || state.finished() && cosmeticGranted);
        openButton.m_93666_(text(!started ? "open" : state.finished() ? "again" : "playing"));
        graphics.m_280137_(f_96547_, f_96547_.m_92834_(text("collection_footer").getString(),
                Math.max(1, f_96543_ - 20)), f_96543_ / 2, f_96544_ - 16, MUTED);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderContents(GuiGraphics graphics, boolean started, double time) {
        int left = split(), right = f_96543_ - 16;
        panel(graphics, left, top(), right, bottom(), -15524565);
        int width = Math.max(1, right - left - 20);
        graphics.m_280614_(f_96547_, text("contents"), left + 10, top() + (f_96544_ < 260 ? 5 : 12), TEXT, false);
        graphics.m_280509_(left + 10, top() + headerHeight() - 6, right - 10, top() + headerHeight() - 5, -13351590);
        for (CosmeticItem item : CosmeticItem.values()) {
            int y = cardTop(item.ordinal());
            graphics.m_280509_(left + 7, y, right - 7, y + cardHeight() - 3,
                    item == selectedItem ? -14337973 : -15722203);
            if (item == selectedItem) graphics.m_280509_(left + 7, y, left + 9, y + cardHeight() - 3, GOLD);
            GunCosmeticRenderer.icon(graphics, left + 11, y + 2, 27, item);
            // The odds line switches wording and colour depending on whether the item is already
            // unlocked.
            Component odds = text(ClientCosmetics.unlocked(item) ? "owned_odds" : "locked_odds");
            graphics.m_280056_(f_96547_, f_96547_.m_92834_(odds.getString(), Math.max(1, right - left - 53)),
                    left + 42, y + 23, ClientCosmetics.unlocked(item) ? CYAN : MUTED, false);
        }
        int textY = cardTop(CosmeticItem.values().length) + 4;
        // The result text waits for the same 4.6-second mark at which the update claims the drop.
        if (!started || time < ContainerAnimation.DURATION) {
            return;
        }
        // Failure wording takes priority; otherwise the message depends on ownership captured at
        // roll time.
        Component result = grantFailed ? text("save_failed") : text(duplicate ? "duplicate" : "received",
                Component.m_237115_(drop.item().nameKey()));
        for (FormattedCharSequence line : f_96547_.m_92923_(result, width)) {
            // Wrapping stops before the lines reach the row of the try-on button.
            if (textY > bottom() - 39) break;
            graphics.m_280649_(f_96547_, line, left + 10, textY, grantFailed ? -37257 : CYAN, false);
            textY += 12;
        }
    }

    /**
     * Fills the background, then draws a one-pixel border with a lighter top edge.
     */
    private void panel(GuiGraphics graphics, int left, int top, int right, int bottom, int background) {
        graphics.m_280509_(left, top, right, bottom, background);
        graphics.m_280509_(left, top, right, top + 1, -13351590);
        graphics.m_280509_(left, bottom - 1, right, bottom, -14536121);
        graphics.m_280509_(left, top, left + 1, bottom, -14536121);
        graphics.m_280509_(right - 1, top, right, bottom, -14536121);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Dragging starts only for the left button inside the scene panel. The click is consumed
        // there, so it does not reach the widgets.
        if (button == 0 && mouseX >= left() && mouseX <= sceneRight()
                && mouseY >= top() && mouseY < bottom()) {
            dragging = true;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        if (dragging && button == 0) {
            yaw += (float) dx * 0.6F;
            pitch = Math.max(-5.0F, Math.min(55.0F, pitch + (float) dy * 0.4F));
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing the left button anywhere ends the drag, even outside the scene.
        if (button == 0) dragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseX >= left() && mouseX <= sceneRight() && mouseY >= top() && mouseY < bottom()) {
            // Each wheel step changes zoom by 0.08 within 0.65..1.5. For example, three steps up
            // from 1.0 give 1.24.
            zoom = Math.max(0.65F, Math.min(1.5F, zoom + (float) delta * 0.08F));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Closing, including through the close button, returns to the parent screen.
     */
    @Override public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
}
