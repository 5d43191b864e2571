/*
 * Draws and handles the small square action buttons in four styles. render updates hover and
 * focus, then picks one drawing routine by style and finishes with the focus ring. activate adds a
 * half turn to the orb's rotation target before running the action, and the animated rot value
 * carries the glyph there over the following frames. An inactive CLEAR button drops out entirely:
 * it is not hit, ignores clicks, has no tooltip and draws nothing.
 */
package com.eltarex.gui;

import com.eltarex.theme.Icon;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_4587;

/**
 * The small square action buttons.
 *
 * <p>Styles:
 *
 * <ul>
 *   <li>{@link Style#ORB} an orb whose glyph turns 180° per press
 *   <li>{@link Style#CLEAR} rests in {@link Theme#mutedText} and turns red when hovered; draws
 *       nothing while inactive
 *   <li>{@link Style#REMOVE} destructive, pulses red while armed
 *   <li>{@link Style#LAMP} a lamp dot for toggles
 * </ul>
 */
public final class UiIconButton extends UiWidget {
    /**
     * The tint CLEAR and REMOVE blend toward as hover or arming rises.
     */
    private static final int WARNING = 0xFFE05560;
    private static final int ORB_BASE = 0xFF261F38;
    private static final int ORB_BASE_HOT = 0xFF3C2E62;

    public enum Style { ORB, CLEAR, REMOVE, LAMP }

    private final Style style;
    private final Icon icon;
    private final Runnable action;
    private BooleanSupplier armed = () -> false;
    /**
     * Lamps read as lit unless a supplier is given.
     */
    private BooleanSupplier on = () -> true;
    /**
     * Eases the orb glyph angle toward rotTarget, which only grows and never wraps, so three
     * presses give a target of 540, drawn the same as 180.
     */
    private final AnimatedValue rot = new AnimatedValue(0f, 13f);
    private float rotTarget;
    /**
     * Offsets the lamp's sine pulse so lamps drawn side by side do not pulse in step.
     */
    private float phase;

    public UiIconButton(Style style, Icon icon, int w, int h, Runnable action) {
        // Starts at the origin until the public x and y are assigned.
        super(0, 0, w, h);
        this.style = style;
        this.icon = icon;
        this.action = action;
    }

    public UiIconButton active(BooleanSupplier active) {
        this.active = active;
        return this;
    }

    public UiIconButton armed(BooleanSupplier armed) {
        this.armed = armed;
        return this;
    }

    public UiIconButton on(BooleanSupplier on) {
        this.on = on;
        return this;
    }

    public UiIconButton tooltip(Supplier<List<class_2561>> tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public UiIconButton phase(float phase) {
        this.phase = phase;
        return this;
    }

    @Override
    public void activate() {
        if (style == Style.ORB) {
            // Accumulating the target keeps every press turning the same way instead of spinning
            // back and forth between 0 and 180.
            rotTarget += 180f;
            rot.setTarget(rotTarget);
        }
        action.run();
    }

    /** An inactive CLEAR button ignores clicks. */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Returning false reports the click as unhandled, unlike the base class, which swallows
        // clicks on inactive widgets.
        if (style == Style.CLEAR && !isActive()) return false;
        return super.mouseClicked(mx, my, button);
    }

    /** An inactive CLEAR button offers no tooltip. */
    @Override
    public List<class_2561> tooltipAt(double mx, double my) {
        return style == Style.CLEAR && !isActive() ? null : super.tooltipAt(mx, my);
    }

    /** An inactive CLEAR button is never hit; the others get one pixel of slack on each side. */
    @Override
    public boolean contains(double mx, double my) {
        if (style == Style.CLEAR && !isActive()) return false;
        // With x = 20 and w = 10, mx from 19 up to just under 31 counts as a hit.
        return mx >= x - 1 && mx < x + w + 1 && my >= y - 1 && my < y + h + 1;
    }

    /**
     * @param accent the accent color used by the orb and lamp styles
     * @param mouseAllowed pass false to ignore the mouse position for hover
     */
    public void render(class_4587 pose, int mx, int my, int accent, boolean mouseAllowed) {
        boolean enabled = isActive();
        if (style == Style.CLEAR && !enabled) {
            // Snapping hover to zero keeps a stale glow from fading out when the button becomes
            // active again.
            hover.snap(0f);
            return; // nothing to clear: no mark at all, not even a faded one
        }
        Theme t = ThemeManager.theme();
        // Minus 1000 lies outside the widget, so hover eases to zero while focus still updates.
        updateStates(mouseAllowed ? mx : -1000, mouseAllowed ? my : -1000);
        // Keyboard focus lights the button the same way hover does.
        float hv = Math.max(hover.get(), focus.get());
        float pv = press.get();
        float now = Fx.seconds();

        switch (style) {
            case ORB -> renderOrb(pose, t, accent, hv, pv, enabled);
            case CLEAR -> renderClear(pose, t, hv, pv);
            case REMOVE -> renderRemove(pose, t, hv, pv, now);
            case LAMP -> renderLamp(pose, t, accent, hv, pv, now);
        }
        renderFocusRing(pose);
    }

    private void renderOrb(class_4587 pose, Theme t, int accent, float hv, float pv, boolean enabled) {
        float a = enabled ? 1f : 0.45f;
        Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
        if (hv > 0.02f) {
            Quads.sprite(x + w / 2f - 12f, y + h / 2f - 12f, 24f, 24f, Fx.GLOW_U, Fx.GLOW_V, Fx.GLOW_S, Fx.GLOW_S, Fx.fade(accent, hv * 0.6f));
        }
        Quads.sprite(x, y, w, h, Fx.ORB_U, Fx.ORB_V, Fx.ORB_S, Fx.ORB_S,
                Fx.fade(AnimatedValue.lerpColor(ORB_BASE, ORB_BASE_HOT, hv), a));
        Quads.sprite(x, y, w, h, Fx.ORB_RING_U, Fx.ORB_V, Fx.ORB_S, Fx.ORB_S,
                Fx.fade(AnimatedValue.lerpColor(t.mutedText, accent, Math.max(hv, pv)), a));
        Quads.end();

        // Hover adds up to 22 degrees of tilt on top of the press rotation; with movement off the
        // glyph stays upright, and an angle of exactly zero takes the plain draw.
        float angle = Fx.movement() ? (rot.get() + hv * 22f) : 0f;
        int size = 10;
        int tint = enabled ? AnimatedValue.lerpColor(0xFFCFC3EC, 0xFFFFFFFF, hv) : t.buttonDisabledText;
        int ix = x + (w - size) / 2, iy = y + (h - size) / 2 + (pv > 0.5f ? 1 : 0);
        if (angle == 0f) GuiUtil.drawIcon(pose, icon, ix, iy, size, tint);
        else GuiUtil.drawIconRotated(pose, icon, ix, iy, size, tint, angle);
    }

    private void renderClear(class_4587 pose, Theme t, float hv, float pv) {
        if (hv > 0.02f) {
            Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
            Quads.sprite(x, y, w, h, Fx.ORB_U, Fx.ORB_V, Fx.ORB_S, Fx.ORB_S, Fx.fade(0xFF2A1218, hv * 0.8f));
            Quads.end();
        }
        // Alpha rises from 0.55 at rest to 1 at full hover.
        int tint = Fx.fade(AnimatedValue.lerpColor(t.mutedText, WARNING, hv), 0.55f + 0.45f * hv);
        int size = 8 + (hv > 0.5f ? 1 : 0);
        GuiUtil.drawIcon(pose, icon, x + (w - size) / 2, y + (h - size) / 2 + (pv > 0.5f ? 1 : 0), size, tint);
    }

    private void renderRemove(class_4587 pose, Theme t, float hv, float pv, float now) {
        boolean waiting = armed.getAsBoolean();
        // While armed the glow swings between 0.7 and 1.0; with animations off it holds at 1, so
        // an armed button stays fully lit.
        float wave = waiting && Fx.animations() ? 0.7f + 0.3f * (float) Math.sin(now * 9f) : 1f;
        // Arming overrides hover, so the armed pulse shows even with the mouse elsewhere.
        float lit = waiting ? wave : hv;
        if (lit > 0.02f) {
            Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
            Quads.sprite(x - 1, y - 1, w + 2, h + 2, Fx.ORB_U, Fx.ORB_V, Fx.ORB_S, Fx.ORB_S, Fx.fade(0xFF2A1218, lit * 0.9f));
            Quads.end();
        }
        int tint = Fx.fade(AnimatedValue.lerpColor(t.mutedText, WARNING, lit), 0.5f + 0.5f * Math.max(lit, 0f));
        // Unlike the other styles, the icon sits at the top-left corner at the smaller side's
        // size, so a 12x10 button gets a 10-pixel icon.
        GuiUtil.drawIcon(pose, icon, x, y + (pv > 0.5f ? 1 : 0), Math.min(w, h), tint);
    }

    private void renderLamp(class_4587 pose, Theme t, int accent, float hv, float pv, float now) {
        boolean lit = on.getAsBoolean();
        // A lit lamp breathes between 0.75 and 1.0 of the accent color.
        float wave = lit && Fx.animations() ? 0.75f + 0.25f * (float) Math.sin(now * 2.4f + phase) : 1f;
        int color = lit ? Fx.fade(accent, wave) : Fx.fade(t.mutedText, 0.6f);
        Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
        if (hv > 0.02f) {
            Quads.sprite(x, y, w, h, Fx.ORB_U, Fx.ORB_V, Fx.ORB_S, Fx.ORB_S, Fx.fade(ORB_BASE_HOT, hv * 0.9f));
            Quads.sprite(x, y, w, h, Fx.ORB_RING_U, Fx.ORB_V, Fx.ORB_S, Fx.ORB_S, Fx.fade(accent, hv));
        }
        // Pressing shrinks the dot from 5 to 4 pixels instead of shifting it down.
        int s = pv > 0.5f ? 4 : 5;
        Quads.sprite(x + (w - s) / 2f, y + (h - s) / 2f, s, s, Fx.LAMP_U, Fx.LAMP_V, Fx.LAMP_S, Fx.LAMP_S, color);
        Quads.end();
    }
}
