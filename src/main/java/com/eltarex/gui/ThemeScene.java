package com.eltarex.gui;

import com.eltarex.theme.Theme;

import net.minecraft.class_2960;
import net.minecraft.class_4587;

/**
 * Per-theme animated background scene painted inside the theme preview.
 *
 * <p>Everything here is a <b>pure function of time {@code t}</b> (no stored state):
 * <ul>
 *   <li>{@code movement=false} ⇒ frozen frame at a fixed phase;</li>
 *   <li>{@code ambient=false} ⇒ no embers, drips or motes.</li>
 * </ul>
 * {@link #render} draws the Cinderforge scene for that theme, the End scene for other
 * dimensional themes, and nothing otherwise.
 */
public final class ThemeScene {
    private static final class_2960 DRAGON =
            new class_2960("eltarex", "textures/gui/dragon.png");
    /** How far the scene is inset from the preview frame. */
    private static final int INSET = 4;

    private ThemeScene() {}

    /** Paints the scene into the preview rect. No-op for non-dimensional themes. */
    public static void render(class_4587 pose, Theme theme, int px, int py, int pw, int ph) {
        // Rects under 60 pixels on either side are skipped, which also keeps the inset width and
        // height positive.
        if (!theme.isDimensional() || pw < 60 || ph < 60) {
            return;
        }
        int x = px + INSET, y = py + INSET, w = pw - INSET * 2, h = ph - INSET * 2;
        boolean m = Fx.movement(), a = Fx.ambient();
        // With movement off, t is pinned to 3 s so every animated term gives the same frame each
        // call.
        float t = m ? Fx.seconds() : 3f;          // frozen ⇒ fixed phase, no motion
        if (theme == Theme.CINDERFORGE) {
            nether(pose, x, y, w, h, t, m, a);
        } else {
            end(pose, x, y, w, h, t, m, a);
        }
    }

    // --- deterministic rand [0,1) from integer seeds (no state) ---
    private static float hash(int i, int salt) {
        // Integer multiplication wraps on overflow, which the mixing relies on; equal (i, salt)
        // pairs always give the same value.
        int n = i * 374761393 + salt * 668265263;
        n = (n ^ (n >>> 13)) * 1274126177;
        n ^= (n >>> 16);
        // Only the low 16 bits are used, giving values from 0 to 1 inclusive, since 65535/65535 =
        // 1.
        return ((n & 0xFFFF) / 65535f);
    }

    private static int rgba(int r, int g, int b, float alpha) {
        // Channels are not masked, so callers must pass r, g, b in 0..255.
        return (Math.round(Fx.clamp01(alpha) * 255f) << 24) | (r << 16) | (g << 8) | b;
    }

    /** Lava ramp: dark red → orange → yellow-hot as {@code h} goes 0 → 1. */
    private static int lava(float h, float alpha) {
        // Clamped so drips and hot cores passing head + 0.2 above 1 stay on the ramp.
        h = Fx.clamp01(h);
        int r, g, b;
        if (h < 0.5f) {
            float k = h / 0.5f;
            // At h = 0.25, k = 0.5 gives red 203, green 75, blue 15.
            r = Math.round(150 + 105 * k);
            g = Math.round(30 + 90 * k);
            b = Math.round(10 + 10 * k);
        } else {
            float k = (h - 0.5f) / 0.5f;
            r = 255;
            g = Math.round(120 + 90 * k);
            b = Math.round(20 + 70 * k);
        }
        return rgba(r, g, b, alpha);
    }

    // ============================ CINDERFORGE (Nether) ============================

    private static void nether(class_4587 pose, int x, int y, int w, int h,
                               float t, boolean m, boolean a) {
        // 1) Smoky gradient at the top, fading out downward.
        Quads.beginColor(pose);
        for (int i = 0; i < 6; i++) {
            Quads.rect(x, y + i * 5, x + w, y + i * 5 + 5,
                    rgba(8, 3, 3, 0.30f * (1f - i / 6f)));
        }

        // 2) Basalt columns rising from the bottom.
        int cols = w / 18;
        // One column per 18 pixels; heights vary from 8 to 34 by the hash, so they stay fixed
        // between frames.
        for (int i = 0; i < cols; i++) {
            int top = 8 + (int) (hash(i, 1) * 26);
            int bx = x + 6 + i * 18 + (int) (hash(i, 2) * 3);
            Quads.rect(bx, y + h - top, bx + 14, y + h, rgba(0, 0, 0, 0.17f));          // darker side
            Quads.rect(bx, y + h - top, bx + 14, y + h - top + 1, rgba(120, 48, 28, 0.1f)); // lit cap
            Quads.rect(bx + 13, y + h - top, bx + 14, y + h, rgba(0, 0, 0, 0.1f));      // far side
        }

        // 3) Red glow rising from the lava line over the lower columns.
        for (int k = 0; k < 8; k++) {
            float f = 1f - k / 8f;
            Quads.rect(x, y + h - 4 - (k + 1) * 3, x + w, y + h - 4 - k * 3,
                    rgba(255, 80, 16, 0.15f * f * f));
        }

        int fallBottom = y + h - 8;

        // 4) Layered animated side falls.
        for (int side = 0; side < 2; side++) {
            int fx = side == 0 ? x : x + w - 4;
            Quads.rect(fx, y, fx + 4, fallBottom, rgba(10, 4, 3, 0.55f));               // wall
            Quads.rect(side == 0 ? fx + 4 : fx - 3, y,
                    side == 0 ? fx + 7 : fx, fallBottom, rgba(255, 90, 20, 0.07f));     // heat bloom
            for (int yy = y; yy < fallBottom; yy += 3) {
                float w1 = 0.5f + 0.5f * (float) Math.sin(yy * 0.21f - t * 1.6f + side * 1.7f);
                float w2 = 0.5f + 0.5f * (float) Math.sin(yy * 0.07f - t * 0.9f + side * 1.0f);
                float head = 0.15f + 0.75f * w1 * (0.55f + 0.45f * w2);
                // The last band is cut at the fall bottom so it never runs past it.
                int band = Math.min(yy + 3, fallBottom) - yy;
                Quads.rect(fx + 1, yy, fx + 3, yy + band, lava(head, 0.55f + 0.35f * head));
                Quads.rect(fx + 1, yy, fx + 2, yy + band, lava(head + 0.2f, 0.35f));    // hot core
            }
        }

        // 5) Lava pool on the lowest layer (lava line).
        int lav = y + h - 7;
        Quads.rect(x + 4, lav - 1, x + w - 4, lav + 5, rgba(10, 4, 3, 0.6f));           // bed
        for (int xx = x + 5; xx < x + w - 5; xx += 3) {
            float w1 = 0.5f + 0.5f * (float) Math.sin(xx * 0.15f + t * 1.2f);
            float head = 0.25f + 0.65f * w1;
            Quads.rect(xx, lav, Math.min(xx + 3, x + w - 5), lav + 4, lava(head, 0.7f));
        }

        // 6) Lava drips (ambient): blobs falling down the side walls, splashing on the pool.
        if (m && a) {
            for (int c = 0; c < 4; c++) {
                int side = c & 1;
                float period = 3.4f + c * 0.9f;
                // Each drip has its own period and a hashed phase offset, so the four drips never
                // fall in step.
                float f = ((t / period) + hash(c, 5)) % 1f;
                int lx0 = side == 0 ? x + 1 : x + w - 3;
                int apex = lav - y - 6;
                // The first 80% of the cycle is the fall and the last 20% the splash.
                if (f < 0.8f) {
                    float g = f / 0.8f;
                    // Squaring g makes the fall accelerate, reaching apex at g = 1, just above the
                    // pool.
                    float lx = lx0, ly = y + 2 + g * g * apex;              // easeIn fall
                    Quads.rect(lx, ly - 5, lx + 2, ly, rgba(255, 140, 30, 0.3f));   // trail
                    Quads.rect(lx, ly, lx + 2, ly + 3, rgba(255, 214, 110, 0.95f)); // blob
                } else {
                    float g = (f - 0.8f) / 0.2f;
                    Quads.rect(lx0 - 2, lav - 2, lx0 + 4, lav + 1,           // hit splash wash
                            rgba(255, 190, 70, 0.55f * (1f - g)));
                    for (int s = -1; s <= 1; s += 2) {                       // small spatter puffs
                        Quads.rect(lx0 + 1 + s * (2 + g * 5), lav - 2 - g * 7,
                                lx0 + 2 + s * (2 + g * 5), lav - 1 - g * 7,
                                rgba(255, 170, 50, 0.9f * (1f - g)));
                    }
                }
            }
        }

        // 7) Heat shimmer: faint bands rising through the scene.
        if (m) {
            for (int k = 0; k < 2; k++) {
                // The modulo wraps each band back to the bottom; the two bands start half a height
                // apart.
                float band = y + h - ((t * 7f + k * (h / 2f)) % h);
                Quads.rect(x + 8, band, x + w - 8, band + 8, rgba(255, 120, 40, 0.03f));
            }
        }
        // The colour batch must be ended before the sprite batch is begun.
        Quads.end();

        // 8) Sprite embers (ambient): rise from the lava with a wobble and fade in and out.
        if (a) {
            Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
            for (int i = 0; i < 16; i++) {
                // Ember speeds vary in five steps by i % 5, each with a hashed start position.
                float u = ((t * (0.035f + 0.02f * (i % 5))) + hash(i, 7)) % 1f;
                float ex = x + 14 + hash(i, 8) * (w - 28) + (float) Math.sin(t * 0.8f + i) * 4f;
                float ey = y + h - 10 - u * (h - 16);
                // sin(pi*u) fades each ember in from 0 and back out to 0 at the end of its rise,
                // peaking at 0.55.
                float life = (float) Math.sin(Math.PI * u) * 0.55f;
                boolean ash = (i % 3 == 0);
                int col = ash ? rgba(170, 160, 155, 1f) : rgba(255, 140, 40, 1f);
                if (!ash && (i % 5) == 1) {                                  // spark sprite
                    Quads.sprite(Math.round(ex) - 2, Math.round(ey) - 2, 5, 5, Fx.SPARK_U, Fx.SPARK_V, Fx.SPARK_S, Fx.SPARK_S,
                            Fx.fade(col, life));
                } else {                                                     // round ember
                    Quads.sprite(Math.round(ex) - 1, Math.round(ey) - 1, 3, 3, Fx.DOT_U, Fx.DOT_V, Fx.DOT_S, Fx.DOT_S,
                            Fx.fade(col, life));
                }
            }
            Quads.end();
        }
    }

    // ============================ VOID CITADEL (End) ============================

    private static void end(class_4587 pose, int x, int y, int w, int h,
                            float t, boolean m, boolean a) {
        // 1) Dragon silhouette far back: one 262x190 frame drawn at 90%.
        float dw = 262f * 0.90f, dh = 190f * 0.90f;
        // One fly-by takes 110 s; s goes 0 to 1 as the dragon moves from fully off the left edge
        // to fully off the right.
        float s = m ? (t / 110f) % 1f : 0.42f;          // slow fly-by
        float cx = x - dw / 2f + s * (w + dw);
        float band = m ? (float) Math.sin(t * 0.21f) * 9f + (s - 0.5f) * 16f : 0f;
        float dcy = y + h * 0.40f + band;
        // Frames cycle 0,1,2,1 at 0.8 steps per second; the & 3 keeps the index in 0..3.
        int frame = m ? new int[]{0, 1, 2, 1}[(int) (t * 0.8f) & 3] : 1;
        // The dragon fades over the first and last 8% of its pass, so it never pops in at the
        // edges.
        float env = Math.min(1f, Math.min(s, 1f - s) / 0.08f);
        float dragonAlpha = 0.40f + 0.12f * (m ? (float) Math.sin(t * 0.17f) : 0f);
        Quads.beginSprite(pose, DRAGON, 786, 190);
        // The atlas is three 262-pixel frames wide; the draw is clipped to the scene rect.
        Quads.spriteClipped(cx - dw / 2f, dcy - dh / 2f, dw, dh,
                frame * 262, 0, 262, 190, false,
                rgba(8, 3, 16, dragonAlpha * env), x, y, x + w, y + h);
        Quads.end();

        // 2) Void gradient (near-black at the top ↓ deep plum).
        Quads.beginColor(pose);
        for (int i = 0; i < 12; i++) {
            float f = i / 11f;
            // Integer math spreads the rounding so the 12 bands tile the full height without gaps.
            int y0 = y + i * h / 12, y1 = y + (i + 1) * h / 12;
            Quads.rect(x, y0, x + w, y1,
                    rgba(Math.round(4 + 30 * f), Math.round(2 + 12 * f), Math.round(10 + 50 * f),
                            0.34f - 0.14f * f));
        }

        // 3) Stars with per-star phase + rate twinkle (every seventh gets a small side flare).
        for (int i = 0; i < 30; i++) {
            float bx = x + 6 + hash(i, 11) * (w - 12);
            float by = y + 6 + hash(i, 12) * (h - 12);
            float tw = m ? 0.5f + 0.5f * (float) Math.sin(t * (0.6f + hash(i, 13)) + i) : 0.5f;
            float ma = 0.10f + 0.22f * tw;
            Quads.rect(bx, by, bx + 1, by + 1, rgba(225, 215, 255, ma));
            if (i % 7 == 0) {
                Quads.rect(bx - 1, by, bx, by + 1, rgba(225, 215, 255, ma * 0.5f)); // flare
                Quads.rect(bx + 1, by, bx + 2, by + 1, rgba(225, 215, 255, ma * 0.5f));
            }
        }

        // 4) Floating islands (flat-topped blobs) with a slow bob + one statue.
        float[][] isl = {{0.15f, 0.34f, 44f}, {0.82f, 0.22f, 34f}, {0.62f, 0.72f, 28f}};
        for (int i = 0; i < isl.length; i++) {
            float iwd = isl[i][2];
            float ix = x + isl[i][0] * w;
            float iy = y + isl[i][1] * h + (m ? (float) Math.sin(t * 0.35f + i * 2f) * 2f : 0f);
            // The island is drawn as rows down to a third of its width, narrowing by k to the 0.8
            // power.
            int half = (int) (iwd / 3);
            for (int yy = 0; yy < half; yy++) {
                float k = 1f - (float) yy / half;
                float sw = (iwd / 2f) * (float) Math.pow(k, 0.8f);
                // Rows under one pixel are invisible, so the loop stops there.
                if (sw < 1f) {
                    break;
                }
                // The top two rows get a light crust colour, the rest the dark underside.
                int shade = yy < 2 ? rgba(118, 110, 88, 0.3f) : rgba(34, 24, 54, 0.5f);
                Quads.rect(ix - sw, iy + yy, ix + sw, iy + yy + 1, shade);
            }
            if (i == 0) { // statue on isl0
                Quads.rect(ix - 2, iy - 5, ix, iy, rgba(70, 48, 100, 0.55f));
                Quads.rect(ix + 6, iy - 3, ix + 8, iy, rgba(70, 48, 100, 0.55f));
            }
        }

        // 5) Obsidianesque frame (layered with a bright bevel) + fake End-City brace.
        for (int side = 0; side < 2; side++) {
            for (int step = 0; step < 4; step++) {                           // beveled cap
                // Each step is 5 pixels shorter than the one above, mirrored on the right side.
                float x0 = side == 0 ? x + 3 : x + w - 3 - (4 - step) * 5;
                float x1 = side == 0 ? x + 3 + (4 - step) * 5 : x + w - 3;
                float ty = y + 3 + step * 3;
                Quads.rect(x0, ty, x1, ty + 3, rgba(88, 52, 112, 0.6f));
                Quads.rect(x0, ty, x1, ty + 1, rgba(176, 132, 206, 0.45f));   // bevel lip
            }
            for (int step = 0; step < 2; step++) {                           // End-City brace
                float x0 = side == 0 ? x + 3 : x + w - 3 - (2 - step) * 7;
                float x1 = side == 0 ? x + 3 + (2 - step) * 7 : x + w - 3;
                float by = y + h - 3 - step * 4;
                Quads.rect(x0, by - 4, x1, by, rgba(150, 142, 110, 0.2f));
                Quads.rect(x0, by - 4, x1, by - 3, rgba(220, 212, 176, 0.18f));
            }
            // Purpur wall + a breath of end-rod light.
            float wx = side == 0 ? x + 1 : x + w - 3;
            Quads.rect(wx, y + 16, wx + 2, y + h - 12, rgba(70, 44, 96, 0.28f));
            for (int yy = y + 16; yy < y + h - 12; yy += 4) {
                float f = 0.5f + 0.5f * (float) Math.sin(yy * 0.12f - t * 1.1f + side * 2f);
                Quads.rect(wx, yy, wx + 2, Math.min(yy + 4, y + h - 12),
                        rgba(190, 100, 232, 0.05f + 0.30f * f * f));
            }
        }
        Quads.end();

        // 6) Effects via the sprite atlas: crystal bloom + shards + portal motes.
        Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
        float[][] crys = {{10, 30}, {w - 16, 40}, {12, h - 24}, {w - 18, h - 30}};
        for (int i = 0; i < crys.length; i++) {
            float bob = m ? (float) Math.sin(t * 1.2f + i * 1.7f) * 1.5f : 0f;
            float pulse = 0.5f + 0.5f * (m ? (float) Math.sin(t * 1.6f + i) : 0f);
            float cx0 = x + crys[i][0], cy = y + crys[i][1] + bob;
            Quads.sprite(cx0 - 9, cy - 8, 24, 24, Fx.GLOW_U, Fx.GLOW_V, Fx.GLOW_S, Fx.GLOW_S,
                    rgba(208, 90, 220, 0.10f + 0.12f * pulse));                  // bloom
            Quads.sprite(Math.round(cx0), Math.round(cy), 5, 8, Fx.CRYSTAL_U + (i % 3) * Fx.CRYSTAL_STEP, Fx.CRYSTAL_V, Fx.CRYSTAL_W, Fx.CRYSTAL_H,
                    rgba(214, 150, 240, 0.55f + 0.20f * pulse));                 // shard
        }
        if (a) {                                                          // portal motes rising
            for (int i = 0; i < 14; i++) {
                // Mote speeds vary in four steps with hashed phase, rising and fading like the
                // embers.
                float u = ((t * (0.03f + 0.015f * (i % 4))) + hash(i, 21)) % 1f;
                float ex = x + 10 + hash(i, 22) * (w - 20) + (float) Math.sin(t * 0.6f + i * 1.3f) * 5f;
                float ey = y + h - 8 - u * (h - 14);
                float life = (float) Math.sin(Math.PI * u) * 0.45f;
                int col = (i % 3 == 0) ? rgba(235, 220, 255, 1f) : rgba(190, 100, 232, 1f);
                Quads.sprite(Math.round(ex) - 1, Math.round(ey) - 1, 3, 3, Fx.DOT_U, Fx.DOT_V, Fx.DOT_S, Fx.DOT_S,
                        Fx.fade(col, life));
            }
        }
        Quads.end();
    }
}
