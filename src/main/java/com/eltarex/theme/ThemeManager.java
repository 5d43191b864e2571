package com.eltarex.theme;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eltarex.config.PanelConfig;
import com.eltarex.gui.Fx;
import com.eltarex.gui.Gfx;
import com.eltarex.gui.Quads;
import com.eltarex.gui.ThemeScene;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_5481;
import net.minecraft.class_757;

/**
 * Home of the theme system.
 *
 * <p>Owns the active {@linkplain #theme() theme} and the set of textured
 * primitives: nine-slice frames, buttons, the toggle switch, its socket,
 * scrollbars, dividers, tooltips and themed text.
 *
 * <p>The switching decision is {@link ThemeResolver}. The active theme is
 * re-derived from the configured mode and the current dimension in
 * {@link #update()}; a change starts a short veil dissolve drawn by
 * {@link #drawTransitionVeil}.
 */
public final class ThemeManager {
    // Rows of the 16x80 button sheet, one 16px cell per state.
    private static final int BTN_NORMAL = 0;
    private static final int BTN_HOVER = 1;
    private static final int BTN_PRESSED = 2;
    private static final int BTN_DISABLED = 3;
    private static final int BTN_FOCUSED = 4;

    public static final int SOCKET_SIZE = 28;
    public static final int TOGGLE_W = 24;
    public static final int TOGGLE_H = 12;
    public static final int SCROLLBAR_W = 6;

    /** Length of the dissolve veil played when the active theme changes. */
    private static final long VEIL_MS = 360L;
    /** Peak opacity of that veil. */
    private static final float VEIL_MAX = 0.82F;

    private static Theme current;
    private static boolean byDimension;

    private ThemeManager() {}

    // ---- Active theme and switching ----

    /** The theme currently in effect, resolving it first if none has been set yet. */
    public static Theme theme() {
        // Read once into a local so the return does not depend on a second read of the static
        // field.
        Theme t = current;
        if (t == null) {
            update();
            t = current;
        }
        return t;
    }

    /** Whether the active theme was chosen automatically from the dimension. */
    public static boolean isChosenByDimension() {
        // Called for its side effect: forces a first resolution so byDimension is not read before
        // update() has ever run.
        theme();
        return byDimension;
    }

    /**
     * Re-derive the active theme from configuration and the current dimension,
     * starting a dissolve veil whenever it changes from a previously set theme.
     */
    public static void update() {
        PanelConfig c = PanelConfig.get();
        ThemeResolver.Result r = ThemeResolver.resolve(
                c.autoDimensionThemes, c.overworldTheme(), c.manualTheme(),
                DimensionDetector.current());
        // byDimension is refreshed on every call even when the theme is unchanged, so the flag can
        // change without a veil or theme switch.
        byDimension = r.byDimension;
        if (r.theme != current) {
            if (current != null) {
                // Only a switch away from an already-set theme starts the veil; the first
                // resolution leaves changedAt at Long.MIN_VALUE, so opening a screen never plays a
                // dissolve.
                changedAt = System.nanoTime();
            }
            current = r.theme;
        }
    }

    /**
     * Long.MIN_VALUE is the "no veil running" sentinel; drawTransitionVeil resets to it once the
     * veil has finished.
     */
    private static long changedAt = Long.MIN_VALUE;

    /** Dissolve the area into the new theme after a switch. */
    public static void drawTransitionVeil(class_4587 pose, int x, int y, int w, int h) {
        if (changedAt == Long.MIN_VALUE || !Fx.animations()) {
            return;
        }
        // Elapsed nanoseconds to a 0..1 progress over VEIL_MS; for example 180 ms after a switch
        // gives t = 0.5.
        float t = (System.nanoTime() - changedAt) / 1_000_000F / VEIL_MS;
        if (t >= 1F) {
            // Clearing the sentinel here stops further clock reads until the next theme change.
            changedAt = Long.MIN_VALUE;
            return;
        }
        // Opacity falls off quadratically: at t = 0.5 the veil is VEIL_MAX * 0.25, about 0.2, so
        // most of the fade happens early.
        float k = 1F - t;
        int base;
        // The veil colour follows the new theme, since current was replaced before the veil
        // starts.
        switch (theme()) {
            case DARK -> base = 0xFF14101F;
            case CINDERFORGE -> base = 0xFF1A0E0C;
            case VOID_CITADEL -> base = 0xFF0B0914;
            default -> base = 0xFF9A9AA2;
        }
        Gfx.fill(pose, x, y, x + w, y + h, Fx.fade(base, VEIL_MAX * k * k));
    }

    // ---- Panel frame ----

    /** The whole-panel frame. */
    public static void drawPanel(class_4587 pose, int x, int y, int w, int h) {
        Theme t = theme();
        NineSlice.draw(pose, t.panel, 32, 32, x, y, w, h,
                0, 0, 32, 32, 8, 8, true, 1F);
        // Theme scene art, painted over the frame.
        ThemeScene.render(pose, t, x, y, w, h);
    }

    /** A slot frame. */
    public static void drawSlot(class_4587 pose, int x, int y, int w, int h) {
        NineSlice.draw(pose, theme().slot, 12, 12, x, y, w, h,
                0, 0, 12, 12, 3, 3, false, 1F);
    }

    /** A list row background. */
    public static void drawRow(class_4587 pose, int x, int y, int w, int h) {
        NineSlice.draw(pose, theme().row, 8, 8, x, y, w, h,
                0, 0, 8, 8, 2, 2, false, 1F);
    }

    // ---- Buttons ----

    /**
     * A button: normal / pressed / disabled / focused as nine-slice rows, with
     * the hover row faded by {@code hover} on top.
     */
    public static void drawButton(class_4587 pose, int x, int y, int w, int h, float hover, float press,
                                  boolean focused, boolean enabled) {
        Theme t = theme();
        int state;
        if (!enabled) {
            state = BTN_DISABLED;
        } else if (press > 0.5F) {
            state = BTN_PRESSED;
        } else if (focused) {
            state = BTN_FOCUSED;
        } else {
            state = BTN_NORMAL;
        }
        // The sheet is 16 wide and 80 tall; the row offset is state * 16, so BTN_FOCUSED (4) reads
        // v = 64.
        NineSlice.draw(pose, t.button, 16, 80,
                x, y, w, h, 0, state * 16, 16, 16, 4, 4, false, 1F);
        // The hover wash is skipped while disabled or pressed, so the pressed row is never tinted.
        if (enabled && press <= 0.5F && hover > 0.01F) {
            // Hover wash; focused buttons get a weaker one so the focus fill still shows.
            float wash = focused ? hover * 0.6F : hover;
            NineSlice.draw(pose, t.button, 16, 80,
                    x, y, w, h, 0, 16, 16, 16, 4, 4, false, wash);
        }
    }

    /** A centred button label in the theme's button text colour, nudged down a
     *  pixel while pressed. */
    public static void drawButtonLabel(class_4587 pose, class_327 font, class_2561 label,
                                       int x, int y, int w, int h, boolean enabled, boolean pressed) {
        Theme t = theme();
        int color = enabled ? t.buttonText : t.buttonDisabledText;
        // Centres by the label's pixel width; 8 is taken as the text height for vertical centring.
        int tx = x + (w - font.method_27525(label)) / 2;
        int ty = y + (h - 8) / 2 + (pressed ? 1 : 0);
        if (enabled) {
            Gfx.shadow(font, pose, label, tx, ty, color);
        } else {
            Gfx.draw(font, pose, label, tx, ty, color);
        }
    }

    // ---- Toggle and socket ----

    /**
     * The toggle switch: the off track with the on track faded in, and a knob
     * sliding across as {@code onAnim} ramps 0->1.
     */
    public static void drawToggle(class_4587 pose, int x, int y, float onAnim) {
        Theme t = theme();
        blit(pose, t.toggle, x, y, 0, 0, TOGGLE_W, TOGGLE_H, 24, 32, 1F);
        if (onAnim > 0.01F) {
            blit(pose, t.toggle, x, y, 0, TOGGLE_H, TOGGLE_W, TOGGLE_H,
                    24, 32, onAnim);
            // An accent-coloured glow around the knob grows as the switch turns on.
            int kx = x + 2 + Math.round(12F * onAnim);
            Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
            Quads.sprite(kx - 6, y - 4, 20F, 20F, Fx.GLOW_U, Fx.GLOW_V, Fx.GLOW_S, Fx.GLOW_S,
                    Fx.fade(t.accent, onAnim * 0.45F));
            Quads.end();
        }
        // Recomputed outside the branch because the knob is drawn even when fully off.
        int kx = x + 2 + Math.round(12F * onAnim);
        // The off and on knob sprites cross-fade with complementary alphas, so the knob stays
        // fully covered mid-slide.
        blit(pose, t.toggle, kx, y + 2, 0, 24, 8, 8, 24, 32, 1F - onAnim);
        if (onAnim > 0.01F) {
            blit(pose, t.toggle, kx, y + 2, 8, 24, 8, 8, 24, 32, onAnim);
        }
    }

    /**
     * The scrollbar: track plus a thumb that grows by a pixel on each side while
     * hot, with the hover overlay faded over the thumb.
     */
    public static void drawScrollbar(class_4587 pose, int x, int y, int h, int thumbTop, int thumbH, float hot) {
        Theme t = theme();
        NineSlice.draw(pose, t.scroll, 12, 6,
                x, y, SCROLLBAR_W, h, 0, 0, 6, 6, 2, 2, false, 1F);
        // The thumb widens by one pixel each side only once hot passes 0.5; below that only the
        // overlay fades in.
        int grow = hot > 0.5F ? 1 : 0;
        NineSlice.draw(pose, t.scroll, 12, 6,
                x - grow, thumbTop, SCROLLBAR_W + 2 * grow, thumbH, 6, 0, 6, 6, 2, 2, false, 1F);
        if (hot > 0.01F) {
            Gfx.fill(pose, x - grow + 2, thumbTop + 2, x + SCROLLBAR_W + grow - 2, thumbTop + thumbH - 2,
                    Fx.fade(t.hoverOverlay, hot * 1.5F));
        }
    }

    /** Horizontal rule. */
    public static void drawDivider(class_4587 pose, int x, int y, int w) {
        NineSlice.draw(pose, theme().divider, 32, 5, x, y, w, 5, 0, 0, 32, 5, 8, 0, true, 1F);
    }

    /** The recessed socket frame. */
    public static void drawSocket(class_4587 pose, int x, int y) {
        blit(pose, theme().socket, x, y, 0, 0, SOCKET_SIZE, SOCKET_SIZE, 28, 28, 1F);
    }

    /** Draw one texture region at the given alpha, then reset the shader colour to white. */
    public static void blit(class_4587 pose, class_2960 tex, int x, int y, int u, int v,
                            int w, int h, int texW, int texH, float alpha) {
        // Each blit sets its own shader, texture and blend state, so callers need not prepare
        // render state.
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.setShaderColor(1F, 1F, 1F, alpha);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        Gfx.blit(pose, x, y, u, v, w, h, texW, texH);
        // Shader colour and blend are reset afterwards so the alpha does not leak into later
        // draws.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
    }

    /** A route strip frame. */
    public static void drawRoute(class_4587 pose, int x, int y, int w, int h) {
        NineSlice.draw(pose, theme().route, 24, 24,
                x, y, w, h, 0, 0, 24, 24, 6, 6, false, 1F);
    }

    /** The tooltip frame, faded by {@code alpha}. */
    public static void drawTooltipFrame(class_4587 pose, int x, int y, int w, int h, float alpha) {
        NineSlice.draw(pose, theme().tooltip, 12, 12,
                x, y, w, h, 0, 0, 12, 12, 4, 4, false, alpha);
    }

    /** A decorative wing, the left or right half of the wing texture. */
    public static void drawWing(class_4587 pose, int x, int y, boolean left) {
        blit(pose, theme().wing, x, y, left ? 0 : 48, 0, 48, 9, 96, 9, 1F);
    }

    /**
     * A glow sweeping clockwise around the frame's perimeter: a bright head at
     * {@code phase} with a fading tail, in {@code argb}, faded by {@code strength}.
     */
    public static void drawBorderGlow(class_4587 pose, int x, int y, int w, int h,
                                      float phase, int argb, float strength) {
        // Frames under 4px on a side are skipped.
        if (strength <= 0.01F || w < 4 || h < 4) {
            return;
        }
        // A run of unit cells stepping along the border, from the sweep head
        // back along the tail - brightest at the head.
        int per = 2 * w + 2 * h - 4;
        // phase in 0..1 picks the head's position along the perimeter, starting at the top-left
        // corner.
        int head = (int) (phase * per);
        int len = 26;
        Quads.beginColor(pose);
        for (int k = 0; k < len; k++) {
            // floorMod wraps the tail back past the start, so a head near 0 trails onto the left
            // edge.
            int p = Math.floorMod(head - k, per);
            int px;
            int py;
            // Perimeter positions run clockwise: top edge, right edge (skipping its top corner),
            // bottom edge right to left, then left edge upward; each corner is visited once.
            if (p < w) {
                px = x + p;
                py = y;
            } else if (p < w + h - 1) {
                px = x + w - 1;
                py = y + 1 + (p - w);
            } else if (p < 2 * w + h - 2) {
                px = x + w - 2 - (p - (w + h - 1));
                py = y + h - 1;
            } else {
                px = x;
                py = y + h - 2 - (p - (2 * w + h - 2));
            }
            // The tail dims quadratically from full at the head to near zero at the 26th cell.
            float f = 1F - (float) k / len;
            Quads.rect(px, py, px + 1, py + 1, Fx.fade(argb, strength * f * f));
        }
        Quads.end();
    }

    /**
     * The focus ring for keyboard-selected controls: a bright 1px outline just
     * outside the bounds plus a soft accent halo. Pulses gently when
     * animations are on; {@code amount} fades it.
     */
    public static void drawFocusRing(class_4587 pose, int x, int y, int w, int h, float amount) {
        Theme t = theme();
        // The pulse swings opacity between 0.4 and 1.0 when animations are on, and stays at 1 when
        // they are off.
        float pulse = Fx.animations() ? 0.7F + 0.3F * (float) Math.sin(Fx.seconds() * 5F) : 1F;
        int c = Fx.fade(t.iconOnButton, amount * pulse);
        int soft = Fx.fade(t.accent, amount * 0.5F);
        Quads.beginColor(pose);
        // Soft halo ring (1px outside the hard ring).
        Quads.rect(x - 2, y - 2, x + w + 2, y - 1, soft);
        Quads.rect(x - 2, y + h + 1, x + w + 2, y + h + 2, soft);
        Quads.rect(x - 2, y - 1, x - 1, y + h + 1, soft);
        Quads.rect(x + w + 1, y - 1, x + w + 2, y + h + 1, soft);
        // Hard ring.
        Quads.rect(x - 1, y - 1, x + w + 1, y, c);
        Quads.rect(x - 1, y + h, x + w + 1, y + h + 1, c);
        Quads.rect(x - 1, y, x, y + h, c);
        Quads.rect(x + w, y, x + w + 1, y + h, c);
        Quads.end();
    }

    // ---- Text ----

    /** A title line in the title color. */
    public static void drawTitle(class_4587 pose, class_327 font, class_2561 text, float x, float y) {
        Theme t = theme();
        // Titles use the theme's bodyShadow flag as well, so titles and body text share one shadow
        // setting.
        if (t.bodyShadow) {
            Gfx.shadow(font, pose, text, x, y, t.titleText);
        } else {
            Gfx.draw(font, pose, text, x, y, t.titleText);
        }
    }

    /** A text line in the body color. */
    public static void drawBody(class_4587 pose, class_327 font, class_2561 text, float x, float y) {
        Theme t = theme();
        if (t.bodyShadow) {
            Gfx.shadow(font, pose, text, x, y, t.bodyText);
        } else {
            Gfx.draw(font, pose, text, x, y, t.bodyText);
        }
    }

    /** A pre-split text line in the body color. */
    public static void drawBody(class_4587 pose, class_327 font, class_5481 text, float x, float y) {
        Theme t = theme();
        if (t.bodyShadow) {
            Gfx.shadow(font, pose, text, x, y, t.bodyText);
        } else {
            Gfx.draw(font, pose, text, x, y, t.bodyText);
        }
    }

    /** A small annotation in the muted color, never shadowed. */
    public static void drawMuted(class_4587 pose, class_327 font, class_2561 text, float x, float y) {
        Gfx.draw(font, pose, text, x, y, theme().mutedText);
    }
}
