package com.eltarex.gui;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Base for Teleport Panel screens. Renders the whole UI at a uniform scale factor chosen so the
 * panel's natural size fits inside the window.
 *
 * <p>Subclasses compute their layout in <em>virtual</em> pixels (the true screen size divided
 * by {@link #uiScale}) and wrap their drawing in {@link #pushScale}/{@link #popScale}.
 * Mouse coordinates are converted to virtual pixels with {@link #toVirtual}.
 */
public abstract class ScaledScreen extends class_437 {
    private static final float MIN_SCALE = 0.4f;
    /** Margin (in pixels) kept free so the panel never touches the window edge after scaling. */
    private static final float MARGIN = 6f;
    /** Alpha of the dim overlay drawn behind the panel. */
    protected static final int BACKDROP_ALPHA = 130;

    /** Current UI scale factor; virtual coordinate = screen coordinate / uiScale. */
    protected float uiScale = 1f;
    protected int vw;
    protected int vh;
    /** True while {@link #method_25410} is running. */
    protected boolean resizing;

    protected ScaledScreen(class_2561 title) { super(title); }

    /**
     * Fits the panel's natural size into the window minus {@link #MARGIN}, clamped to
     * [{@link #MIN_SCALE}, 1], and recomputes the virtual screen size.
     */
    protected void computeScale(int naturalW, int naturalH) {
        // The fit ratio is the smaller of the two axes, so the panel fits both ways; e.g. a
        // 400x300 panel in a 306x506 window gives min(300/400, 500/300) = 0.75.
        float fit = Math.min((field_22789 - MARGIN) / naturalW, (field_22790 - MARGIN) / naturalH);
        // Clamped to [0.4, 1] so the panel is never enlarged, and on very small windows it may
        // overflow rather than shrink below 0.4.
        uiScale = Math.max(MIN_SCALE, Math.min(1f, fit));
        // Virtual size is what layout code sees; at scale 0.75 a 306-pixel-wide window becomes 408
        // virtual pixels.
        vw = Math.round(field_22789 / uiScale);
        vh = Math.round(field_22790 / uiScale);
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        // Set before calling super so code running during the re-init can tell a resize from a
        // first open; the finally clears it even if init throws.
        resizing = true;
        try {
            super.method_25410(client, width, height);
        } finally {
            resizing = false;
        }
    }

    /** Draws the full-screen dim overlay, faded by {@code en}. */
    protected void renderBackdrop(class_4587 ms, float en) {
        // The alpha goes in the top byte with RGB zero, so the overlay is black; en is clamped so
        // the alpha stays within 0..130.
        Gfx.fill(ms, 0, 0, field_22789, field_22790, (int) (BACKDROP_ALPHA * Fx.clamp01(en)) << 24);
    }

    /** Converts a virtual-pixel offset/size to screen pixels by the uniform scale. */
    protected int toScreen(int virtual) {
        return Math.round(virtual * uiScale);
    }

    /**
     * Applies the open/close transition: a short slide and, when movement is enabled,
     * a touch of scale around ({@code cx}, {@code cy}).
     */
    protected void applyTransition(class_4587 ms, float k, float cx, float cy) {
        float e = Fx.easeOutCubic(k);
        // The slide offset shrinks from 10 to 0 as the eased value goes 0 to 1.
        ms.method_22904(0, Fx.slide((1f - e) * 10f), 0);
        if (Fx.movement()) {
            // Scale runs from 0.97 at the start of the transition to 1 at the end.
            float s = 0.97f + 0.03f * e;
            // Translate, scale, translate back, so the scale is centred on (cx, cy) rather than
            // the origin.
            ms.method_22904(cx, cy, 0);
            ms.method_22905(s, s, 1f);
            ms.method_22904(-cx, -cy, 0);
        }
    }

    /** Converts a mouse coordinate on screen to virtual pixels. */
    protected double toVirtual(double screen) {
        return screen / uiScale;
    }

    /** Pushes the uniform scale onto the matrix stack (pair with {@link #popScale}). */
    protected void pushScale(class_4587 ms) {
        ms.method_22903();
        // Z scale stays 1 so depth ordering is unaffected; every push must be matched by popScale.
        ms.method_22905(uiScale, uiScale, 1f);
    }

    protected void popScale(class_4587 ms) {
        ms.method_22909();
    }
}
