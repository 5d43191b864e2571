package com.eltarex.gui;

import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_4587;

/**
 * A 24x12 switch. The theme draws the track and knob, animated between off and on.
 */
public final class UiToggle extends UiWidget {
    private final BooleanSupplier value;
    private final Runnable action;
    private final AnimatedValue anim = new AnimatedValue(0f, 20f);
    /** Extra hit width to the left and right of the switch. */
    public int hitLeft;
    /**
     * Both widths add to the right edge or subtract from the left edge of the 24 px switch.
     */
    public int hitRight;
    /**
     * False until the first render, which snaps anim so a switch that starts on doesn't slide from
     * off.
     */
    private boolean initialised;

    public UiToggle(int x, int y, BooleanSupplier value, Runnable action) {
        super(x, y, ThemeManager.TOGGLE_W, ThemeManager.TOGGLE_H);
        this.value = value;
        this.action = action;
    }

    public UiToggle active(BooleanSupplier active) {
        this.active = active;
        return this;
    }

    public UiToggle hitLeft(int hitLeft) {
        this.hitLeft = hitLeft;
        return this;
    }

    public UiToggle hitRight(int hitRight) {
        this.hitRight = hitRight;
        return this;
    }

    /** Also claims the air above and below the 12 px image. */
    @Override
    public boolean contains(double mx, double my) {
        // Three pixels of slack above and below, plus the configured extra width on each side.
        return mx >= x - hitLeft && mx < x + w + hitRight && my >= y - 3 && my < y + h + 3;
    }

    public UiToggle tooltip(Supplier<List<class_2561>> tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    @Override
    public void activate() {
        action.run();
    }

    public void render(class_4587 pose, int mx, int my) {
        Theme t = ThemeManager.theme();
        boolean enabled = isActive();
        updateStates(mx, my);
        boolean on = value.getAsBoolean();

        // The first frame snaps to the value; later changes animate.
        if (!initialised) {
            anim.snap(on ? 1f : 0f);
            initialised = true;
        }
        // The snap above sets the start value; later frames only move the target.
        anim.setTarget(on ? 1f : 0f);

        ThemeManager.drawToggle(pose, x, y, anim.get());

        float hv = Math.max(hover.get(), focus.get());
        // Hover or focus tints the whole switch.
        if (hv > 0.01f) {
            Gfx.fill(pose, x + 1, y + 1, x + w - 1, y + h - 1,
                    AnimatedValue.withAlpha(t.hoverOverlay, (int) (((t.hoverOverlay >>> 24) & 0xFF) * hv)));
        }

        // The disabled dimming is drawn last so it covers the hover tint as well.
        if (!enabled) Gfx.fill(pose, x + 1, y + 1, x + w - 1, y + h - 1, 0x80000000);
        renderFocusRing(pose);
    }
}
