package com.eltarex.gui;

import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_4587;

/**
 * Base of every interactive widget: geometry, hit testing, hover/press/focus animation and the
 * {@link State} the visuals key off.
 */
public abstract class UiWidget {
    public enum State { NORMAL, HOVERED, PRESSED, SELECTED, DISABLED, KEYBOARD_FOCUSED }

    public int x, y, w, h;
    protected BooleanSupplier active = () -> true;
    protected final AnimatedValue hover = new AnimatedValue(0f, 16f);
    protected final AnimatedValue press = new AnimatedValue(0f, 22f);
    protected final AnimatedValue focus = new AnimatedValue(0f, 16f);
    protected Supplier<List<class_2561>> tooltip;

    protected UiWidget(int x, int y, int w, int h) {
        this.x = x; this.y = y; this.w = w; this.h = h;
    }

    public boolean contains(double mx, double my) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Whether this widget takes part in keyboard navigation. Defaults to being
     * {@linkplain #isActive() active}.
     */
    public boolean isNavigable() {
        return isActive();
    }

    public boolean isActive() {
        return active.getAsBoolean();
    }

    /**
     * Set by keyboard navigation; it drives focus animation, tooltips and state and is independent
     * of the mouse.
     */
    private boolean focused;

    /** Whether keyboard navigation currently rests on this widget. */
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    public abstract void activate();

    protected void updateStates(int mx, int my) {
        // An inactive widget never hovers, even under the mouse.
        hover.setTarget(isActive() && contains(mx, my) ? 1f : 0f);
        focus.setTarget(focused ? 1f : 0f);
    }

    /** The single state all visuals cascade from. */
    public State state(boolean selected) {
        // The checks run in priority order: disabled wins over pressed, pressed over selected,
        // then focus, then hover.
        if (!isActive()) return State.DISABLED;
        if (press.get() > 0.5f) return State.PRESSED;
        if (selected) return State.SELECTED;
        if (focused) return State.KEYBOARD_FOCUSED;
        return hover.get() > 0.5f ? State.HOVERED : State.NORMAL;
    }

    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0 && contains(mx, my)) {
            // A click on an inactive widget is still consumed, so widgets underneath don't receive
            // it, but nothing runs.
            if (!isActive()) return true;
            // Snapping to 1 and aiming at 0 plays one press pulse that decays at rate 22.
            press.snap(1f);
            press.setTarget(0f);
            GuiUtil.playClick();
            activate();
            return true;
        }
        return false;
    }

    /** Activation from the keyboard gets the same press beat and click as a real click. */
    public void activateByKey() {
        if (!isActive()) return;
        press.snap(1f);
        press.setTarget(0f);
        GuiUtil.playClick();
        activate();
    }

    public List<class_2561> tooltipAt(double mx, double my) {
        // A focused widget shows its tooltip wherever the mouse is, so keyboard users see it too.
        return tooltip != null && (contains(mx, my) || focused) ? tooltip.get() : null;
    }

    /** Draws nothing unless keyboard focus is resting here. */
    protected void renderFocusRing(class_4587 pose) {
        float f = focus.get();
        if (f > 0.01f) ThemeManager.drawFocusRing(pose, x, y, w, h, f);
    }
}
