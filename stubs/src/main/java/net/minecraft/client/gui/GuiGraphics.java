// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics, not the game's code: it draws with AWT.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public final class GuiGraphics {
    /** A string drawn this frame, where it landed. */
    public record Text(String text, int x, int y) {}

    public final List<Text> drawn = new ArrayList<>();
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(new BufferBuilder(256));
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphics(Graphics2D graphics) { this.graphics = graphics; }

    /** Runs a 2D draw with the pose's translation and scale applied. */
    private void placed(Runnable draw) {
        Matrix4f m = pose.m_85850_().m_252922_();
        AffineTransform saved = graphics.getTransform();
        // Only the scale on each axis and the translation are taken from the pose, so a rotation
        // or z part is dropped, while Minecraft applies the whole matrix.
        graphics.transform(new AffineTransform(m.m00(), 0, 0, m.m11(), m.m30(), m.m31()));
        draw.run();
        graphics.setTransform(saved);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        placed(() -> {
            graphics.setColor(new Color(color, true));
            graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        });
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        placed(() -> {
            graphics.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
            graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        });
    }

    private int text(Font font, String text, Style style, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        // A style colour here makes the text fully opaque, while in Minecraft it replaces only
        // red, green and blue and keeps the alpha of the colour passed in.
        if (style.color() != null) color = 0xFF000000 | style.color();
        int shown = color;
        Matrix4f m = pose.m_85850_().m_252922_();
        drawn.add(new Text(text, Math.round(m.m00() * x + m.m30()), Math.round(m.m11() * y + m.m31())));
        placed(() -> {
            graphics.setFont(new java.awt.Font(java.awt.Font.DIALOG, Boolean.TRUE.equals(style.bold()) ? java.awt.Font.BOLD : java.awt.Font.PLAIN, 8));
            if (shadow) {
                graphics.setColor(new Color((shown & 0xFCFCFC) >> 2 | shown & 0xFF000000, true));
                graphics.drawString(text, x + 1, y + 8);
            }
            graphics.setColor(new Color(shown, true));
            graphics.drawString(text, x, y + 7);
        });
        // This returns the end of the text with no extra pixel for a drawn shadow, while
        // Minecraft's font adds one when the shadow is drawn.
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return text(font, text.getString(), text.style(), x, y, color, shadow); }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return text(font, text, Style.EMPTY, x, y, color, shadow); }

    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) { return m_280649_(font, text, x, y, color, true); }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return text(font, text.text(), text.style(), x, y, color, shadow); }

    public void m_280653_(Font font, Component text, int centreX, int y, int color) {
        text(font, text.getString(), text.style(), centreX - font.m_92895_(text.getString()) / 2, y, color, true);
    }

    public void m_280137_(Font font, String text, int centreX, int y, int color) {
        text(font, text, Style.EMPTY, centreX - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
        graphics.setClip(scissors.peek());
    }

    public void m_280618_() {
        scissors.pop();
        graphics.setClip(scissors.peek());
    }

    public PoseStack m_280168_() { return pose; }

    public MultiBufferSource.BufferSource m_280091_() { return buffers; }

    public void m_280262_() { buffers.m_109911_(); }
}
