package com.eltarex.gui;

import com.eltarex.theme.ThemeManager;

import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_4587;

/**
 * Rich, <i>anchored</i> tooltips. A single pending tooltip is requested during the widget
 * render pass and resolved once at the end: the first request after {@link #begin} wins, so
 * exactly one tooltip is ever visible. The frame is drawn by
 * {@link ThemeManager#drawTooltipFrame}; the tooltip fades in after a short delay.
 */
public final class TooltipManager {
    private static final int TITLE_COLOR = 0xFFEADFFF;
    private static final int BODY_COLOR = 0xFFB9B0CC;  // secondary text

    /** Dwell before a tooltip starts to appear, and the length of its fade-in. */
    private static final long DELAY_MS = 70;
    private static final float FADE_MS = 130f;

    private Object pendingOwner;
    private List<class_2561> pendingLines;
    private int pendingX;
    private int pendingY;

    private Object shownOwner;
    private long shownSince;

    /** Clears the pending request; called at the top of the widget render pass. */
    public void begin() {
        pendingOwner = null;
        pendingLines = null;
    }

    /** Registers a candidate tooltip for this frame. The first request after {@link #begin} wins. */
    public void request(Object owner, List<class_2561> lines, int anchorX, int anchorY) {
        // Only the first non-empty request of a frame is kept; later ones are ignored until begin.
        if (pendingOwner == null && lines != null && !lines.isEmpty()) {
            pendingOwner = owner;
            pendingLines = lines;
            pendingX = anchorX;
            pendingY = anchorY;
        }
    }

    /** Draws the pending tooltip, if any, anchored near the triggering widget. */
    public void render(class_4587 pose, class_327 font, int screenW, int screenH) {
        // With no request the shown owner is cleared, so returning to the same widget restarts the
        // delay.
        if (pendingOwner == null) {
            shownOwner = null;
            return;
        }
        long now = class_156.method_658();
        // Owners are compared by identity; a new owner restarts the delay and fade.
        if (pendingOwner != shownOwner) {
            shownOwner = pendingOwner;
            shownSince = now;
        }
        // Before 70 ms vis is negative and nothing is drawn; it reaches 1 at 200 ms. With
        // animations off it shows at once.
        float vis = Fx.animations() ? Fx.clamp01((float) (now - shownSince - DELAY_MS) / FADE_MS)
                : 1f;
        if (vis <= 0f) {
            return;
        }
        List<class_2561> lines = pendingLines;
        int textW = 0;
        for (int i = 0; i < lines.size(); i++) {
            textW = Math.max(textW, font.method_27525(lines.get(i)));
        }
        int n = lines.size();
        int w = textW + 14;
        // For 3 lines: 30 + 8 padding + 2 spacer = 40 pixels.
        int h = n * 10 + 8 + (n > 1 ? 2 : 0); // blank spacer between title and body
        int tx = pendingX + 12;
        int ty = pendingY + 12 + (int) Fx.slide((1f - vis) * 3f); // + rise into place
        if (tx + w > screenW - 4) {
            // Flips to the left of the anchor when it would cross the right edge, but never past 4
            // pixels from the left.
            tx = Math.max(4, pendingX - w - 8); // flip left to stay on screen
        }
        if (ty + h > screenH - 4) {
            ty = Math.max(4, screenH - h - 4);
        }

        pose.method_22903();
        // Z 400 puts the tooltip above other UI drawn in the same pass; the push and pop keep it
        // from leaking.
        pose.method_22904(0, 0, Fx.Z_TOOLTIP); // draw above the rest of the UI
        ThemeManager.drawTooltipFrame(pose, tx, ty, w, h, vis);
        int lineY = ty + 5;
        for (int i = 0; i < n; i++) {
            class_2561 line = lines.get(i);
            if (i == 0) {
                Gfx.shadow(font, pose, line, tx + 7, lineY, Fx.fade(TITLE_COLOR, vis));
                lineY += n > 1 ? 12 : 10; // skip the spacer row
            } else {
                Gfx.draw(font, pose, line, tx + 7, lineY, Fx.fade(BODY_COLOR, vis));
                lineY += 10;
            }
        }
        pose.method_22909();
    }
}
