package com.eltarex.config;

/** How the teleport wheel is opened: held down, or toggled by a press. */
public enum WheelMode {
    HOLD,
    TOGGLE;

    /**
     * Matching ignores case; null or unknown names fall back to HOLD.
     */
    public static WheelMode byName(String name) {
        if (name != null) {
            for (WheelMode mode : values()) {
                if (mode.name().equalsIgnoreCase(name)) {
                    return mode;
                }
            }
        }
        return HOLD;
    }

    public WheelMode next() {
        // With two constants this toggles between HOLD and TOGGLE.
        return values()[(ordinal() + 1) % values().length];
    }
}
