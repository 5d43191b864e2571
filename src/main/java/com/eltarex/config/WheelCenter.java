/*
 * Lists the wheel's center displays; byName ignores case and falls back to AUTO for null or
 * unknown names.
 */
package com.eltarex.config;

/** Center display of the wheel. */
public enum WheelCenter {
    AUTO,
    COMPASS,
    RECOVERY_COMPASS,
    ENDER_EYE,
    CLOCK,
    MAGMA_CREAM,
    ENDER_PEARL;

    public static WheelCenter byName(String name) {
        if (name != null) {
            for (WheelCenter c : values()) {
                if (c.name().equalsIgnoreCase(name)) {
                    return c;
                }
            }
        }
        return AUTO;
    }

    public WheelCenter next() {
        // The modulo wraps ENDER_PEARL back to AUTO.
        return values()[(ordinal() + 1) % values().length];
    }
}
