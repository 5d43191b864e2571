package com.eltarex.config;

/**
 * Where a Nearest Teleport target comes from.
 *
 * <p>Both a server-side source and our own list can answer the same question,
 * and they can disagree - so the choice belongs to the player rather than to
 * whichever one happens to be connected.
 */
public enum NearestMode {
    /** Ask the server when it supports it; our own list otherwise. */
    AUTOMATIC,
    /** Always our own list, even on a server that could answer. */
    CLIENT_ONLY,
    /** Prefer the server; use our own list only when it cannot be asked. */
    SERVER_PREFERRED;

    public static NearestMode byName(String name) {
        if (name != null) {
            for (NearestMode m : values()) {
                if (m.name().equalsIgnoreCase(name)) {
                    return m;
                }
            }
        }
        // Null or unrecognised stored values fall back to AUTOMATIC.
        return AUTOMATIC;
    }

    /** The next mode, wrapping around after the last one. */
    public NearestMode next() {
        // Example: with three modes, SERVER_PREFERRED (2) goes to (2+1)%3 = 0, AUTOMATIC.
        return values()[(ordinal() + 1) % values().length];
    }
}
