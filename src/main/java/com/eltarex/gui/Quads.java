/*
 * Batches GUI quads into one shared buffer between a begin call and end. beginColor or beginSprite
 * sets a shader, enables blending, starts a quad buffer and captures the pose matrix. rect, sprite
 * and spriteClipped each append four vertices through that matrix, and end submits the buffer and
 * disables blending. All state is static, so batches must not interleave: callers use rect after
 * beginColor and the sprite methods after beginSprite, matching the vertex data each emits.
 */
package com.eltarex.gui;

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
 * Batched quad drawing for the GUI: colored rectangles and textured sprites.
 * Call a {@code begin*} method, emit quads, then {@link #end()}.
 */
public final class Quads {

    private Quads() {
    }

    /**
     * Set by each begin call and read by every emit method. buffer starts null, so a begin call
     * has to come first.
     */
    private static class_287 buffer;
    private static Matrix4f matrix;
    /** Size of the bound texture, used to normalize UVs. */
    private static float texW = 1f;
    private static float texH = 1f;

    public static void beginColor(class_4587 pose) {
        RenderSystem.setShader(class_757::method_34540);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        buffer = class_289.method_1348().method_1349();
        buffer.method_1328(class_293.class_5596.field_27382,
                class_290.field_1576);
        matrix = pose.method_23760().method_23761();
    }

    /** Textured pass over an atlas of the given pixel size. */
    public static void beginSprite(class_4587 pose, class_2960 texture, int textureWidth, int textureHeight) {
        RenderSystem.setShader(class_757::method_34541);
        RenderSystem.setShaderTexture(0, texture);
        // Resets the shader colour to white so that only the per-vertex colour tints the sprite.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        buffer = class_289.method_1348().method_1349();
        buffer.method_1328(class_293.class_5596.field_27382,
                class_290.field_20887);
        matrix = pose.method_23760().method_23761();
        texW = textureWidth;
        texH = textureHeight;
    }

    public static void rect(float x0, float y0, float x1, float y1, int argb) {
        // A zero alpha skips the quad entirely. The channels come from the ARGB bits, so
        // 0x80FF0000 yields a 128, r 255, g 0, b 0.
        final int a = (argb >>> 24) & 0xFF;
        if (a == 0) {
            return;
        }
        final int r = (argb >> 16) & 0xFF;
        final int g = (argb >> 8) & 0xFF;
        final int b = argb & 0xFF;
        // Vertices run bottom-left, bottom-right, top-right, top-left in screen coordinates; the
        // sprite methods use the same order.
        buffer.method_22918(matrix, x0, y1, 0f).method_1336(r, g, b, a).method_1344();
        buffer.method_22918(matrix, x1, y1, 0f).method_1336(r, g, b, a).method_1344();
        buffer.method_22918(matrix, x1, y0, 0f).method_1336(r, g, b, a).method_1344();
        buffer.method_22918(matrix, x0, y0, 0f).method_1336(r, g, b, a).method_1344();
    }

    public static void sprite(float x, float y, float dw, float dh,
                              int u, int v, int sw, int sh, int argb) {
        final int a = (argb >>> 24) & 0xFF;
        if (a == 0) {
            return;
        }
        final int r = (argb >> 16) & 0xFF;
        final int g = (argb >> 8) & 0xFF;
        final int b = argb & 0xFF;
        final float u0 = u / texW;
        final float u1 = (u + sw) / texW;
        final float v0 = v / texH;
        final float v1 = (v + sh) / texH;
        buffer.method_22918(matrix, x, y + dh, 0f).method_1336(r, g, b, a).method_22913(u0, v1).method_1344();
        buffer.method_22918(matrix, x + dw, y + dh, 0f).method_1336(r, g, b, a).method_22913(u1, v1).method_1344();
        buffer.method_22918(matrix, x + dw, y, 0f).method_1336(r, g, b, a).method_22913(u1, v0).method_1344();
        buffer.method_22918(matrix, x, y, 0f).method_1336(r, g, b, a).method_22913(u0, v0).method_1344();
    }

    /**
     * A sprite with its screen quad intersected by an axis-aligned clip
     * rectangle; the UVs are cut to match, optionally mirrored horizontally.
     */
    public static void spriteClipped(float x, float y, float dw, float dh,
                                     int u, int v, int sw, int sh, boolean flip,
                                     int argb, float cx0, float cy0, float cx1, float cy1) {
        final int a = (argb >>> 24) & 0xFF;
        // The drawn quad is the intersection of the sprite and the clip rectangle. An empty
        // intersection or zero alpha returns before anything is emitted.
        final float l = Math.max(x, cx0);
        final float t = Math.max(y, cy0);
        final float r = Math.min(x + dw, cx1);
        final float b = Math.min(y + dh, cy1);
        if (a == 0 || r <= l || b <= t) {
            return;
        }
        // These are the fractions of the sprite kept on each side. For example, x 0 and dw 10
        // clipped to 0..4 gives fl 0 and fr 0.4, and the UVs are cut by the same fractions.
        float fl = (l - x) / dw;
        float fr = (r - x) / dw;
        float ft = (t - y) / dh;
        float fb = (b - y) / dh;
        // When flipped, the kept span is mirrored first, so 0..0.4 becomes 0.6..1. Later, u0 and
        // u1 are swapped, so the left screen edge samples the texture's right end, as the left
        // part of a mirrored sprite would.
        if (flip) {
            final float s = fl;
            fl = 1f - fr;
            fr = 1f - s;
        }
        float u0 = (u + sw * fl) / texW;
        float u1 = (u + sw * fr) / texW;
        final float v0 = (v + sh * ft) / texH;
        final float v1 = (v + sh * fb) / texH;
        if (flip) {
            final float s = u0;
            u0 = u1;
            u1 = s;
        }
        final int cr = (argb >> 16) & 0xFF;
        final int cg = (argb >> 8) & 0xFF;
        final int cb = argb & 0xFF;
        buffer.method_22918(matrix, l, b, 0f).method_1336(cr, cg, cb, a).method_22913(u0, v1).method_1344();
        buffer.method_22918(matrix, r, b, 0f).method_1336(cr, cg, cb, a).method_22913(u1, v1).method_1344();
        buffer.method_22918(matrix, r, t, 0f).method_1336(cr, cg, cb, a).method_22913(u1, v0).method_1344();
        buffer.method_22918(matrix, l, t, 0f).method_1336(cr, cg, cb, a).method_22913(u0, v0).method_1344();
    }

    public static void end() {
        // Builds the finished buffer and passes it to class_286.method_43433, then turns off the
        // blending the begin call enabled.
        class_286.method_43433(
                buffer.method_1326());
        RenderSystem.disableBlend();
    }
}
