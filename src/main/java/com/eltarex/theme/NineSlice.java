/*
 * Collects all nine cells into one textured vertex buffer and draws them in a single call, with
 * blending on and the alpha passed in as the shader color, then restores the color and turns
 * blending off. draw works out each cell's source and destination rectangles, tileRegion splits
 * repeated cells into pieces, and quad turns pixel coordinates into texture fractions and emits
 * four vertices.
 */
package com.eltarex.theme;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Draws a texture region as a 3×3 grid: the corners keep their size, while
 * the edges and center are stretched or, with {@code tile}, repeated.
 */
public final class NineSlice {
    private NineSlice() {}

    public static void draw(
        class_4587 matrices,
        class_2960 tex,
        int texW,
        int texH,
        int x,
        int y,
        int w,
        int h,
        int u,
        int v,
        int srcW,
        int srcH,
        int cx,
        int cy,
        boolean tile,
        float alpha
    ) {
        // Returning early here also skips every render-state change below.
        if (w <= 0 || h <= 0 || alpha <= 0) return;

        // Destination corners are capped at half the box so opposite corners cannot overlap; cx 8
        // on a 10-wide box gives bx 5, squeezing the 8-pixel source corner into 5 pixels.
        int bx = Math.min(cx, w / 2);
        int by = Math.min(cy, h / 2);

        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.setShaderColor(1, 1, 1, alpha);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        class_287 bb = class_289.method_1348().method_1349();
        bb.method_1328(class_293.class_5596.field_27382, class_290.field_1585);
        Matrix4f m = matrices.method_23760().method_23761();

        // Middle column and row sizes, in source and destination pixels.
        int midW = srcW - 2 * cx;
        int midH = srcH - 2 * cy;
        // These use the capped border, so the middle can shrink to zero, and its cells are then
        // skipped.
        int dstMidW = w - 2 * bx;
        int dstMidH = h - 2 * by;

        for (int row = 0; row < 3; row++) {
            int dy; int dh; int sv; int sh;
            // Rows run top border, middle, bottom; the source always uses the full cy border even
            // when the destination border by is smaller.
            if (row == 0) { dy = y; dh = by; sv = v; sh = cy; }
            else if (row == 1) { dy = y + by; dh = dstMidH; sv = v + cy; sh = midH; }
            else { dy = y + h - by; dh = by; sv = v + srcH - cy; sh = cy; }
            // Skips cells with no area, such as the middle row when srcH equals 2*cy.
            if (dh <= 0 || sh <= 0) continue;

            for (int col = 0; col < 3; col++) {
                int dx; int dw; int su; int sw;
                if (col == 0) { dx = x; dw = bx; su = u; sw = cx; }
                else if (col == 1) { dx = x + bx; dw = dstMidW; su = u + cx; sw = midW; }
                else { dx = x + w - bx; dw = bx; su = u + srcW - cx; sw = cx; }
                if (dw <= 0 || sw <= 0) continue;

                boolean stretchX = (col == 1);
                boolean stretchY = (row == 1);
                // Corners are always drawn as one stretched quad; with tiling, the edge cells
                // repeat along one axis and the center along both.
                if (tile && (stretchX || stretchY)) {
                    tileRegion(bb, m, texW, texH, dx, dy, dw, dh, su, sv, sw, sh, stretchX, stretchY);
                } else {
                    quad(bb, m, texW, texH, dx, dy, dx + dw, dy + dh, su, sv, su + sw, sv + sh);
                }
            }
        }

        // Draws the batch, then resets the shader color to opaque white so later draws are not
        // faded by this alpha.
        class_286.method_43433(bb.method_1326());
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }

    /** Repeats a source region across a destination rectangle, clipping the last edges. */
    private static void tileRegion(
        class_287 bb,
        Matrix4f m,
        int texW,
        int texH,
        int dx,
        int dy,
        int dw,
        int dh,
        int su,
        int sv,
        int sw,
        int sh,
        boolean tileX,
        boolean tileY
    ) {
        // An axis that is not tiled takes a single step covering the whole destination, so the
        // source stays stretched along it.
        int stepX = tileX ? sw : dw;
        int stepY = tileY ? sh : dh;
        for (int oy = 0; oy < dh; oy += stepY) {
            // The last piece is clipped: sw 16 across dw 40 gives pieces 16, 16 and 8 wide, and
            // the 8-wide piece samples only the first 8 source pixels.
            int hh = Math.min(stepY, dh - oy);
            for (int ox = 0; ox < dw; ox += stepX) {
                int ww = Math.min(stepX, dw - ox);
                quad(
                    bb,
                    m,
                    texW,
                    texH,
                    dx + ox,
                    dy + oy,
                    dx + ox + ww,
                    dy + oy + hh,
                    su,
                    sv,
                    su + (tileX ? ww : sw),
                    sv + (tileY ? hh : sh)
                );
            }
        }
    }

    private static void quad(
        class_287 bb,
        Matrix4f m,
        int texW,
        int texH,
        float x0,
        float y0,
        float x1,
        float y1,
        float u0,
        float v0,
        float u1,
        float v1
    ) {
        // Dividing by the atlas size turns pixel coordinates into 0..1 texture coordinates.
        float fu0 = u0 / texW;
        float fu1 = u1 / texW;
        float fv0 = v0 / texH;
        float fv1 = v1 / texH;
        // Vertices go bottom-left, bottom-right, top-right, top-left to form the quad.
        bb.method_22918(m, x0, y1, 0).method_22913(fu0, fv1).method_1344();
        bb.method_22918(m, x1, y1, 0).method_22913(fu1, fv1).method_1344();
        bb.method_22918(m, x1, y0, 0).method_22913(fu1, fv0).method_1344();
        bb.method_22918(m, x0, y0, 0).method_22913(fu0, fv0).method_1344();
    }
}
