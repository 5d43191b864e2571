package com.eltarex.theme;

import net.minecraft.class_2960;

public enum Theme {
    /**
     * Colors are packed ARGB ints, so negative values are opaque colors. Argument order follows
     * the constructor, and the int[] sets routeAccents.
     */
    CLASSIC(
        "classic",
        -12566464,
        -12566464,
        -9673096,
        -1,
        -6250336,
        -7708728,
        -12962240,
        -856326,
        817142768,
        1352367579,
        false,
        -8760648,
        new int[] {-7708728, -10520376, -5217096},
        CoreStyle.PEARL
    ),

    DARK(
        "dark",
        -1647361,
        -3555616,
        -7437400,
        -1054465,
        -9739136,
        -6126618,
        -4609568,
        -2306058,
        682925040,
        1352367579,
        true,
        -4743952,
        new int[] {-6126618, -8414230, -2979104},
        CoreStyle.PEARL
    ),

    CINDERFORGE(
        "cinderforge",
        -9824,
        -1521240,
        -6061201,
        -7499,
        -9810364,
        -34278,
        -1527696,
        -12150,
        822053424,
        1442802202,
        true,
        -26048,
        new int[] {-34278, -2539478, -19641},
        CoreStyle.MAGMA
    ),

    VOID_CITADEL(
        "void_citadel",
        -989441,
        -2700056,
        -7042133,
        -725249,
        -10528648,
        -4173608,
        -2503694,
        -1515777,
        684304629,
        1353214696,
        true,
        -3561227,
        new int[] {-5213976, -3120952, -2043224},
        CoreStyle.EYE
    );

    /** Variant of the core art a theme uses. */
    public enum CoreStyle {
        PEARL,
        MAGMA,
        EYE,
    }

    /**
     * Names the texture folder and the translation key, so it must match the asset directory.
     */
    public final String key;
    public final int titleText;
    public final int bodyText;
    public final int mutedText;
    public final int buttonText;
    public final int buttonDisabledText;
    public final int accent;
    public final int iconOnPanel;
    public final int iconOnButton;
    /** Translucent fills drawn over hovered and selected elements. */
    public final int hoverOverlay;
    public final int selectOverlay;
    public final boolean bodyShadow;
    public final int fxTint;
    /** Accent colors for route drawing. */
    public final int[] routeAccents;

    /** The core art variant this theme uses. */
    public final CoreStyle core;

    public final class_2960 panel;
    public final class_2960 slot;
    public final class_2960 row;
    public final class_2960 button;
    public final class_2960 toggle;
    public final class_2960 scroll;
    public final class_2960 socket;
    public final class_2960 divider;
    public final class_2960 route;
    public final class_2960 tooltip;
    public final class_2960 wing;

    Theme(
        String key,
        int titleText,
        int bodyText,
        int mutedText,
        int buttonText,
        int buttonDisabledText,
        int accent,
        int iconOnPanel,
        int iconOnButton,
        int hoverOverlay,
        int selectOverlay,
        boolean bodyShadow,
        int fxTint,
        int[] routeAccents,
        CoreStyle core
    ) {
        this.key = key;
        this.titleText = titleText;
        this.bodyText = bodyText;
        this.mutedText = mutedText;
        this.buttonText = buttonText;
        this.buttonDisabledText = buttonDisabledText;
        this.accent = accent;
        this.iconOnPanel = iconOnPanel;
        this.iconOnButton = iconOnButton;
        this.hoverOverlay = hoverOverlay;
        this.selectOverlay = selectOverlay;
        this.bodyShadow = bodyShadow;
        this.fxTint = fxTint;
        this.routeAccents = routeAccents;
        this.core = core;

        this.panel = tex(key, "panel");
        this.slot = tex(key, "slot");
        this.row = tex(key, "row");
        this.button = tex(key, "button");
        this.toggle = tex(key, "toggle");
        this.scroll = tex(key, "scroll");
        this.socket = tex(key, "socket");
        this.divider = tex(key, "divider");
        this.route = tex(key, "route");
        this.tooltip = tex(key, "tooltip");
        this.wing = tex(key, "wing");
    }

    /**
     * Every theme must ship all eleven textures under textures/gui/<key>/.
     */
    private static class_2960 tex(String dir, String name) {
        return new class_2960("eltarex", "textures/gui/" + dir + "/" + name + ".png");
    }

    /**
     * Themes tied to a dimension. Only these two return true.
     */
    public boolean isDimensional() {
        return this == CINDERFORGE || this == VOID_CITADEL;
    }

    public String translationKey() {
        return "eltarex.theme." + key;
    }

    /**
     * Matches the enum constant name, not key, ignoring case. Null or unknown names fall back to
     * CLASSIC.
     */
    public static Theme byName(String name) {
        if (name == null) return CLASSIC;
        for (Theme t : values()) {
            if (t.name().equalsIgnoreCase(name)) return t;
        }

        return CLASSIC;
    }
}
