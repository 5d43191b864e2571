/*
 * Maps a theme to one of four shared, immutable preset styles, each holding eight ARGB colours, a
 * decoration kind and a default hub item; of() picks the preset and falls back to the classic one
 * for any theme it does not list. centerItem then chooses the hub item, using the style's own item
 * only when the user's choice has no explicit case.
 */
package com.eltarex.gui;

import com.eltarex.config.WheelCenter;
import com.eltarex.theme.Theme;

/**
 * Theme-dependent colour set, decoration and default hub item for the wheel.
 */
final class WheelStyle {
    final int fill;
    final int fillHover;
    final int border;
    final int borderHover;
    final int centerFill;
    /**
     * The classic preset sets this to 0x00000000, so its alpha byte is zero.
     */
    final int glow;
    final int text;
    final int pointer;

    final Decor decor;
    /**
     * The hub item used by centerItem when the user's choice has no explicit case.
     */
    final GuiUtil.GuiItem autoItem;

    enum Decor {NONE, SOFT_GLOW, EMBERS, RUNES}

    private WheelStyle(int fill, int fillHover, int border, int borderHover, int centerFill,
                       int glow, int text, int pointer, Decor decor, GuiUtil.GuiItem autoItem) {
        this.fill = fill;
        this.fillHover = fillHover;
        this.border = border;
        this.borderHover = borderHover;
        this.centerFill = centerFill;
        this.glow = glow;
        this.text = text;
        this.pointer = pointer;
        this.decor = decor;
        this.autoItem = autoItem;
    }

    /**
     * Each preset passes colours in constructor order: fill, fillHover, border, borderHover,
     * centerFill, glow, text, pointer.
     */
    private static final WheelStyle CLASSIC = new WheelStyle(
            0xFF8B8B8B, 0xFFC6C6C6, 0xFF373737, 0xFFFFFFFF, 0xFF8B8B8B, 0x00000000, 0xFFFFFFFF, 0xFFFFFFFF,
            Decor.NONE, GuiUtil.GuiItem.COMPASS);

    private static final WheelStyle DARK = new WheelStyle(
            0xFF1B1530, 0xFF3A2A66, 0xFF4A3A78, 0xFFA283E6, 0xFF120E22, 0xFFA283E6, 0xFFEFE8FF, 0xFFA283E6,
            Decor.SOFT_GLOW, GuiUtil.GuiItem.ENDER_PEARL);

    private static final WheelStyle NETHER = new WheelStyle(
            0xFF2B1511, 0xFF5A2514, 0xFF4A2418, 0xFFFF7A1A, 0xFF1E0F0C, 0xFFFF6A1A, 0xFFFFE2B5, 0xFFFF9A40,
            Decor.EMBERS, GuiUtil.GuiItem.MAGMA_CREAM);

    private static final WheelStyle ENDER = new WheelStyle(
            0xFF241E33, 0xFF47306E, 0xFF5B4688, 0xFFC050D8, 0xFF171225, 0xFFC050D8, 0xFFF0E6FF, 0xFFC9A8F5,
            Decor.RUNES, GuiUtil.GuiItem.ENDER_EYE);

    static WheelStyle of(Theme theme) {
        return switch (theme) {
            case DARK -> DARK;
            case CINDERFORGE -> NETHER;
            case VOID_CITADEL -> ENDER;
            // Every theme value not listed above shares the CLASSIC instance.
            default -> CLASSIC;
        };
    }

    /** The item drawn in the hub for the user's centre choice; otherwise the theme's own item. */
    GuiUtil.GuiItem centerItem(WheelCenter choice) {
        return switch (choice) {
            case COMPASS -> GuiUtil.GuiItem.COMPASS;
            case RECOVERY_COMPASS -> GuiUtil.GuiItem.RECOVERY_COMPASS;
            case ENDER_EYE -> GuiUtil.GuiItem.ENDER_EYE;
            case CLOCK -> GuiUtil.GuiItem.CLOCK;
            case MAGMA_CREAM -> GuiUtil.GuiItem.MAGMA_CREAM;
            case ENDER_PEARL -> GuiUtil.GuiItem.ENDER_PEARL;
            // Any WheelCenter value not listed falls back to autoItem, so the hub follows the
            // theme.
            default -> autoItem;
        };
    }
}
