/*
 * Draws solid rectangles, textured tiles and text using the current matrix of a given pose. fill
 * and blit each build one four-vertex quad and submit it immediately. The text overloads all go
 * through two helpers that draw into a shared buffer source and complete it before returning.
 * begin stores the frame's graphics object in static state, and graphics hands that object back to
 * callers.
 */
package com.eltarex.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5481;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Thin static drawing layer, so every widget can draw fills, textured tiles
 * and text with one short call. Call {@link #begin} every frame before drawing.
 */
public final class Gfx {
    private Gfx() {
    }

    /**
     * Stays null until the first begin and afterwards holds the last frame's object; none of the
     * drawing methods here read it.
     */
    private static class_332 current;

    public static void begin(class_332 graphics) {
        current = graphics;
    }

    public static class_332 graphics() {
        return current;
    }

    /** Solid rectangle, corners in any order (color is ARGB, alpha honored). */
    public static void fill(class_4587 pose, int x1, int y1, int x2, int y2, int color) {
        // Normalizes the corners so x1 <= x2 and y1 <= y2; fill(pose, 10, 20, 0, 5, c) covers
        // 0..10 by 5..20.
        if (x1 > x2) {
            int t = x1;
            x1 = x2;
            x2 = t;
        }
        if (y1 > y2) {
            int t = y1;
            y1 = y2;
            y2 = t;
        }

        // Unpacks the ARGB channels: 0x80FF0000 gives a=128, r=255, g=0, b=0. The unsigned shift
        // keeps alpha non-negative for high-alpha colors.
        int a = color >>> 24 & 0xFF;
        int r = color >> 16 & 0xFF;
        int g = color >> 8 & 0xFF;
        int b = color & 0xFF;
        Matrix4f m = pose.method_23760().method_23761();

        // Blending is turned on so the alpha channel takes effect, and turned off again after the
        // draw so later draws are unblended.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34540);
        class_287 bb = class_289.method_1348().method_1349();
        bb.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        // Vertices go x1,y2, then x2,y2, x2,y1 and x1,y1, the same winding innerBlit uses.
        bb.method_22918(m, x1, y2, 0).method_1336(r, g, b, a).method_1344();
        bb.method_22918(m, x2, y2, 0).method_1336(r, g, b, a).method_1344();
        bb.method_22918(m, x2, y1, 0).method_1336(r, g, b, a).method_1344();
        bb.method_22918(m, x1, y1, 0).method_1336(r, g, b, a).method_1344();
        class_286.method_43433(bb.method_1326());
        RenderSystem.disableBlend();
    }

    /** Textured quad sampling a {@code regionW x regionH} tile at ({@code u}, {@code v}) from a texW x texH texture. */
    public static void blit(class_4587 pose, int x, int y, int w, int h, float u, float v,
                            int regionW, int regionH, int texW, int texH) {
        Matrix4f m = pose.method_23760().method_23761();
        // Pixel coordinates become texture fractions by dividing by the texture size; for u=16,
        // regionW=5 and texW=64 the tile spans 0.25 to 0.328125.
        innerBlit(m, x, x + w, y, y + h, u / texW, (u + regionW) / texW, v / texH, (v + regionH) / texH);
    }

    /**
     * Samples a region the same size as the drawn quad, so the tile is drawn at one texture pixel
     * per screen pixel.
     */
    public static void blit(class_4587 pose, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        blit(pose, x, y, w, h, u, v, w, h, texW, texH);
    }

    private static void innerBlit(Matrix4f m, int x0, int x1, int y0, int y1,
                                  float u0, float u1, float v0, float v1) {
        // Only the shader is set here; the texture and blend state are whatever the caller left
        // active.
        RenderSystem.setShader(class_757::method_34542);
        class_287 bb = class_289.method_1348().method_1349();
        bb.method_1328(class_293.class_5596.field_27382, class_290.field_1585);
        bb.method_22918(m, x0, y1, 0).method_22913(u0, v1).method_1344();
        bb.method_22918(m, x1, y1, 0).method_22913(u1, v1).method_1344();
        bb.method_22918(m, x1, y0, 0).method_22913(u1, v0).method_1344();
        bb.method_22918(m, x0, y0, 0).method_22913(u0, v0).method_1344();
        class_286.method_43433(bb.method_1326());
    }

    /** Plain text without shadow; returns the end x offset. */
    public static int draw(class_327 font, class_4587 pose, String text, float x, float y, int color) {
        return text(font, pose, text, x, y, color, false);
    }

    /** Shadowed text; returns the end x offset. */
    public static int shadow(class_327 font, class_4587 pose, String text, float x, float y, int color) {
        return text(font, pose, text, x, y, color, true);
    }

    public static int draw(class_327 font, class_4587 pose, class_2561 text, float x, float y, int color) {
        // Only the plain string of the text reaches the font, so styling carried by the text
        // object is not passed on.
        return text(font, pose, text.getString(), x, y, color, false);
    }

    public static int shadow(class_327 font, class_4587 pose, class_2561 text, float x, float y, int color) {
        return text(font, pose, text.getString(), x, y, color, true);
    }

    public static int draw(class_327 font, class_4587 pose, class_5481 text, float x, float y, int color) {
        return sequence(font, pose, text, x, y, color, false);
    }

    public static int shadow(class_327 font, class_4587 pose, class_5481 text, float x, float y, int color) {
        return sequence(font, pose, text, x, y, color, true);
    }

    private static int sequence(class_327 font, class_4587 pose, class_5481 text, float x, float y, int color, boolean shadow) {
        class_4597.class_4598 buffer = class_310.method_1551().method_22940().method_23000();
        int end = font.method_22942(text, x, y, color, shadow,
                pose.method_23760().method_23761(), buffer,
                class_327.class_6415.field_33993, 0, 0xF000F0);
        // The buffer source is completed before returning, so the glyphs are submitted within this
        // call rather than left for later draws.
        buffer.method_22993();
        return end;
    }

    private static int text(class_327 font, class_4587 pose, String text, float x, float y, int color, boolean shadow) {
        class_4597.class_4598 buffer = class_310.method_1551().method_22940().method_23000();
        int end = font.method_27521(text, x, y, color, shadow,
                pose.method_23760().method_23761(), buffer,
                class_327.class_6415.field_33993, 0, 0xF000F0);
        buffer.method_22993();
        return end;
    }
}
