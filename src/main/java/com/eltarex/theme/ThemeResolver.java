package com.eltarex.theme;

/**
 * Pure dimension-to-theme decision.
 *
 * <p>Converts the configured switching mode plus the player's current dimension
 * into the one {@link Theme} to draw. It touches neither Minecraft nor the
 * config file: the resolver is handed the already-parsed choices and returns
 * the answer.
 *
 * <p>The decision is kept separate from <em>reading</em> the dimension
 * ({@link DimensionDetector}).
 */
public final class ThemeResolver {
    private ThemeResolver() {}

    /** A resolved theme plus whether it was chosen automatically from the dimension. */
    public static final class Result {
        public final Theme theme;
        public final boolean byDimension;

        public Result(Theme theme, boolean byDimension) {
            this.theme = theme;
            this.byDimension = byDimension;
        }
    }

    /**
     * Resolve the active theme.
     *
     * <ul>
     * <li>Auto switching <b>off</b> — always the chosen {@code manual} theme
     * (Classic when none is set), regardless of where the player stands.</li>
     * <li>Auto <b>on</b> in the Nether — {@link Theme#CINDERFORGE}; in the End —
     * {@link Theme#VOID_CITADEL}; anywhere else — the Overworld theme (Dark
     * only when exactly {@code DARK}, else Classic), never the manual pick.</li>
     * </ul>
     *
     * @param autoDimension whether automatic dimension switching is enabled
     * @param overworld     the Overworld theme choice (Classic or Dark)
     * @param manual        the manual theme choice (used only when auto is off)
     * @param dimension     the player's current broad dimension
     */
    public static Result resolve(boolean autoDimension, Theme overworld, Theme manual, DimensionKind dimension) {
        if (!autoDimension) {
            // With auto switching off, byDimension is false and a null manual choice becomes
            // Classic.
            return new Result(orClassic(manual), false);
        }
        // Nether and End are the only dimensions that set byDimension to true.
        if (dimension == DimensionKind.NETHER) {
            return new Result(Theme.CINDERFORGE, true);
        }
        if (dimension == DimensionKind.END) {
            return new Result(Theme.VOID_CITADEL, true);
        }
        // Every other dimension resolves to the Overworld fallback.
        return new Result(overworldFallback(overworld), false);
    }

    /** Maps the Overworld theme choice to Dark when it is exactly Dark, otherwise Classic. */
    public static Theme overworldFallback(Theme chosen) {
        // Any value other than DARK, including null or a dimension theme, maps to Classic, so the
        // Overworld never shows a Nether or End theme.
        return chosen == Theme.DARK ? Theme.DARK : Theme.CLASSIC;
    }

    private static Theme orClassic(Theme t) {
        return t == null ? Theme.CLASSIC : t;
    }
}
