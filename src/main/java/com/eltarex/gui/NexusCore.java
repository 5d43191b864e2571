package com.eltarex.gui;

import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_4587;

/**
 * The Nexus core — an animated orb with an item in its center. Renders in two passes around the item:
 * first the side wings, runes, backdrop glow and the <b>back</b> halves of the orbiting rings and
 * crystals, then the item and its socket, then the <b>front</b> halves plus particles pushed forward to
 * z 200 so they draw over the item. The magma core draws one flat halo instead of rings and crystals;
 * the eye core draws a single ring and no crystals.
 */
public final class NexusCore {
    /**
     * Ring and crystal phases wrap at 2π so their float values stay small over long sessions.
     */
    private static final float TAU = (float) (Math.PI * 2);
    /** Hit radius around the center that counts as hovering the core. */
    private static final float HIT_RADIUS = 18f;

    // ---- rings (each an independent tilted ellipse of dots) -------------------------------------------
    private static final float[] RING_RX    = { 22f, 17f, 28f };
    private static final float[] RING_RY    = { 7f, 6f, 5f };
    private static final float[] RING_TILT  = { -0.35f, 0.55f, 0.1f };   // radians
    private static final float[] RING_SPEED = { 0.9f, -0.6f, 0.35f };    // rad/sec (sign = direction)
    private static final int[]   RING_DOTS  = { 14, 11, 9 };
    /**
     * Crystal count must not exceed the length of the CRYSTAL_* arrays.
     */
    private static final int CRYSTALS = 3;

    // ---- crystals (small gems orbiting the core) ------------------------------------------------------
    private static final float[] CRYSTAL_RX     = { 34f, 40f, 31f };
    private static final float[] CRYSTAL_RY     = { 11f, 8f, 13f };
    private static final float[] CRYSTAL_SPEED  = { 0.28f, -0.2f, 0.16f };
    private static final float[] CRYSTAL_START  = { 0.4f, 2.7f, 4.9f };

    // ---- floating motes --------------------------------------------------------------------------------
    private static final int PARTICLES  = 10;   // total motes
    private static final int BASE_PARTICLES = 4; // always drifting; rest appear on hover

    // ---- side rune-wings -------------------------------------------------------------------------------
    private static final int WING_W     = 48;   // side-wing width
    private static final int RUNES_PER_WING = 3;

    /** Current angle of each ring, in radians. */
    private final float[] phase = { 0.6f, 2.0f, 4.1f };
    /**
     * Copied from CRYSTAL_START so each instance advances its own phases without touching the
     * constants.
     */
    private final float[] crystalPhase = { CRYSTAL_START[0], CRYSTAL_START[1], CRYSTAL_START[2] };
    /**
     * Negative until the first render, which makes the first frame's time step zero.
     */
    private float lastSeconds = -1f;

    private final AnimatedValue hover = new AnimatedValue(0f, 12f);
    /** Smoothed normalized cursor offset (nx/ny), used for the parallax shift. */
    private final AnimatedValue parallaxX = new AnimatedValue(0f, 7f);
    private final AnimatedValue parallaxY = new AnimatedValue(0f, 7f);

    /** What the center slot holds. {@link #EMPTY} leaves the seat bare. */
    public enum Slot { NORMAL, GOLD, EMPTY }

    private final List<class_2561> tooltip;
    private Slot slot = Slot.NORMAL;
    private float itemX, itemY, itemSize = 16f; // item position and size (set each render)

    public NexusCore(List<class_2561> tooltip) {
        this.tooltip = tooltip;
    }

    /** The tooltip lines this core was created with. */
    public List<class_2561> tooltipLines() {
        return tooltip;
    }

    /** Sets what the center slot holds. */
    public void setSlot(Slot slot) {
        this.slot = slot;
    }

    public float itemX() { return itemX; }
    public float itemY() { return itemY; }
    public float itemSize() { return itemSize; }

    /** GUI-space hit test against the small, fixed circle around the core's center. */
    public boolean contains(double mx, double my, int cx, int cy) {
        double dx = mx - cx, dy = my - cy;
        return dx * dx + dy * dy <= HIT_RADIUS * HIT_RADIUS;
    }

    /** Renders the orb at (cx,cy); {@code nx,ny} are the normalized cursor offset (parallax). */
    public void render(class_4587 pose, int cx, int cy, int mx, int my, float nx, float ny) {
        Theme t = ThemeManager.theme();
        float now = Fx.seconds();
        // Time step is capped at 0.1s, so after a pause or stall the rings jump at most a tenth of
        // a second's worth instead of spinning wildly.
        float dt = lastSeconds < 0 ? 0 : Math.min(0.1f, now - lastSeconds);
        lastSeconds = now;
        hover.setTarget(contains(mx, my, cx, cy) ? 1f : 0f);
        float hv = hover.get();
        boolean move = Fx.movement();
        boolean ambient = Fx.ambient();
        // Follow the cursor only when parallax is enabled.
        parallaxX.setTarget(Fx.parallax() ? nx : 0f);
        parallaxY.setTarget(Fx.parallax() ? ny : 0f);
        float px = parallaxX.get();
        float py = parallaxY.get();
        boolean magma = t.core == Theme.CoreStyle.MAGMA;     // flat halo, no orbitals
        boolean clean = t.core == Theme.CoreStyle.EYE;       // single ring, no crystals

        // ---- state advance (skipped when movement is off) ------------------------------------------
        if (move) {
            float speedUp = 1f + 2.2f * hv; // rings spin up on hover
            // Rings with a negative speed spin backwards; Java's % keeps the sign, so phases stay
            // within (-2π, 2π).
            for (int i = 0; i < RING_DOTS.length; i++) phase[i] = (phase[i] + dt * RING_SPEED[i] * speedUp) % TAU;
            for (int i = 0; i < CRYSTALS; i++) {
                crystalPhase[i] = (crystalPhase[i] + dt * CRYSTAL_SPEED[i] * (1f + 1.2f * hv)) % TAU;
            }
        }

        int tint = t.fxTint;
        float bob = move ? (float) Math.sin(now * 1.7f) * 1.1f : 0f;

        // ---- side rune-wings, left and right of the core with a gap --------------------------------
        ThemeManager.drawWing(pose, cx - 10 - WING_W, cy - 4, true);
        ThemeManager.drawWing(pose, cx + 10, cy - 4, false);
        // The sprite batch is ended before the socket and item are drawn, because those use their
        // own rendering; the batch is reopened for the front pass.
        Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);

        // ---- runes in the side wings ---------------------------------------------------------------
        drawRunes(cx, cy, now, hv, ambient, tint);
        // ---- breathing backdrop glow (drifts with the parallax) ------------------------------------
        float glow = 0.26f + (move ? 0.08f * (float) Math.sin(now * 1.8f) : 0f) + 0.3f * hv;
        // Parallax factors differ per layer (glow 1.2, rings 2.5, crystals 4, motes 3), so outer
        // layers shift further and read as nearer.
        Quads.sprite(cx - 17 + px * 1.2f, cy - 17 + py * 1.0f, 34, 34, Fx.GLOW_U, Fx.GLOW_V, Fx.GLOW_S, Fx.GLOW_S, Fx.fade(tint, glow));
        // ---- back halves of the rings and crystals; the magma core gets one flat halo instead ------
        if (magma) {
            float flare = glowFlare(now, hv);
            Quads.sprite(cx - 22 + px, cy - 22 + py, 44, 44, Fx.GLOW_U, Fx.GLOW_V, Fx.GLOW_S, Fx.GLOW_S, Fx.fade(0xFFFF5A10, 0.16f + 0.22f * flare));
        } else {
            for (int r = 0; r < (clean ? 1 : RING_DOTS.length); r++) drawRing(r, cx + px * 2.5f, cy + py * 1.5f, false, hv, tint);
            if (ambient && !clean) drawCrystals(cx + px * 4f, cy + py * 2.5f, now, false, tint);
        }
        Quads.end();

        // ---- the socket around the item ------------------------------------------------------------
        ThemeManager.drawSocket(pose, cx - 14, cy - 14);

        // ---- the center item, bobbing and drifting with the parallax -------------------------------
        float size = 16f + 1.5f * hv;
        // Stored for callers to read back after rendering, e.g. to hit-test or tooltip the drawn
        // item.
        itemX = cx - size / 2f + px * 1.2f;
        itemY = cy - size / 2f + bob + py * 1.0f;
        itemSize = size;
        // Slot contents: a real item or a bare empty seat.
        if (slot != Slot.EMPTY) {
            GuiUtil.drawItem(pose,
                    slot == Slot.GOLD ? GuiUtil.GuiItem.GOLD_INGOT
                            : magma ? GuiUtil.GuiItem.MAGMA_CREAM : clean ? GuiUtil.GuiItem.ENDER_EYE : GuiUtil.GuiItem.ENDER_PEARL,
                    itemX, itemY, size);
        }
        // ---- front halves drawn over the item, pushed forward to z 200 -----------------------------
        pose.method_22903();
        // Z 200 puts the front halves above the item rendered at default depth; the push and pop
        // keep the offset from leaking to the caller.
        pose.method_22904(0.0, 0.0, Fx.Z_ABOVE_ITEMS);
        Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
        // A smaller glow over the item, then the effects in front of it.
        Quads.sprite(cx - 10 + px * 1.2f, cy - 10 + py * 1.0f, 20, 20, Fx.GLOW_U, Fx.GLOW_V, Fx.GLOW_S, Fx.GLOW_S, Fx.fade(tint, 0.10f + 0.22f * hv));
        if (!magma) {
            for (int r = 0; r < (clean ? 1 : RING_DOTS.length); r++) drawRing(r, cx + px * 2.5f, cy + py * 1.5f, true, hv, tint);
            if (ambient && !clean) drawCrystals(cx + px * 4f, cy + py * 2.5f, now, true, tint);
        }
        if (ambient) drawParticles(cx + px * 3f, cy + py * 2f, now, hv, tint);
        // a short glint that crosses the item once per loop
        if (move && !magma) {
            // now % 3.6 divided by 0.7 runs 0 to 1 during the first 0.7s of each 3.6s loop, which
            // is the only time the glint shows.
            float s = (now % 3.6f) / 0.7f;      // active only on the first ~20% of a 3.6s loop, then waits
            if (s < 1f) {
                float a = (float) Math.sin(Math.PI * s) * (0.55f + 0.3f * hv);
                Quads.sprite(cx - 7 + s * 11 + px * 1.2f, cy - 8 + s * 9 + bob + py, 5, 5, Fx.SPARK_U, Fx.SPARK_V, Fx.SPARK_S, Fx.SPARK_S, Fx.fade(0xFFFFFFFF, a));
            }
        }
        Quads.end();
        pose.method_22909();
    }

    /** Pulsing warm flare for the Magma core — brightens on hover. Output clamped to [0,1]. */
    private float glowFlare(float now, float hv) {
        return Fx.clamp01(0.5f + 0.25f * (float) Math.sin(now * 2.3f)
                + 0.15f * (float) Math.sin(now * 5.1f + 1f) + 0.4f * hv);
    }

    /**
     * Draws one ring (a tilted ellipse of dots). {@code front} selects which half is drawn: the dots
     * with a positive orbit sine (in front of the item) or the rest (behind it). Dots just behind the
     * ring's leading dot are brighter, giving a motion streak.
     */
    private void drawRing(int ring, float ox, float oy, boolean front, float hv, int tint) {
        int n = RING_DOTS[ring];
        float rx = RING_RX[ring], ry = RING_RY[ring];
        float cosT = (float) Math.cos(RING_TILT[ring]), sinT = (float) Math.sin(RING_TILT[ring]);
        float ph = phase[ring];
        // Direction of travel, so the streak always trails behind the head whichever way the ring
        // spins.
        float dir = RING_SPEED[ring] >= 0 ? 1f : -1f;
        for (int k = 0; k < n; k++) {
            float ang = ph + k * (TAU / n);
            float s = (float) Math.sin(ang);
            // Dots with a positive sine go to the front pass and the rest to the back, so each dot
            // is drawn exactly once per frame.
            if ((s > 0) != front) continue;                 // belongs to the other half
            float ex = rx * (float) Math.cos(ang), ey = ry * s; // local ellipse coords
            // rotate the ellipse by the ring's tilt
            float x = ox + ex * cosT - ey * sinT;
            float y = oy + ex * sinT + ey * cosT;
            // motion streak: how far this dot trails the ring's leading dot (0 = leading edge)
            float behind = (ph - ang) * dir % TAU;
            if (behind < 0) behind += TAU;
            // Dots within 1.4 rad trail bright; streak above 0.85 means within about 0.21 rad of
            // the head, drawn as the larger dot.
            float streak = Math.max(0f, 1f - behind / 1.4f);   // bright within ~1.4 rad of the head
            float alpha = 0.28f + 0.30f * (0.5f + 0.5f * s) + 0.35f * streak + 0.15f * hv;
            if (streak > 0.85f) {
                // head bright-dot
                Quads.sprite(x - 2.5f, y - 2.5f, 5, 5, Fx.SPARK_U, Fx.SPARK_V, Fx.SPARK_S, Fx.SPARK_S, Fx.fade(tint, alpha));
            } else {
                // small dot
                Quads.sprite(x - 1.5f, y - 1.5f, 3, 3, Fx.DOT_U, Fx.DOT_V, Fx.DOT_S, Fx.DOT_S, Fx.fade(tint, alpha));
            }
        }
    }

    /** Draws the crystals orbiting the core; those behind it are dimmer. */
    private void drawCrystals(float ox, float oy, float now, boolean front, int tint) {
        for (int i = 0; i < CRYSTALS; i++) {
            float ang = crystalPhase[i];
            float s = (float) Math.sin(ang);
            if ((s > 0) != front) continue;
            float bob = (float) Math.sin(now * 1.3f + i * 2.1f) * 1.5f;   // drifting float
            float x = ox + CRYSTAL_RX[i] * (float) Math.cos(ang);
            // The vertical orbit is flattened to 60% of the crystal's Y radius and lifted 2px.
            float y = oy + CRYSTAL_RY[i] * s * 0.6f + bob - 2f;
            // Gems are 5px wide on a 6px pitch starting at u 16: 16, 22, 28.
            int u = Fx.CRYSTAL_U + i * Fx.CRYSTAL_STEP;  // one gem sprite per crystal
            Quads.sprite(Math.round(x) - 2, Math.round(y) - 4, 5, 8, u, Fx.CRYSTAL_V, Fx.CRYSTAL_W, Fx.CRYSTAL_H, Fx.fade(tint, front ? 0.95f : 0.55f));
        }
    }

    /**
     * Floating motes that rise and drift outward, fading in and out over each cycle. Deterministic in
     * {@code now}. The first {@link #BASE_PARTICLES} are always visible; the rest fade in on hover.
     * Every fifth mote uses the larger 5px sprite, the rest the 3px one.
     */
    private void drawParticles(float ox, float oy, float now, float hv, int tint) {
        for (int i = 0; i < PARTICLES; i++) {
            float strength = i < BASE_PARTICLES ? 1f : hv;          // base always, rest on hover
            // Hover-only motes are skipped entirely while almost invisible.
            if (strength <= 0.02f) continue;
            float cycle = 3.2f + (i % 3) * 0.7f;                    // per-particle period
            // The per-index offset staggers motes so they don't all rise in sync; age repeats
            // every cycle seconds (3.2, 3.9 or 4.6).
            float age = (now / cycle + i * 0.173f) % 1f;            // 0 → 1 over its rise
            // About 2.4 rad apart, so successive motes spread evenly around the core without
            // lining up.
            float a = i * 2.39996f;                                  // golden-angle spread
            float r = 8f + age * (16f + (i % 4) * 4f);
            float x = ox + (float) Math.cos(a) * r * 1.3f;
            float y = oy - age * 12f + (float) Math.sin(a) * r * 0.35f - 2f;
            float alpha = (float) Math.sin(Math.PI * age) * 0.75f * strength; // ease in/out
            if ((i % 5) == 0) {
                Quads.sprite(Math.round(x) - 2, Math.round(y) - 2, 5, 5, Fx.SPARK_U, Fx.SPARK_V, Fx.SPARK_S, Fx.SPARK_S, Fx.fade(tint, alpha)); // 5px puff
            } else {
                Quads.sprite(Math.round(x) - 1, Math.round(y) - 1, 3, 3, Fx.DOT_U, Fx.DOT_V, Fx.DOT_S, Fx.DOT_S, Fx.fade(tint, alpha)); // 3px core
            }
        }
    }

    /** Glowing glyphs in the side wings, pulsing slowly when ambient effects are on, brighter on hover. */
    private void drawRunes(int cx, int cy, float now, float hv, boolean ambient, int tint) {
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < RUNES_PER_WING; i++) {
                int slot = side * RUNES_PER_WING + i;
                // Side 0 runes start right of center at cx+18 and step right by 13; side 1 steps
                // left from cx-25.
                int x = (side == 0 ? cx + 18 + 13 * i : cx - 25 - 13 * i);
                float wave = ambient ? 0.5f + 0.5f * (float) Math.sin(now * 0.9f + slot * 1.7f) : 0.5f;
                float alpha = 0.35f + 0.35f * wave + 0.2f * hv;
                // With 8 glyphs, slots 0-5 pick glyphs 1, 4, 7, 2, 5, 0, so no two slots share
                // one.
                int rune = (slot * 3 + 1) % Fx.RUNE_COUNT;  // a varied glyph per slot
                Quads.sprite(x, cy - 3, 7, 7, rune * 8, Fx.RUNE_V, Fx.RUNE_S, Fx.RUNE_S, Fx.fade(tint, alpha));
            }
        }
    }
}
