package com.eltarex.wheel;

/** One selectable segment of the wheel: the nearest-player shortcut or a saved teleport preset. */
public final class WheelSlot {
    public enum Kind {NEAREST, ROUTE}

    public enum State {
        /** Can be picked. */
        READY,
        /** Turned off in settings. Navigation skips it. */
        DISABLED,
        /** Enabled, but the preset lacks one of its two players. Navigation skips it. */
        EMPTY
    }

    public final Kind kind;
    /** Preset id; empty for the nearest-player shortcut. */
    public final String presetId;
    /** Route number 1..9; 0 for the nearest-player shortcut. */
    public final int number;
    /**
     * The state is fixed when the slot is built; a wheel needs rebuilding to reflect changed
     * settings.
     */
    public final State state;

    public WheelSlot(Kind kind, String presetId, int number, State state) {
        this.kind = kind;
        // A null id is normalised to empty, so presetId is never null.
        this.presetId = presetId == null ? "" : presetId;
        this.number = number;
        this.state = state;
    }

    /** Whether this slot can be picked. */
    public boolean usable() {
        // Only READY slots count; both DISABLED and EMPTY are skipped by step and rejected by
        // confirm.
        return state == State.READY;
    }
}
