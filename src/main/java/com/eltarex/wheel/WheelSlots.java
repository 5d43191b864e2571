package com.eltarex.wheel;

import com.eltarex.config.PanelConfig;
import com.eltarex.config.Preset;
import com.eltarex.config.PresetList;

import java.util.ArrayList;
import java.util.List;

/** Builds the wheel's slot order from the panel settings. */
public final class WheelSlots {
    private WheelSlots() {
    }

    public static List<WheelSlot> build(PanelConfig config) {
        // Capacity 10 fits the optional nearest slot plus the nine numbered presets.
        List<WheelSlot> slots = new ArrayList<>(10);
        // With wheelNearest set, the nearest slot comes first and so sits at index 0, straight up
        // on the wheel.
        if (config.wheelNearest) {
            // Nearest player has no preset; only its own switch gates it.
            slots.add(new WheelSlot(WheelSlot.Kind.NEAREST, "", 0,
                    config.isNearestEnabled() ? WheelSlot.State.READY : WheelSlot.State.DISABLED));
        }
        // Numbers follow the order of config.presets, including disabled and empty presets, so a
        // preset's number key stays fixed regardless of state.
        int number = 0;
        for (Preset preset : config.presets) {
            // Only nine presets can be numbered; the rest are left off the wheel.
            if (++number > PresetList.MAX_PRESETS) {
                break;
            }
            WheelSlot.State state;
            if (!config.isPresetEnabled(preset)) {
                state = WheelSlot.State.DISABLED;
            } else if (preset.player1.isEmpty() || preset.player2.isEmpty()) {
                // Present on the wheel, but cannot be picked yet.
                state = WheelSlot.State.EMPTY;
            } else {
                state = WheelSlot.State.READY;
            }
            slots.add(new WheelSlot(WheelSlot.Kind.ROUTE, preset.id, number, state));
        }
        return slots;
    }
}
