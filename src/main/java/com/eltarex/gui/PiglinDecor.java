/*
 * Draws an animated 3D piglin seated beside a panel, with a soft shadow beneath it and a speech
 * bubble that pops up when it is clicked. Callers size it with scaleFor and rightEdgeFor, then
 * call render every frame. render lays out the footprint and origin, smooths hover and gaze, poses
 * the model, projects the held-item point, and then draws the shadow, the model and the bubble in
 * that order. contains, handsContain, holdX/holdY and the box getters read state written by the
 * last render, so they mean something only once ready() is true. setBarter drives a barter pose
 * each frame, and clearBarter or release ends it.
 */
package com.eltarex.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eltarex.util.Lang;

import java.util.List;
import java.util.Random;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3417;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4836;
import net.minecraft.class_4840;
import net.minecraft.class_5481;
import net.minecraft.class_5602;
import net.minecraft.class_630;
import net.minecraft.class_7833;

final class PiglinDecor {

    private static final class_2960 TEXTURE = new class_2960("textures/entity/piglin/piglin.png");
    /**
     * Number of phrase keys click picks from, suffixed 0 to 9.
     */
    static final int PHRASES = 10;

    /* Model units to screen pixels at full scale, and the rest pose. */
    private static final float K = 3.15F, HEAD_SCALE = 1.45F, BODY_SCALE = 0.72F, TILT = 0.18F,
            YAW = -0.25F, HEAD_YAW = 0.25F, LEAN = -0.08F, SEAT_Y = 0.75F, NECK_Y = 0.20999998F;

    /**
     * Footprint bounds in head-local model units around the origin; FULL_WIDTH is (B_RIGHT -
     * B_LEFT) × K = 22.9 × 3.15 and FULL_HEIGHT is (B_BOTTOM - B_TOP) × K = 22.65 × 3.15.
     */
    private static final float B_LEFT = -11.7F, B_RIGHT = 11.2F, B_TOP = -9.2F, B_BOTTOM = 13.45F;
    /** Full-scale footprint. */
    static final float FULL_WIDTH = 72.135F;
    static final float FULL_HEIGHT = 71.3475F;

    /** Below this scale the head is not drawn at all. */
    static final float MIN_SCALE = 0.45F;

    /** Room kept above the head for the bubble. */
    private static final int BUBBLE_ROOM = 30;
    private static final int INTRUDE = 30;

    /**
     * Head-local point that project maps to screen space each frame to give holdX/holdY.
     */
    private static final float HOLD_X = 0F, HOLD_Y = 6.5F, HOLD_Z = -9F;

    /**
     * Bubble phases in seconds; the whole bubble lives 0.22 + 3.8 + 0.4 = 4.42 s after a click.
     */
    private static final float BUBBLE_IN = 0.22F, BUBBLE_HOLD = 3.8F, BUBBLE_OUT = 0.4F;
    private static final int BUBBLE_TEXT_WIDTH = 104, TAIL = 5;
    private static final int OUTLINE = 0xFF3C2620, PAPER = 0xFFFFF9EE, INK = 0xFF3A2218;

    private final Random random = new Random();

    /**
     * Reused by drawModel every frame rather than allocated per draw.
     */
    private final class_4587 ps = new class_4587();
    private class_4840<class_4836> model;
    private class_630 earL, earR;
    /**
     * Rest roll of each ear, captured when the model is built, so the animated roll is always base
     * plus offset and never accumulates.
     */
    private float earLBase, earRBase;

    /**
     * Screen position of head-local (0, 0) and the pixels per model unit, written by render and
     * read by the hit tests.
     */
    private float originX, originY, kEff;
    private float scaleNow = 1F;
    private float holdX, holdY;
    private float bReach, bAdmire, bGaze, bGazeX, bGazeY;
    /**
     * NaN means no throw in progress; any other value overrides one arm's pitch in pose.
     */
    private float bThrowArm = Float.NaN;

    private float boxL, boxT, boxR, boxB;
    /**
     * Negative until the first frame, so that frame gets dt = 0 instead of a huge step.
     */
    private float lastNow = -1F;
    private float hover, lookX, lookY;
    /**
     * Far in the past, so neither the nod nor the bubble is active until a real click.
     */
    private float clickAt = -100F;
    private int lastPhrase = -1;
    private List<class_5481> lines = List.of();
    private int bubbleW;

    /**
     * Largest scale up to 1 that fits, or 0 when the panel cannot fit even {@link #MIN_SCALE}.
     */
    static float scaleFor(final int panelX, final int baseline) {
        // Worked example: panelX 40 and baseline 100 give byHeight 70 / 71.35 ≈ 0.98 and byWidth
        // 36 / 28.854 ≈ 1.25, so the result is 0.98. With baseline 60, byHeight ≈ 0.42 is under
        // MIN_SCALE and the result is 0. The width divisor equals 0.4 × FULL_WIDTH.
        final float byHeight = (baseline - BUBBLE_ROOM) / FULL_HEIGHT;
        final float byWidth = (panelX - 4F) / 28.854002F;
        final float f = Math.min(1F, Math.min(byHeight, byWidth));
        return f >= MIN_SCALE ? f : 0F;
    }

    /** Right edge of the head: the larger of the panel-relative and the screen-edge placement. */
    static int rightEdgeFor(final int panelX, final float scale) {
        // At panelX 40 and scale 1 this is max(40 + 30, round(76.135)) = 76.
        return Math.max(panelX + Math.round(BUBBLE_ROOM * scale), Math.round(4F + FULL_WIDTH * scale));
    }

    void release() {
        // Clearing the model makes the next render rebuild it and look up the ears again.
        model = null;
        earL = earR = null;
        lines = List.of();
        clickAt = -100F;
        lastNow = -1F;
        hover = lookX = lookY = 0F;
        boxB = boxR = boxT = boxL = 0F;
        clearBarter();
    }

    /** Barter pose inputs, set each frame. */
    void setBarter(final float reach, final float admire, final float gaze,
                   final float gazeX, final float gazeY, final float throwArm) {
        bReach = reach;
        bAdmire = admire;
        bGaze = gaze;
        bGazeX = gazeX;
        bGazeY = gazeY;
        bThrowArm = throwArm;
    }

    /** Barter over: limbs flow home and the head drifts back under the cursor. */
    void clearBarter() {
        bReach = bAdmire = bGaze = 0F;
        bThrowArm = Float.NaN;
    }

    /** Where the item waits: right in front of the face, like in hand. */
    float holdX() { return holdX; }

    float holdY() { return holdY; }

    float scale() { return scaleNow; }

    /** Right edge of the footprint. */
    float rightX() { return boxR; }

    float seatY() { return boxB; }

    /**
     * boxR only exceeds boxL after a render with a positive scale, so the hit tests return false
     * before the first layout.
     */
    boolean ready() { return model != null && boxR > boxL; }

    /**
     * The two hands, in screen space.
     */
    boolean handsContain(final double mx, final double my) {
        if (!ready()) return false;
        // Cursor converted to head-local model units using the origin and kEff from the last
        // render.
        final float ux = (float) (mx - originX) / kEff;
        final float uy = (float) (my - originY) / kEff;
        // a circle around the held item, plus the arm area below the head
        final float dx = (float) mx - holdX, dy = (float) my - holdY;
        // The circle radius is in screen pixels and shrinks with the scale, for example 14 px at
        // full scale and 7 px at scale 0.5.
        final float reach = 14F * scaleNow;
        return dx * dx + dy * dy <= reach * reach
                || (ux >= -8F && ux < 8F && uy >= 2F && uy < 14.5F);
    }

    /** The face: head, ears and the small body; the two hands have their own test. */
    boolean contains(final double mx, final double my) {
        if (!ready()) return false;
        final float ux = (float) (mx - originX) / kEff;
        final float uy = (float) (my - originY) / kEff;
        // The three rectangles overlap, in model units; the ear strip is wider than the head to
        // cover both ears.
        final boolean head = ux >= -8F && ux < 7.8F && uy >= B_TOP && uy < 4.4F;
        final boolean ears = ux >= -11.6F && ux < 11.2F && uy >= -6F && uy < 1F;
        final boolean lower = ux >= -6.8F && ux < 7.4F && uy >= 4.4F && uy < B_BOTTOM;
        return head || ears || lower;
    }

    void click(final class_327 font) {
        int pick;
        // Rerolls until the phrase differs from the last one, so the same line never shows twice
        // in a row; this needs PHRASES of at least 2.
        do {
            pick = random.nextInt(PHRASES);
        } while (pick == lastPhrase);
        lastPhrase = pick;
        lines = font.method_1728(Lang.tr("eltarex.piglin.phrase." + pick), BUBBLE_TEXT_WIDTH);
        int w = 0;
        for (final class_5481 line : lines) {
            w = Math.max(w, font.method_30880(line));
        }
        // Bubble width is the widest wrapped line plus 8 px padding per side, but at least 28 px.
        bubbleW = Math.max(28, w + 16);
        // Restarts the bubble lifetime, the nod and the ear flicks, all of which measure time from
        // clickAt.
        clickAt = Fx.seconds();
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4757(class_3417.field_22264, 0.85F + random.nextFloat() * 0.25F, 1F));
    }

    /**
     * @param rightEdge where the head's right edge sits
     */
    void render(final class_4587 pose, final class_327 font, final int vw,
                final int rightEdge, final int baseline, final float scale, final int mx, final int my) {
        if (model == null) {
            model = new class_4840<>(
                    class_310.method_1551().method_31974().method_32072(class_5602.field_27622));
            earL = child(model.field_3398, "left_ear");
            earR = child(model.field_3398, "right_ear");
            // An ear that cannot be found keeps a base of 0 and is simply skipped in pose.
            earLBase = earL != null ? earL.field_3674 : 0F;
            earRBase = earR != null ? earR.field_3674 : 0F;
        }

        final float k = K * scale;
        kEff = k;
        scaleNow = scale;
        // The footprint hangs left from rightEdge and up from baseline. The origin then works out
        // to rightEdge − 11.2k horizontally and baseline − 13.45k vertically; at scale 1 with
        // rightEdge 76, ox ≈ 76 − 35.28 = 40.72.
        boxL = rightEdge - (B_RIGHT - B_LEFT) * k;
        boxR = rightEdge;
        boxB = baseline;
        boxT = baseline - (B_BOTTOM - B_TOP) * k;
        final float ox = boxL - B_LEFT * k, oy = boxT - B_TOP * k;
        originX = ox;
        originY = oy;

        final float now = Fx.seconds();
        // Frame time is clamped to [0, 0.1] s so a stall or clock jump cannot overshoot the
        // smoothing.
        final float dt = lastNow < 0F ? 0F : Math.min(0.1F, Math.max(0F, now - lastNow));
        lastNow = now;
        final boolean move = Fx.movement();
        // Exponential smoothing factor: at 60 fps dt ≈ 0.0167 gives f ≈ 0.067 per frame, and any
        // gap of 0.25 s or more snaps straight to the target.
        final float f = Math.min(1F, dt * 4F);
        hover += ((contains(mx, my) ? 1F : 0F) - hover) * f;
        // Gaze targets are normalised to [-1, 1], reaching the limit 160 px from the face, and
        // measured from a point 2 units below the origin.
        float targetX = move ? clamp((mx - ox) / 160F, -1F, 1F) : 0F;
        float targetY = move ? clamp((my - (oy + 2F * k)) / 160F, -1F, 1F) : 0F;
        // during a barter the eyes follow the item rather than the cursor
        if (bGaze > 0F) {
            // bGaze blends from the cursor target toward an item target that saturates at 50 px;
            // at bGaze 0.5 the eyes aim halfway between them.
            targetX += (clamp((bGazeX - ox) / 50F, -1F, 1F) - targetX) * bGaze;
            targetY += (clamp((bGazeY - (oy + 2F * k)) / 50F, -1F, 1F) - targetY) * bGaze;
        }
        lookX += (targetX - lookX) * f;
        lookY += (targetY - lookY) * f;
        // pose must run before project and drawModel, since both use the lean it returns and the
        // model parts it sets.
        final float lean = pose(now, move);

        project(HOLD_X, HOLD_Y, HOLD_Z, lean, ox, oy, k);
        drawShadow(pose, ox, baseline, k);
        drawModel(pose, ox, oy, k, lean);
        drawBubble(pose, font, vw, ox, boxT, now);
    }

    private float pose(final float now, final boolean move) {
        final float since = now - clickAt;
        // A single half-sine nod lasting 0.55 s after each click. With movement off, every
        // animated term here is 0 and the model holds its rest pose.
        final float nod = move && since >= 0F && since < 0.55F
                ? (float) Math.sin(Math.PI * since / 0.55F) : 0F;
        final float breath = move ? 0.016F * (float) Math.sin(now * 1.5F) : 0F;
        // Via bump, the head droops for 1.8 s once in every 17 s cycle, starting somewhere between
        // 5 and 11 s into that cycle.
        final float meh = move ? bump(now, 17F, 5F, 6F, 1.8F) : 0F;
        final float tilt = move ? bump(now, 11F, 2F, 6F, 2.2F) : 0F;
        // a slow idle sway of the head
        final float idleYaw = move ? 0.05F * (float) Math.sin(now * 0.31F) : 0F;
        final float idlePitch = move ? 0.025F * (float) Math.sin(now * 0.47F) : 0F;

        model.field_3398.field_3675 = HEAD_YAW + idleYaw - lookX * 0.42F;
        model.field_3398.field_3654 = 0.03F + idlePitch + lookY * 0.18F + 0.1F * meh
                + 0.18F * nod + 0.30F * bAdmire;
        model.field_3398.field_3674 = 0.10F * tilt - 0.04F * meh
                + (move ? 0.10F * bAdmire * (float) Math.sin(now * 0.9F) : 0F);

        // ears: two phase-offset soft sines, an occasional one-shot flick, perk + droop
        final float flickL = move ? 0.04F * (float) Math.sin(now * 1.3F)
                + 0.16F * flick(now, 6.1F, 1.2F, 2.8F, 0.5F, since) - 0.10F * meh + 0.12F * bAdmire : 0F;
        final float flickR = move ? 0.04F * (float) Math.sin(now * 1.1F + 2F)
                + 0.16F * flick(now, 5.3F, 0.9F, 2.4F, 0.5F, since) - 0.10F * meh + 0.12F * bAdmire : 0F;
        // signum of the rest roll makes each ear move away from its own rest side; an ear whose
        // base roll is 0 does not move.
        if (earL != null) earL.field_3674 = earLBase + Math.signum(earLBase) * flickL;
        if (earR != null) earR.field_3674 = earRBase + Math.signum(earRBase) * flickR;

        // legs pointing forward, as when seated
        model.field_3392.field_3656 = 10F;
        model.field_3397.field_3656 = 10F;
        model.field_3392.field_3654 = -1.5707964F;
        model.field_3397.field_3654 = -1.5707964F;
        model.field_3392.field_3675 = 0.22F;
        model.field_3397.field_3675 = -0.22F;
        model.field_3392.field_3674 = 0F;
        model.field_3397.field_3674 = 0F;

        // arms rest low; the barter raises them toward the item
        final float sway = move ? 0.04F * (float) Math.sin(now * 0.4F) * (1F - bReach) : 0F;
        // At full reach (bReach 1) armX is −1.15 and armZ is 0.6; idle sway fades out as reach
        // grows.
        final float armX = -0.3F + -0.84999996F * bReach;
        final float armZ = 0.06F + 0.54F * bReach;
        model.field_3401.field_3654 = armX + sway;
        model.field_27433.field_3654 = armX - sway;
        model.field_3401.field_3675 = 0F;
        model.field_27433.field_3675 = 0F;
        model.field_3401.field_3674 = -armZ;
        model.field_27433.field_3674 = armZ;

        // a throw overrides the pose of one arm
        if (!Float.isNaN(bThrowArm)) {
            // Only this arm is overridden, and that happens after the shared arm pose so it wins.
            model.field_27433.field_3654 = bThrowArm;
            model.field_27433.field_3674 = 0.1F;
        }
        model.field_3391.field_3654 = 0F;
        model.field_3391.field_3675 = 0F;
        model.field_3391.field_3674 = 0F;

        // Each of these parts takes its transform from the part passed in, so this step must come
        // after all the poses above are set.
        model.field_3394.method_17138(model.field_3398);
        model.field_3483.method_17138(model.field_3391);
        model.field_3484.method_17138(model.field_27433);
        model.field_3486.method_17138(model.field_3401);
        model.field_3482.method_17138(model.field_3397);
        model.field_3479.method_17138(model.field_3392);
        // Returned lean tips forward slightly while breathing and dips a further 0.05 during a
        // nod.
        return LEAN + breath - 0.05F * nod;
    }

    /** One smooth bump per repeating cycle, at a stable jittered moment. */
    private static float bump(final float now, final float period, final float min,
                              final float spread, final float length) {
        // Cycle index and offset are fixed for the whole cycle, so the jittered start holds steady
        // between frames. The start is min + spread × hash in [min, min + spread), and the bump
        // lasts length seconds.
        final int cycle = (int) (now / period);
        final float phase = now - cycle * period - (min + spread * hash(cycle + 3));
        return phase >= 0F && phase < length ? (float) Math.sin(Math.PI * phase / length) : 0F;
    }

    private float flick(final float now, final float period, final float min, final float spread,
                        final float length, final float since) {
        // The result is the largest of the periodic bump, a click-triggered half-sine and half the
        // hover amount, so hovering keeps the ears at least half flicked.
        float v = bump(now, period, min, spread, length);
        if (since >= 0F && since < length) {
            v = Math.max(v, (float) Math.sin(Math.PI * since / length));
        }
        return Math.max(v, hover * 0.5F);
    }

    // ── shadow: a soft oval under the seat ───────────────────────────────────────────────────

    private static void drawShadow(final class_4587 pose, final float cx, final float baseline, final float k) {
        Quads.beginColor(pose);
        // A wider faint oval with a smaller darker one on top gives a soft centre, both sitting
        // 0.6 units above the baseline.
        ellipse(cx, baseline - 0.6F * k, 9F * k, 1.5F * k, 0x24000000);
        ellipse(cx, baseline - 0.6F * k, 6F * k, 1F * k, 0x2E000000);
        Quads.end();
    }

    private static void ellipse(final float cx, final float cy, final float hw, final float hh, final int argb) {
        // One pixel row per step of height. Example: hh = 1.5 × 3.15 = 4.725 gives round(9.45) = 9
        // rows, each as wide as the circle at that row's centre.
        final int rows = Math.max(1, Math.round(hh * 2F));
        for (int r = 0; r < rows; r++) {
            final float t = (r + 0.5F) / rows * 2F - 1F;
            final float w = hw * (float) Math.sqrt(Math.max(0F, 1F - t * t));
            Quads.rect(Math.round(cx - w), Math.round(cy - hh) + r,
                    Math.round(cx + w), Math.round(cy - hh) + r + 1, argb);
        }
    }

    // ── the 3D part ───────────────────────────────────────────────────────────────────────────

    /** Where the item floats for head-local {@code (x, y, z)} under the rest transform. */
    private void project(float x, float y, float z,
                         final float lean, final float ox, final float oy, final float k) {
        // Mirrors drawModel's body scale and lean about y = 12, which is SEAT_Y (0.75) times the
        // factor of 16 used in drawModel's scale. It then applies yaw and tilt, and keeps only
        // screen x and y.
        x *= BODY_SCALE;
        y = 12F + (y - 12F) * BODY_SCALE;
        z *= BODY_SCALE;

        float dy = y - 12F;
        float cl = (float) Math.cos(lean);
        float sl = (float) Math.sin(lean);
        y = 12F + dy * cl - z * sl;
        z = dy * sl + z * cl;

        final float cy = (float) Math.cos(YAW);
        final float sy = (float) Math.sin(YAW);
        final float x2 = x * cy + z * sy;
        final float z2 = -x * sy + z * cy;

        final float ct = (float) Math.cos(TILT);
        final float st = (float) Math.sin(TILT);
        final float y2 = y * ct - z2 * st;

        holdX = ox + x2 * k;
        holdY = oy + y2 * k;
    }

    /**
     * The piglin in 3D, drawn through the model-view stack with a mirrored Z axis.
     */
    private void drawModel(final class_4587 pose, final float ox, final float oy, final float k, final float lean) {
        final class_4587 mv = RenderSystem.getModelViewStack();
        mv.method_22903();
        mv.method_34425(pose.method_23760().method_23761());
        // The model-view stack is offset deep on z and Z-mirrored; together with the 1000 offset
        // on ps, this places the model for depth testing.
        mv.method_22904(ox, oy, 1000F * 1.05F);
        mv.method_22905(1F, 1F, -1F);
        RenderSystem.applyModelViewMatrix();

        ps.method_22903();
        ps.method_22904(0D, 0D, 1000D);
        // Model units become screen pixels at k per unit after the 16× scale.
        final float s = 16F * k;
        ps.method_22905(s, s, s);
        ps.method_22907(class_7833.field_40714.rotation(TILT));
        ps.method_22907(class_7833.field_40716.rotation(YAW));

        // 3D lighting for the model
        class_308.method_34742();
        RenderSystem.enableDepthTest();

        final class_4597.class_4598 buffers =
                class_310.method_1551().method_22940().method_23000();
        final class_4588 vc = buffers.getBuffer(model.method_23500(TEXTURE));
        final int light = 0x00F000F0;
        final int overlay = class_4608.field_21444;

        // the body is drawn smaller, scaled about the seat
        ps.method_22903();
        // Scaling between two opposite translations keeps the seat height fixed while the legs
        // shrink toward it.
        ps.method_22904(0D, SEAT_Y, 0D);
        ps.method_22905(BODY_SCALE, BODY_SCALE, BODY_SCALE);
        ps.method_22904(0D, -SEAT_Y, 0D);
        model.field_3392.method_22699(ps, vc, light, overlay, 1F, 1F, 1F, 1F);
        model.field_3397.method_22699(ps, vc, light, overlay, 1F, 1F, 1F, 1F);
        model.field_3479.method_22699(ps, vc, light, overlay, 1F, 1F, 1F, 1F);
        model.field_3482.method_22699(ps, vc, light, overlay, 1F, 1F, 1F, 1F);
        // torso and arms lean about the seat
        ps.method_22903();
        ps.method_22904(0D, SEAT_Y, 0D);
        ps.method_22907(class_7833.field_40714.rotation(lean));
        ps.method_22904(0D, -SEAT_Y, 0D);
        model.field_3391.method_22699(ps, vc, light, overlay, 1F, 1F, 1F, 1F);
        model.field_3483.method_22699(ps, vc, light, overlay, 1F, 1F, 1F, 1F);
        model.field_3401.method_22699(ps, vc, light, overlay, 1F, 1F, 1F, 1F);
        model.field_27433.method_22699(ps, vc, light, overlay, 1F, 1F, 1F, 1F);
        model.field_3486.method_22699(ps, vc, light, overlay, 1F, 1F, 1F, 1F);
        model.field_3484.method_22699(ps, vc, light, overlay, 1F, 1F, 1F, 1F);
        ps.method_22909();

        // the HEAD leans with it, so it keeps meeting its shoulders
        ps.method_22909();
        ps.method_22903();
        ps.method_22904(0D, SEAT_Y, 0D);
        ps.method_22907(class_7833.field_40714.rotation(lean));
        ps.method_22904(0D, -0.54F, 0D);
        ps.method_22905(HEAD_SCALE, HEAD_SCALE, HEAD_SCALE);
        model.field_3398.method_22699(ps, vc, light, overlay, 1F, 1F, 1F, 1F);
        model.field_3394.method_22699(ps, vc, light, overlay, 1F, 1F, 1F, 1F);
        ps.method_22909();

        // Runs before the stacks are restored, while the model-view matrix set above still
        // applies.
        buffers.method_22993();

        ps.method_22909();
        mv.method_22909();
        RenderSystem.applyModelViewMatrix();
        // back to flat GUI lighting
        class_308.method_24211();
    }

    /**
     * A missing child ends up as null instead of an exception; callers check for null.
     */
    private static class_630 child(final class_630 parent, final String name) {
        try {
            return parent.method_32086(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static float clamp(final float v, final float lo, final float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static float hash(final int n) {
        // Fractional part of a scaled sine, giving a stable pseudo-random value in [0, 1) for each
        // integer.
        final float v = (float) Math.sin(n * 12.9898F) * 43758.5453F;
        return v - (float) Math.floor(v);
    }

    // ── speech: a bubble over the head ────────────────────────────────────────────────────────

    private void drawBubble(final class_4587 pose, final class_327 font, final int vw,
                            final float ox, final float top, final float now) {
        if (lines.isEmpty()) {
            return;
        }
        final float age = now - clickAt;
        // Once the lifetime has passed, or if the clock reads earlier than the click, the lines
        // are dropped so later frames return at the check above.
        if (age < 0F || age > BUBBLE_IN + BUBBLE_HOLD + BUBBLE_OUT) {
            lines = List.of();
            return;
        }
        float alpha = age < BUBBLE_IN ? Fx.easeOutCubic(age / BUBBLE_IN)
                : age > BUBBLE_IN + BUBBLE_HOLD ? 1F - (age - BUBBLE_IN - BUBBLE_HOLD) / BUBBLE_OUT : 1F;
        // pop scale 0.8 -> 1.0 about the tail tip
        final float pop = Fx.movement() ? 0.8F + 0.2F * Fx.easeOutCubic(Math.min(1F, age / BUBBLE_IN)) : 1F;

        final int bw = bubbleW;
        // Nine pixels per line plus padding; two lines give bh = 27, and the corner radius is then
        // min(13, 10) = 10.
        final int bh = lines.size() * 9 + 9;
        final int r = Math.min(bh / 2, 10);
        // tail from above the head
        final int headX = Math.round(ox);
        final int y = Math.round(top);
        // The bubble's right edge sits 12 px right of the head origin, clamped to keep 5 px from
        // both screen edges.
        final int bx = Math.max(5, Math.min(vw - 5 - bw, headX + 12 - bw));
        final int by = y - TAIL - 1 - bh;
        // Tail base stays on the flat part of the bottom edge; lean, capped at ±6 px, then slants
        // the tail back toward the head.
        final int baseX = Math.max(bx + r, Math.min(bx + bw - r, headX));
        final int lean = Math.max(-6, Math.min(6, headX - baseX));
        // Works out to one pixel above the footprint top (y − 1), and the pop scale below is
        // centred on it.
        final int tipY = by + bh + TAIL;

        pose.method_22903();
        pose.method_46416(headX, tipY, 400F);
        pose.method_22905(pop, pop, 1F);
        pose.method_22904(-headX, -tipY, 0D);

        Quads.beginColor(pose);
        // drop shadow
        roundRect(bx, by + 2, bw, bh, r, Fx.fade(0x66000000, alpha));
        // The outline is drawn one pixel larger before the paper, so the paper covers it except
        // for a one-pixel border.
        roundRect(bx - 1, by - 1, bw + 2, bh + 2, r + 1, Fx.fade(OUTLINE, alpha));
        tail(baseX, by + bh, lean, true, Fx.fade(OUTLINE, alpha));
        roundRect(bx, by, bw, bh, r, Fx.fade(PAPER, alpha));
        tail(baseX, by + bh, lean, false, Fx.fade(PAPER, alpha));
        Quads.end();

        // Text is skipped while nearly transparent; each line is centred in the bubble on a 9 px
        // pitch, starting 5 px from the top.
        if (alpha > 0.06F) {
            final int color = Fx.fade(INK, alpha);
            for (int i = 0; i < lines.size(); i++) {
                final class_5481 line = lines.get(i);
                Gfx.draw(font, pose, line, bx + (bw - font.method_30880(line)) / 2F, by + 5 + i * 9, color);
            }
        }
        pose.method_22909();
    }

    private static void roundRect(final float x, final float y, final int w, final int h, final int r, final int argb) {
        for (int row = 0; row < h; row++) {
            // rr counts rows from the nearer of the top and bottom edges. Example with r = 10: row
            // 0 has dy = 9.5 and round(√9.75) = 3, so inset 7; row 9 has dy = 0.5, so inset 0.
            final int rr = Math.min(row, h - 1 - row);
            int inset = 0;
            if (rr < r) {
                final float dy = r - rr - 0.5F;
                inset = r - Math.round((float) Math.sqrt(r * r - dy * dy));
            }
            Quads.rect(x + inset, y + row, x + w - inset, y + row + 1F, argb);
        }
    }

    /** Downward tail narrowing to a single pixel. */
    private static void tail(final int baseX, final int baseY, final int lean, final boolean outline, final int argb) {
        final int pad = outline ? 1 : 0;
        for (int k = 0; k < TAIL; k++) {
            final int hw = (TAIL - 1) - k;
            // Half-widths run 4, 3, 2, 1, 0 across the five rows while the centre slides by lean ×
            // k / 4. The outline pass pads each row by one pixel and adds a final pixel below the
            // last one at baseX + lean.
            final int cx = baseX + Math.round(lean * k / (float) (TAIL - 1));
            Quads.rect(cx - hw - pad, baseY + k, cx + hw + 1 + pad, baseY + k + 1, argb);
        }
        if (outline) {
            final int cx = baseX + lean;
            Quads.rect(cx, baseY + TAIL, cx + 1, baseY + TAIL + 1, argb);
        }
    }
}
