/*
 * Defines the GUI themes. Each constant carries packed ARGB colors, a bodyShadow flag, route
 * accent colors and a core art variant, and its constructor builds eleven texture locations inside
 * a folder named by its key. byName turns a stored name back into a theme, translationKey builds
 * its language key, and isDimensional marks two of the themes.
 */
package com.eltarex.theme;

import net.minecraft.class_2960;

public enum Theme {
    /**
     * Colors are packed ARGB ints. Argument order follows the constructor, and the int[] sets
     * routeAccents.
     */
    CLASSIC(
        "classic",
        0xFF404040,
        0xFF404040,
        0xFF6C6678,
        0xFFFFFFFF,
        0xFFA0A0A0,
        0xFF8A5FC8,
        0xFF3A3640,
        0xFFF2EEFA,
        0x30B49BF0,
        0x509B7DDB,
        false,
        0xFF7A52B8,
        new int[] {0xFF8A5FC8, 0xFF5F78C8, 0xFFB064B8},
        CoreStyle.PEARL
    ),

    DARK(
        "dark",
        0xFFE6DCFF,
        0xFFC9BEE0,
        0xFF8E83A8,
        0xFFEFE8FF,
        0xFF6B6480,
        0xFFA283E6,
        0xFFB9A9E0,
        0xFFDCCFF6,
        0x28B49BF0,
        0x509B7DDB,
        true,
        0xFFB79CF0,
        new int[] {0xFFA283E6, 0xFF7F9BEA, 0xFFD28AE0},
        CoreStyle.PEARL
    ),

    CINDERFORGE(
        "cinderforge",
        0xFFFFD9A0,
        0xFFE8C9A8,
        0xFFA3836F,
        0xFFFFE2B5,
        0xFF6A4E44,
        0xFFFF7A1A,
        0xFFE8B070,
        0xFFFFD08A,
        0x30FF8A30,
        0x55FF6A1A,
        true,
        0xFFFF9A40,
        new int[] {0xFFFF7A1A, 0xFFD9402A, 0xFFFFB347},
        CoreStyle.MAGMA
    ),

    VOID_CITADEL(
        "void_citadel",
        0xFFF0E6FF,
        0xFFD6CCE8,
        0xFF948BAB,
        0xFFF4EEFF,
        0xFF5F5878,
        0xFFC050D8,
        0xFFD9CBF2,
        0xFFE8DEFF,
        0x28C9A8F5,
        0x50A86AE8,
        true,
        0xFFC9A8F5,
        new int[] {0xFFB070E8, 0xFFD060C8, 0xFFE0D2A8},
        CoreStyle.EYE
    );

    /** Variant of the core art a theme uses. */
    public enum CoreStyle {
        PEARL,
        MAGMA,
        EYE,
    }

    /**
     * The key sets both the texture folder and the ending of the translation key, so changing it
     * moves both.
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

    /**
     * Built once for each constant in the constructor; DARK's panel, for example, is
     * eltarex:textures/gui/dark/panel.png.
     */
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
     * Passing the theme key as dir gives every theme its own texture folder with the same file
     * names.
     */
    private static class_2960 tex(String dir, String name) {
        return new class_2960("eltarex", "textures/gui/" + dir + "/" + name + ".png");
    }

    /**
     * Tests the constants themselves, so the result does not depend on the core field.
     */
    public boolean isDimensional() {
        return this == CINDERFORGE || this == VOID_CITADEL;
    }

    /**
     * CINDERFORGE, for example, gives eltarex.theme.cinderforge.
     */
    public String translationKey() {
        return "eltarex.theme." + key;
    }

    /**
     * Matches the constant name ignoring case, not the key; "void_citadel" still finds
     * VOID_CITADEL because the two differ only in case, while null or an unknown name falls back
     * to CLASSIC.
     */
    public static Theme byName(String name) {
        if (name == null) return CLASSIC;
        for (Theme t : values()) {
            if (t.name().equalsIgnoreCase(name)) return t;
        }

        return CLASSIC;
    }
}
