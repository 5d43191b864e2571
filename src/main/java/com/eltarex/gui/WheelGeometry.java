package com.eltarex.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Low-level filled shapes for the radial wheel. Sectors, bands and pointers are emitted as
 * position-colour quads at the current pose with {@code z = 0}. Colors are ARGB ints.
 *
 * <p>The shader and blend state are set inside every call, so each shape draws correctly
 * regardless of what was rendered before it.
 */
final class WheelGeometry {
    /** Polygon step size (degrees). */
    private static final float STEP_DEGREES = 5F;

    private WheelGeometry() {
    }

    /** Screen x of a point {@code r} px from the centre, {@code deg} clockwise from straight up. */
    private static float px(float cx, float r, float deg) {
        return cx + r * (float) Math.sin(Math.toRadians(deg));
    }

    /** Screen y of the same point (screen y grows downward). */
    private static float py(float cy, float r, float deg) {
        return cy - r * (float) Math.cos(Math.toRadians(deg));
    }

    private static class_287 begin() {
        // Each call resets the shader, blend and cull state, so a shape never inherits state from
        // whatever was drawn before it.
        RenderSystem.setShader(class_757::method_34540);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off because the winding order differs between shapes (the pointer doubles a
        // vertex), and a culled quad would vanish.
        RenderSystem.disableCull();
        class_287 bb = class_289.method_1348().method_1349();
        // Quads take four vertices each, so every shape below emits vertices in multiples of four.
        bb.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        return bb;
    }

    private static void finish(class_287 bb) {
        class_286.method_43433(bb.method_1326());
        // Cull is re-enabled and blend disabled afterwards; code that draws next must not assume
        // blend stays on.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void vertex(class_287 bb, Matrix4f m, float x, float y, int argb) {
        // The ARGB int is split into channels: alpha is the top byte, read with an unsigned shift
        // so that alpha 0xFF stays 255 and never turns negative.
        bb.method_22918(m, x, y, 0F).method_1336(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24 & 0xFF)
                .method_1344();
    }

    /**
     * Ring segment between two radii from angle {@code from} to {@code to}. The inner edge carries
     * {@code colorIn} and the outer edge {@code colorOut}, so the colour fades across the ring width.
     */
    static void sector(class_4587 matrices, float cx, float cy, float rIn, float rOut,
                       float from, float to, int colorIn, int colorOut) {
        // An empty or reversed arc draws nothing, and so does a fully transparent one (both alphas
        // 0). A fade from a transparent inner edge to an opaque outer edge still draws.
        if (to <= from || (colorIn >>> 24) == 0 && (colorOut >>> 24) == 0) {
            return;
        }

        Matrix4f m = matrices.method_23760().method_23761();
        class_287 bb = begin();

        // The arc is split into chords of at most STEP_DEGREES. A 12° arc gives ceil(12/5) = 3
        // steps of 4° each; a tiny arc still gets one step.
        int steps = Math.max(1, (int) Math.ceil((to - from) / STEP_DEGREES));
        for (int i = 0; i < steps; i++) {
            // The angles are interpolated from the whole span rather than by adding STEP_DEGREES,
            // so the last step lands exactly on to.
            float a0 = from + (to - from) * i / steps;
            float a1 = from + (to - from) * (i + 1) / steps;
            // Vertex order is inner-a0, outer-a0, outer-a1, inner-a1, which walks around the
            // quad's edge without crossing itself.
            vertex(bb, m, px(cx, rIn, a0), py(cy, rIn, a0), colorIn);
            vertex(bb, m, px(cx, rOut, a0), py(cy, rOut, a0), colorOut);
            vertex(bb, m, px(cx, rOut, a1), py(cy, rOut, a1), colorOut);
            vertex(bb, m, px(cx, rIn, a1), py(cy, rIn, a1), colorIn);
        }

        finish(bb);
    }

    /** Filled straight band with square, flush ends. */
    static void line(class_4587 matrices, float x0, float y0, float x1, float y1, float width, int argb) {
        if ((argb >>> 24) == 0) {
            return;
        }

        float dx = x1 - x0;
        float dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Coincident endpoints have no direction; below 0.001 px the normal would divide by almost
        // zero, so nothing is drawn.
        if (len < 0.001F) {
            return;
        }

        // Perpendicular offset of half the width on each side of the line.
        float nx = -dy / len * width / 2F;
        // (-dy, dx) is the direction turned 90°. A horizontal line of width 4 gives a normal of
        // (0, 2).
        float ny = dx / len * width / 2F;

        Matrix4f m = matrices.method_23760().method_23761();
        class_287 bb = begin();
        vertex(bb, m, x0 + nx, y0 + ny, argb);
        vertex(bb, m, x1 + nx, y1 + ny, argb);
        vertex(bb, m, x1 - nx, y1 - ny, argb);
        vertex(bb, m, x0 - nx, y0 - ny, argb);
        finish(bb);
    }

    /** {@link #line} from radius {@code rIn} to radius {@code rOut} along angle {@code deg}. */
    static void radial(class_4587 matrices, float cx, float cy, float rIn, float rOut,
                       float deg, float width, int argb) {
        line(matrices, px(cx, rIn, deg), py(cy, rIn, deg), px(cx, rOut, deg), py(cy, rOut, deg), width, argb);
    }

    /**
     * Triangle pointing along angle {@code deg}, with its tip at radius {@code rTip} and its base at
     * radius {@code rBase}, {@code baseHalfWidth} px to either side on the tangent.
     */
    static void pointer(class_4587 matrices, float cx, float cy, float rTip, float rBase,
                        float deg, float baseHalfWidth, int argb) {
        if ((argb >>> 24) == 0) {
            return;
        }

        float tipX = px(cx, rTip, deg);
        float tipY = py(cy, rTip, deg);
        float bx = px(cx, rBase, deg);
        float by = py(cy, rBase, deg);

        // Drawn as a quad with the tip vertex doubled, which renders as a triangle.
        float nx = (float) Math.cos(Math.toRadians(deg)) * baseHalfWidth;
        float ny = (float) Math.sin(Math.toRadians(deg)) * baseHalfWidth;

        Matrix4f m = matrices.method_23760().method_23761();
        class_287 bb = begin();
        // The order base+, tip, tip, base- keeps the quad's edges in sequence, so the zero-length
        // edge at the tip folds it into a triangle.
        vertex(bb, m, bx + nx, by + ny, argb);
        vertex(bb, m, tipX, tipY, argb);
        vertex(bb, m, tipX, tipY, argb);
        vertex(bb, m, bx - nx, by - ny, argb);
        finish(bb);
    }

    /** Screen position of a point {@code r} px from the centre at {@code deg}. */
    static float pointX(float cx, float r, float deg) {
        return px(cx, r, deg);
    }

    static float pointY(float cy, float r, float deg) {
        return py(cy, r, deg);
    }
}
