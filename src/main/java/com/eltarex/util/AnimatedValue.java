package com.eltarex.util;

/**
 * Frame-rate-independent value that eases towards its target with an exponential curve:
 * {@code value += (target - value) * (1 - e^(-speed * dt))}.
 */
public final class AnimatedValue {
    /** When set, every value snaps to its target instead of animating. */
    public static volatile boolean instant;

    private final float speed;
    private float value;
    private float target;
    private long lastNanos = -1L;

    public AnimatedValue(float initial, float speed) {
        this.value = initial;
        this.target = initial;
        this.speed = speed;
    }

    public void setTarget(float target) {
        this.target = target;
    }

    /** Jumps straight to the given value, bypassing the animation. */
    public void snap(float v) {
        this.value = v;
        this.target = v;
        this.lastNanos = -1L;
    }

    public float get() {
        if (instant) {
            value = target;
            return value;
        }
        long now = System.nanoTime();
        // On the first read after construction or snap there is no previous frame, so the clock
        // starts here and the value is returned unchanged.
        if (lastNanos < 0) {
            lastNanos = now;
            return value;
        }
        // Clamping the step to 0.1 s keeps a long pause or a stalled frame from jumping most of
        // the way to the target in a single call.
        float dt = Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        if (value != target) {
            // The factor lies in [0, 1) for non-negative speed, so the value never overshoots. For
            // example speed 10 at dt 0.016 moves about 15% of the remaining gap.
            value += (target - value) * (1f - (float) Math.exp(-speed * dt));
            // The exponential curve only approaches the target, so it snaps once the remaining gap
            // is under 0.002 to let value equal target and stop animating.
            if (Math.abs(target - value) < 0.002f) {
                value = target;
            }
        }
        return value;
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    public static int lerpColor(int from, int to, float t) {
        // t is clamped so each channel stays between its two endpoints and within 0..255.
        t = Math.max(0f, Math.min(1f, t));
        // Using >>> keeps the alpha byte positive even when the colour's top bit is set.
        int a = (int) lerp(from >>> 24 & 0xFF, to >>> 24 & 0xFF, t);
        int r = (int) lerp(from >>> 16 & 0xFF, to >>> 16 & 0xFF, t);
        int g = (int) lerp(from >>> 8 & 0xFF, to >>> 8 & 0xFF, t);
        int b = (int) lerp(from & 0xFF, to & 0xFF, t);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** Replaces the alpha channel of an ARGB colour. */
    public static int withAlpha(int color, int alpha) {
        // The alpha is clamped to 0..255 so it cannot spill into the sign bit or the red channel.
        return Math.max(0, Math.min(255, alpha)) << 24 | (color & 0xFFFFFF);
    }
}
