package com.eltarex.config;

/**
 * One teleport preset of the quick-panel: its player pair plus the per-preset
 * hotkey slot.
 */
public final class Preset {
    /** Identifier of the preset; the default presets use extra1/extra2. */
    public String id = "";
    public boolean enabled = true;
    public boolean showInMenu = true;
    public String player1 = "";
    public String player2 = "";
    /** 1..9 hotkey slot, or 0 when none is assigned. */
    public int hotkeySlot = 0;

    public Preset() {
    }

    public Preset(String id) {
        this.id = id;
    }

    /**
     * Exchanges the two names in place; the hotkey slot and flags stay as they are.
     */
    public void swapPlayers() {
        String tmp = player1;
        player1 = player2;
        player2 = tmp;
    }

    /**
     * Empty only when both names are empty; one filled name keeps the preset non-empty.
     */
    public boolean isEmpty() {
        return player1.isEmpty() && player2.isEmpty();
    }
}
