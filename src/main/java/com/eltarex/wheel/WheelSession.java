package com.eltarex.wheel;

import java.util.List;

/**
 * Highlight and dismiss state of one wheel session, independent of any screen: usable-only
 * stepping and at most one confirmed slot per session.
 */
public final class WheelSession {
    private final List<WheelSlot> slots;
    /**
     * The usable flags are captured once at construction, so stepping uses the states from when
     * the session began.
     */
    private final boolean[] usable;

    private int highlighted = -1;
    private boolean finished;

    public WheelSession(List<WheelSlot> slots) {
        this.slots = slots;
        this.usable = new boolean[slots.size()];
        for (int i = 0; i < usable.length; i++) {
            usable[i] = slots.get(i).usable();
        }
    }

    public int count() {
        return slots.size();
    }

    public WheelSlot slot(int index) {
        return slots.get(index);
    }

    public boolean[] usableFlags() {
        return usable;
    }

    public int highlighted() {
        return highlighted;
    }

    /**
     * Sets the highlight. Anything that is not on the wheel clears it. Returns whether the
     * highlight actually changed.
     */
    public boolean highlight(int index) {
        // Any out-of-range index, including the -1 from step, is stored as -1, so highlighted is
        // always -1 or a valid index.
        int v = index >= 0 && index < slots.size() ? index : -1;
        boolean changed = v != highlighted;
        highlighted = v;
        return changed;
    }

    /** Steps the highlight to the next usable slot in {@code dir} direction. */
    public boolean move(int dir) {
        // When no slot is usable, step returns -1 and the highlight is cleared.
        return highlight(WheelLayout.step(highlighted, dir, usable));
    }

    /** Index of the route slot with the given {@code number}, or -1 when there is none. */
    public int indexOfRoute(int number) {
        for (int i = 0; i < slots.size(); i++) {
            WheelSlot s = slots.get(i);
            if (s.kind == WheelSlot.Kind.ROUTE && s.number == number) {
                return i;
            }
        }
        return -1;
    }

    public boolean isFinished() {
        return finished;
    }

    public void cancel() {
        // Cancelling marks the session finished, so any later confirm returns null.
        finished = true;
    }

    /**
     * Picks the highlighted slot and ends the session. A session finishes at most once, so a
     * repeated confirm cannot produce a second pick. Returns the picked slot, or null when
     * nothing usable was highlighted.
     */
    public WheelSlot confirm() {
        if (finished || highlighted < 0) {
            return null;
        }
        WheelSlot s = slots.get(highlighted);
        // The highlight can rest on an unusable slot, for example one set by the cursor, so it is
        // checked again here.
        if (!s.usable()) {
            return null;
        }
        // The session is marked finished only on a successful pick, so a failed confirm leaves it
        // open.
        finished = true;
        return s;
    }

    /**
     * Number-key shortcut: highlights the route slot with that number and confirms it, going
     * through {@link #highlight} like any other highlight change.
     */
    public WheelSlot confirmRoute(int number) {
        int index = indexOfRoute(number);
        // These checks run before highlight so a rejected shortcut leaves the current highlight
        // unchanged.
        if (index < 0 || finished || !slots.get(index).usable()) {
            return null;
        }
        highlight(index);
        return confirm();
    }
}
