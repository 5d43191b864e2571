package com.eltarex.gui;

import com.eltarex.theme.Icon;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_4587;

/**
 * The standard text button: a hover glow, press travel and an optional icon or item glyph next to
 * the label.
 *
 * <p>Text is never scaled. When the label does not fit next to the glyph, it is ellipsized.
 */
public final class UiButton extends UiWidget {
    private BooleanSupplier selected = () -> false;
    private BooleanSupplier warning = () -> false;
    private Icon icon;
    private GuiUtil.GuiItem item;
    private static final int ICON_SIZE = 16;
    private static final int GAP = 3;
    /** Rotation of the gear icon while hovered, in degrees. */
    private float spin;
    /**
     * Negative until the first render, which only records the time so that no spin is added for
     * the unknown gap before it.
     */
    private float lastSeconds = -1f;

    public UiButton(int x, int y, int w, int h, Supplier<class_2561> label, Runnable action) {
        super(x, y, w, h);
        this.label = label;
        this.action = action;
    }

    private final Supplier<class_2561> label;
    private final Runnable action;

    public UiButton selected(BooleanSupplier selected) {
        this.selected = selected;
        return this;
    }

    public UiButton active(BooleanSupplier active) {
        this.active = active;
        return this;
    }

    public UiButton warning(BooleanSupplier warning) {
        this.warning = warning;
        return this;
    }

    public UiButton icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    /** Draws an item as this button's glyph instead of an icon. */
    public UiButton item(GuiUtil.GuiItem item) {
        this.item = item;
        return this;
    }

    public UiButton tooltip(Supplier<List<class_2561>> tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    /** A glyph of any kind is drawn on the button. */
    private boolean hasGlyph() {
        return icon != null || item != null;
    }

    @Override
    public void activate() {
        action.run();
    }

    public void render(class_4587 pose, class_327 font, int mx, int my) {
        Theme t = ThemeManager.theme();
        boolean enabled = isActive();
        updateStates(mx, my);
        float hv = hover.get();
        float p = press.get();
        boolean sel = selected.getAsBoolean();
        // Past halfway through the press decay the glyph and label drop one pixel, giving the
        // press its travel.
        boolean sunk = p > 0.5f;

        float now = Fx.seconds();
        // The frame delta is capped at 0.1 s, so a stall or the first frame after a pause cannot
        // jump the gear; at full hover it turns 90 degrees per second, e.g. 0.016 s adds about 1.4
        // degrees.
        if (lastSeconds >= 0f) spin = (spin + Math.min(0.1f, now - lastSeconds) * 90f * hv) % 360f;
        lastSeconds = now;

        ThemeManager.drawButton(pose, x, y, w, h, hv, p, sel, enabled);

        // A traveling glow around the hovered or selected button.
        if (enabled && Fx.movement() && (hv > 0.02f || sel)) {
            ThemeManager.drawBorderGlow(pose, x + 1, y + 1, w - 2, h - 2,
                    (Fx.seconds() * 0.4f) % 1f, t.iconOnButton, Math.max(hv * 0.7f, sel ? 0.3f : 0f));
        }
        if (warning.getAsBoolean()) Gfx.fill(pose, x + 2, y + 2, x + w - 2, y + h - 2, 0x66C01010);

        class_2561 text = label == null ? null : label.get();
        // Buttons at least 20 px tall get the full 16 px glyph; shorter ones leave 2 px above and
        // below, e.g. h 18 gives a 14 px glyph.
        int iconSize = !hasGlyph() ? 0 : (h >= 20 ? ICON_SIZE : h - 4);
        int shift = sunk ? 1 : 0;
        // Hover raises the glyph by at most one pixel; it rounds to 1 once hover passes 0.5.
        int lift = Math.round(hv);
        int tint = enabled ? AnimatedValue.lerpColor(t.iconOnButton, 0xFFFFFFFF, hv * 0.45f) : t.buttonDisabledText;
        int glyphGap = hasGlyph() ? iconSize + GAP : 0;

        // A button without a label centres its glyph alone and still draws the focus ring before
        // returning.
        if (text == null) {
            if (hasGlyph()) {
                drawGlyph(pose, x + (w - iconSize) / 2 + shift, y + (h - iconSize) / 2 + shift - lift, iconSize, tint, hv);
            }
            renderFocusRing(pose);
            return;
        }

        // Fit against the free width first: a label never runs under or past the button edge.
        int avail = w - 6 - glyphGap;
        String shown = null;
        int textW = font.method_27525(text);
        // Only an overflowing label is measured again after fitting, so the centring below uses
        // the width actually drawn.
        if (textW > avail) {
            shown = GuiUtil.fit(font, text.getString(), avail);
            textW = font.method_1727(shown);
        }
        // Glyph and text are centred as one group; the glyph takes the left of it.
        int sx = x + (w - (textW + glyphGap)) / 2;
        if (hasGlyph()) {
            drawGlyph(pose, sx + shift, y + (h - iconSize) / 2 + shift - lift, iconSize, tint, hv);
            sx += glyphGap;
        }

        // A null shown string means the original styled text fits unchanged and the theme draws
        // it.
        if (shown == null) {
            // The label fits: the theme draws it.
            ThemeManager.drawButtonLabel(pose, font, text, sx, y, textW, h, enabled, sunk);
        } else if (enabled) {
            // Too long for the button: draw the ellipsized text.
            Gfx.shadow(font, pose, shown, sx, y + (h - 8) / 2f + shift, t.buttonText);
        } else {
            Gfx.draw(font, pose, shown, sx, y + (h - 8) / 2f + shift, t.buttonDisabledText);
        }

        renderFocusRing(pose);
    }

    private void drawGlyph(class_4587 pose, int gx, int gy, int size, int tint, float hv) {
        if (item != null) GuiUtil.drawItem(pose, item, gx, gy, size);
        else if (icon == Icon.GEAR && Fx.movement() && hv > 0.01f) GuiUtil.drawIconRotated(pose, icon, gx, gy, size, tint, spin);
        else GuiUtil.drawIcon(pose, icon, gx, gy, size, tint);
    }
}
