package com.eltarex.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eltarex.theme.Icon;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;

import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.lwjgl.opengl.GL11;

/**
 * Shared low-level drawing helpers used by screens and widgets: tinted icon blits from the icon atlas,
 * scaled item rendering, player-head rendering, and scissor clipping.
 */
public final class GuiUtil {

    /**
     * A slim indirection over a vanilla item stack so stacks are built lazily, the first time one is
     * rendered.
     */
    public enum GuiItem {
        ENDER_PEARL, COMPASS, BOOK, CHEST, ENDER_EYE, ENDER_CHEST, MAGMA_CREAM, GOLD_INGOT,
        RECOVERY_COMPASS, CLOCK;

        private class_1799 stack;

        class_1799 stack() {
            if (this.stack == null) {
                // Built once per constant and cached on the enum, so every later draw reuses the
                // same stack instance; CHEST has no case of its own and falls through to the
                // default item.
                this.stack = switch (this) {
                    case ENDER_PEARL -> new class_1799(class_1802.field_8634);
                    case COMPASS -> new class_1799(class_1802.field_8251);
                    case BOOK -> new class_1799(class_1802.field_8529);
                    case ENDER_EYE -> new class_1799(class_1802.field_8449);
                    case ENDER_CHEST -> new class_1799(class_1802.field_8466);
                    case MAGMA_CREAM -> new class_1799(class_1802.field_8135);
                    case GOLD_INGOT -> new class_1799(class_1802.field_8695);
                    case RECOVERY_COMPASS -> new class_1799(class_1802.field_38747);
                    case CLOCK -> new class_1799(class_1802.field_8557);
                    default -> new class_1799(class_1802.field_8106);
                };
            }
            return this.stack;
        }
    }

    private GuiUtil() {
    }

    // ----- heads ----------------------------------------------------------------------------------

    /** Draws the face and hat layer of a 64×64 player skin at (x,y), scaled to size×size. */
    public static void drawHead(class_4587 pose, class_2960 skin, int x, int y, int size) {
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.setShaderTexture(0, skin);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Source rects are 8×8 texels in a 64×64 skin: the face starts at (8,8) and the hat
        // overlay at (40,8), drawn on top so transparent hat pixels show the face beneath.
        Gfx.blit(pose, x, y, size, size, 8f, 8f, 8, 8, 64, 64);   // face
        Gfx.blit(pose, x, y, size, size, 40f, 8f, 8, 8, 64, 64);  // hat layer
        RenderSystem.disableBlend();
    }

    /** Draws a head inside a themed slot; without a skin, a centered player icon is drawn instead. */
    public static void drawHeadSlot(class_4587 pose, class_2960 skin, int x, int y, int size) {
        // The slot frame is 2px larger on every side, e.g. a 24px head gets a 28×28 frame at (x-2,
        // y-2).
        ThemeManager.drawSlot(pose, x - 2, y - 2, size + 4, size + 4);
        if (skin != null) {
            drawHead(pose, skin, x, y, size);
        } else {
            // The fallback icon never exceeds 16px; for size 24 it is 16px, offset by (24-16)/2 =
            // 4 to stay centered.
            int icon = Math.min(size, 16);
            drawIcon(pose, Icon.PLAYER, x + (size - icon) / 2, y + (size - icon) / 2, icon,
                    ThemeManager.theme().mutedText);
        }
    }

    // ----- icons ----------------------------------------------------------------------------------

    /**
     * Draws the {@code icon} glyph from the shared icon atlas at (x,y), scaled to size×size and
     * multiplied by {@code tint} (colour {@code RGB} with alpha in the high byte).
     */
    public static void drawIcon(class_4587 pose, Icon icon, int x, int y, int size, int tint) {
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, Icon.ATLAS);
        // Tint is ARGB: 0x80FF0000 gives red 1.0, green 0, blue 0, alpha about 0.5. The unsigned
        // shift keeps the alpha byte positive when its top bit is set.
        RenderSystem.setShaderColor(
                ((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f,
                (tint & 0xFF) / 255f, ((tint >>> 24) & 0xFF) / 255f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Every icon is a 16×16 cell in a 128×48 atlas, so the atlas holds 8 columns by 3 rows of
        // glyphs.
        Gfx.blit(pose, x, y, size, size, icon.u, icon.v, 16, 16, Icon.ATLAS_W, Icon.ATLAS_H);
        // The shader colour is global state; it is reset here so later draws are not tinted.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    /** Draws an icon rotated about its center by {@code degrees}. */
    public static void drawIconRotated(class_4587 pose, Icon icon,
                                       int x, int y, int size, int tint, float degrees) {
        pose.method_22903();
        // Translate to the icon center, rotate, then shift back by half the size, so drawing at
        // (0,0) pivots about the center; the order of these three steps matters.
        pose.method_46416(x + size / 2f, y + size / 2f, 0f);
        pose.method_22907(class_7833.field_40718.rotationDegrees(degrees));
        pose.method_46416(-size / 2f, -size / 2f, 0f);
        drawIcon(pose, icon, 0, 0, size, tint);
        pose.method_22909();
    }

    // ----- items ----------------------------------------------------------------------------------

    /** Renders a real item stack at (x,y) scaled to the given square size. */
    public static void drawItem(class_4587 pose, GuiItem item, int x, int y, int size) {
        drawItem(pose, item, (float) x, (float) y, (float) size);
    }

    /**
     * Renders a real item stack at (x,y) scaled to {@code size}. Does nothing when no graphics context
     * is available; if {@code pose} isn't the context's own stack, its transform is applied first.
     */
    public static void drawItem(class_4587 pose, GuiItem item, float x, float y, float size) {
        class_332 g = Gfx.graphics();
        if (g == null) {
            return;
        }
        class_4587 ps = g.method_51448();
        ps.method_22903();
        // A pose that differs from the context's own stack has its matrix multiplied in, so
        // callers' transforms (such as the z push in NexusCore) still apply to the item.
        if (ps != pose) {
            ps.method_34425(pose.method_23760().method_23761());
        }
        ps.method_46416(x, y, 0f);              // draw (0,0) maps to (x,y)
        // Items render at 16px, so size 24 gives a scale of 1.5 and size 8 gives 0.5.
        float s = size / 16f;
        ps.method_22905(s, s, 1f);              // 16px icons scaled to the requested size
        g.method_51427(item.stack(), 0, 0);
        ps.method_22909();
    }

    // ----- misc -----------------------------------------------------------------------------------

    /** Truncates {@code text} with an ellipsis so it fits within {@code maxWidth} pixels. */
    public static String fit(class_327 font, String text, int maxWidth) {
        if (font.method_1727(text) <= maxWidth) {
            return text;
        }
        // The ellipsis width is reserved first; the clamp keeps the available width from going
        // negative when maxWidth is narrower than "..", in which case only ".." is returned.
        int ell = font.method_1727("..");
        return font.method_27523(text, Math.max(0, maxWidth - ell)) + "..";
    }

    /** Plays the standard UI click. */
    public static void playClick() {
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
    }

    /**
     * Begins a scissor clip to the GUI-space rect (x,y,w,h), converted to framebuffer pixels.
     */
    public static void beginClip(int x, int y, int w, int h) {
        class_310 mc = class_310.method_1551();
        double scale = mc.method_22683().method_4495();
        int px = (int) Math.round(x * scale);
        int pw = (int) Math.round(w * scale);
        int ph = (int) Math.round(h * scale);
        // GL's scissor origin is the framebuffer's bottom-left while GUI y grows downward, so the
        // bottom edge y+h is flipped. At scale 2 with a 1080px framebuffer, y=10 and h=20 give py
        // = 1080 - 60 = 1020.
        int py = mc.method_22683().method_4506() - (int) Math.round((y + h) * scale);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        // Negative widths or heights are clamped to zero, which clips everything instead of
        // passing an invalid size to GL.
        GL11.glScissor(px, py, Math.max(0, pw), Math.max(0, ph));
    }

    /** Ends the clip started by {@link #beginClip}. */
    public static void endClip() {
        // Clips do not nest: this disables scissoring entirely, not just the most recent clip.
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /** The theme the panel is currently drawing with. */
    public static Theme theme() {
        return ThemeManager.theme();
    }
}
