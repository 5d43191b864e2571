/*
 * Sorts the client's current world into a DimensionKind by comparing its dimension key with three
 * fixed world keys; any other key gives OTHER, while no loaded world or a runtime failure while
 * reading it gives UNKNOWN.
 */
package com.eltarex.theme;

import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;

public final class DimensionDetector {
    private DimensionDetector() {}

    public static DimensionKind current() {
        try {
            class_638 world = class_310.method_1551().field_1687;
            // With no loaded world there is no key to read.
            if (world == null) return DimensionKind.UNKNOWN;

            class_5321<class_1937> key = world.method_27983();
            if (class_1937.field_25180.equals(key)) return DimensionKind.NETHER;
            if (class_1937.field_25181.equals(key)) return DimensionKind.END;
            if (class_1937.field_25179.equals(key)) return DimensionKind.OVERWORLD;
            return DimensionKind.OTHER;
        } catch (RuntimeException e) {
            return DimensionKind.UNKNOWN;
        }
    }
}
