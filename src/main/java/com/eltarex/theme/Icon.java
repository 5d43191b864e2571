/*
 * Names the icons of one atlas texture, laid out as a grid of 16-pixel cells, eight to a row, each
 * cell located from the constant's ordinal.
 */
package com.eltarex.theme;

import net.minecraft.class_2960;

public enum Icon {
    GEAR,
    CLOSE,
    PALETTE,
    KEYBOARD,
    ARROW,
    PLAYER,
    DIAMOND,
    CHECK,
    GLOBE,
    SLIDERS,
    SAVE,
    RESET,
    PLAY,
    BACK,
    WARNING,
    SWAP,
    PLUS,
    TRASH,
    ROUTE,
    SEARCH,
    HISTORY,
    WHEEL,
    SELECT;

    public static final class_2960 ATLAS = new class_2960("eltarex", "textures/gui/icons.png");
    public static final int ATLAS_W = 128;
    public static final int ATLAS_H = 48;

    /**
     * SAVE has ordinal 10, giving u 2*16 = 32 and v 1*16 = 16; reordering constants moves every
     * later icon's cell.
     */
    public final int u = (ordinal() % 8) * 16;
    public final int v = (ordinal() / 8) * 16;
}
