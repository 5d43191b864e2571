package com.eltarex.gui;

import com.eltarex.config.PanelConfig;
import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;

import net.minecraft.class_2960;

/**
 * The panel's shared visual primitives: the FX atlas coordinates, easing helpers
 * and the animation toggle state.
 */
public final class Fx {
    private Fx() {
    }

    /** The effect atlas texture. */
    public static final class_2960 ATLAS = new class_2960("eltarex", "textures/gui/fx.png");
    public static final int ATLAS_W = 64;
    public static final int ATLAS_H = 48;

    public static final int DOT_U = 0, DOT_V = 0, DOT_S = 3;
    public static final int SPARK_U = 4, SPARK_V = 0, SPARK_S = 5;
    public static final int LAMP_U = 10, LAMP_V = 0, LAMP_S = 5;
    /**
     * Crystal frames sit side by side, 6 pixels apart: 5 pixels wide plus a 1-pixel gap.
     */
    public static final int CRYSTAL_U = 16, CRYSTAL_V = 0, CRYSTAL_W = 5, CRYSTAL_H = 8, CRYSTAL_STEP = 6;
    public static final int RUNE_V = 10, RUNE_S = 7, RUNE_COUNT = 8;

    public static final int GLOW_U = 0, GLOW_V = 18, GLOW_S = 24;
    public static final int ORB_U = 26, ORB_V = 18, ORB_RING_U = 42, ORB_S = 14;

    /** Z offset that renders above item sprites. */
    public static final float Z_ABOVE_ITEMS = 200f;
    /** Tooltip plane, above everything of the panel. */
    public static final float Z_TOOLTIP = 400f;

    /**
     * Captured once at class load, so seconds() starts near zero and stays monotonic, unaffected
     * by wall-clock changes.
     */
    private static final long T0 = System.nanoTime();

    /** Seconds since this class loaded; the shared animation clock. */
    public static float seconds() {
        // Float seconds lose sub-millisecond precision after many hours of uptime.
        return (System.nanoTime() - T0) / 1e9f;
    }

    /** Applies the animation switch to {@link AnimatedValue} and refreshes the theme. */
    public static void sync() {
        // Inverts the toggle: with animations off, AnimatedValue snaps straight to its targets.
        AnimatedValue.instant = !PanelConfig.get().uiAnimations;
        ThemeManager.update();
    }

    /** Master switch: off means every animation only applies its target instantly. */
    public static boolean animations() {
        return PanelConfig.get().uiAnimations;
    }

    /** Slide-offset motion; also disabled by the reduced-motion toggle. */
    public static boolean movement() {
        PanelConfig c = PanelConfig.get();
        // Each narrower switch also needs the master switch and no reduced motion, so turning off
        // uiAnimations stops everything.
        return c.uiAnimations && !c.reducedMotion;
    }

    /** Whether the ambient particle layers run. */
    public static boolean ambient() {
        PanelConfig c = PanelConfig.get();
        return c.uiAnimations && !c.reducedMotion && c.ambientParticles;
    }

    /** Whether the cursor-tracking parallax offsets are applied at all. */
    public static boolean parallax() {
        PanelConfig c = PanelConfig.get();
        return c.uiAnimations && !c.reducedMotion && c.mouseParallax;
    }

    /** The given slide distance while movement is allowed, otherwise 0. */
    public static float slide(float pixels) {
        return movement() ? pixels : 0f;
    }

    public static float clamp01(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }

    /** Decelerating cubic easing. */
    public static float easeOutCubic(float t) {
        // The input is clamped first, so values outside 0..1 yield 0 or 1, e.g. t=0.5 gives 0.875.
        float k = 1f - clamp01(t);
        return 1f - k * k * k;
    }

    /** Scales the alpha of an ARGB color by {@code factor} (0..1). */
    public static int fade(int argb, float factor) {
        // Only alpha is scaled and RGB stays; factor is clamped, e.g. alpha 0x80 at 0.5 becomes
        // 0x40.
        int a = (int) (((argb >>> 24) & 0xFF) * clamp01(factor));
        return (a << 24) | (argb & 0xFFFFFF);
    }
}
