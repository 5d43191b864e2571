package com.eltarex.gui;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/**
 * Generic keyboard focus manager. A screen registers its interactive {@link UiWidget}s in visual
 * (tab) order and the screen's {@code keyPressed}/{@code keyReleased} delegate here. Focus wraps
 * around and skips non-navigable widgets; Tab/Shift-Tab and the Up/Down arrows move focus, and
 * Enter/Space activate the focused widget.
 *
 * <p>Holding an activation key is swallowed after the first press, so one press activates exactly
 * once until the key is released.
 */
public final class KeyNav {

    private final List<UiWidget> items = new ArrayList<>();
    /** Index of the focused widget, or -1 when nothing is focused. */
    private int index = -1;
    /** Whether an activation key is currently held; repeats are swallowed so one press activates once. */
    private boolean activateHeld;

    /** Removes all tab stops and drops focus. */
    public void clear() {
        // Unfocus every widget before forgetting it, so none stays drawn as focused after the list
        // is rebuilt.
        for (UiWidget w : items) {
            w.setFocused(false);
        }
        items.clear();
        index = -1;
    }

    public void add(UiWidget widget) {
        items.add(widget);
    }

    public void addAll(List<? extends UiWidget> widgets) {
        // No deduplication: a widget added twice becomes two tab stops, and indexOf in focus()
        // finds only the first.
        items.addAll(widgets);
    }

    public UiWidget focusedWidget() {
        return (index >= 0 && index < items.size()) ? items.get(index) : null;
    }

    /** Number of registered tab stops. */
    public int size() {
        return items.size();
    }

    /** The focused tab-stop index, or -1 when nothing is focused. */
    public int focusedIndex() {
        return index;
    }

    /** Restores a previously remembered focus slot (ignores out-of-range or non-navigable indices). */
    public void restore(int position) {
        // Only sets the new focus; any widget still focused is not cleared, so callers pass this a
        // freshly cleared list.
        if (position >= 0 && position < items.size() && items.get(position).isNavigable()) {
            index = position;
            items.get(position).setFocused(true);
        }
    }

    /** Focuses {@code target} directly (no-op if it isn't a registered tab stop). */
    public void focus(UiWidget target) {
        int i = items.indexOf(target);
        if (i >= 0) {
            clearFocus();
            index = i;
            target.setFocused(true);
        }
    }

    /** Drops focus entirely. */
    public void clearFocus() {
        if (index >= 0 && index < items.size()) {
            items.get(index).setFocused(false);
        }
        index = -1;
    }

    /** {@code true} if the key was handled (consume it and don't forward to the base class). */
    public boolean keyPressed(int keyCode, int modifiers) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_TAB:
                move((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1);
                return true;
            case GLFW.GLFW_KEY_DOWN:
                move(1);
                return true;
            case GLFW.GLFW_KEY_UP:
                move(-1);
                return true;
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_SPACE:
                // With no focus, activation keys are not consumed and fall through to the screen.
                if (index < 0 || index >= items.size()) {
                    return false;
                }
                if (!activateHeld) {
                    // The flag is set before activating, so a widget that rebuilds the screen
                    // during activateByKey still leaves repeats swallowed until release.
                    activateHeld = true;
                    items.get(index).activateByKey();
                }
                return true; // swallow auto-repeat while the key is held
            default:
                return false;
        }
    }

    /** Releases the activation key so the next press activates again (call from {@code keyReleased}). */
    public boolean keyReleased(int keyCode) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER
                || keyCode == GLFW.GLFW_KEY_SPACE) {
            activateHeld = false;
        }
        // Always returns false so the release still reaches the base class.
        return false;
    }

    private void move(int step) {
        int n = items.size();
        if (n == 0) {
            return;
        }
        int start = index;
        int next = index;
        for (int i = 0; i < n; i++) {
            // From no focus, forward starts at the first stop and backward at the last; otherwise
            // the index wraps with floorMod, so -1 from 0 gives n-1.
            next = next < 0 ? (step > 0 ? 0 : n - 1) : Math.floorMod(next + step, n);
            if (items.get(next).isNavigable()) {
                break;
            }
            // After n probes every stop has been tried once; focus is left unchanged when none is
            // navigable.
            if (i == n - 1) {
                return; // nothing navigable
            }
        }
        // Clear the old focus only after a target is found, so a failed move never loses focus.
        if (start >= 0 && start < n) {
            items.get(start).setFocused(false);
        }
        index = next;
        items.get(next).setFocused(true);
    }
}
