package com.eltarex.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The presets of the quick-panel: up to nine entries, each with its own two
 * player names and hotkey slot. The old fixed pair of buttons becomes the two
 * default presets that a legacy config migrates to.
 */
public final class PresetList {
    /** Largest number of presets, one per hotkey slot. */
    public static final int MAX_PRESETS = 9;
    /** Longest kept player name or preset id. */
    public static final int MAX_NAME_LENGTH = 32;

    public static final String LEGACY_ID_1 = "extra1";
    public static final String LEGACY_ID_2 = "extra2";

    private static final SecureRandom RANDOM = new SecureRandom();

    private PresetList() {
    }

    /** A fresh config: the two classic presets, each with its own hotkey slot. */
    public static List<Preset> defaults() {
        List<Preset> list = new ArrayList<>();
        list.add(new Preset(LEGACY_ID_1));
        list.add(new Preset(LEGACY_ID_2));
        assignSlots(list);
        return list;
    }

    /** Migrates the legacy button settings into two presets. */
    public static List<Preset> migrate(PanelConfig.ButtonState extra1, PanelConfig.ButtonState extra2) {
        List<Preset> list = new ArrayList<>();
        list.add(fromLegacy(LEGACY_ID_1, extra1));
        list.add(fromLegacy(LEGACY_ID_2, extra2));
        assignSlots(list);
        return list;
    }

    private static Preset fromLegacy(String id, PanelConfig.ButtonState old) {
        Preset p = new Preset(id);
        if (old != null) {
            p.enabled = old.enabled;
            p.showInMenu = old.showInMenu;
            p.player1 = cleanName(old.player1);
            p.player2 = cleanName(old.player2);
        }
        return p;
    }

    /** Reads the persisted {@code presets} array, or {@code null} if the config has none. */
    public static List<Preset> fromJson(JsonElement element) {
        // A missing or non-array value gives null, so the caller can tell "no presets stored" from
        // an empty list.
        if (element == null || !element.isJsonArray()) {
            return null;
        }
        JsonArray array = element.getAsJsonArray();
        List<Preset> list = new ArrayList<>();
        for (JsonElement item : array) {
            // Non-object entries are skipped silently; the remaining fields are repaired later by
            // sanitize.
            if (item == null || !item.isJsonObject()) {
                continue;
            }
            JsonObject o = item.getAsJsonObject();
            Preset p = new Preset();
            p.id = string(o, "id", "");
            p.enabled = bool(o, "enabled", true);
            p.showInMenu = bool(o, "showInMenu", true);
            p.player1 = string(o, "player1", "");
            p.player2 = string(o, "player2", "");
            JsonElement slot = o.get("hotkeySlot");
            // A non-numeric slot keeps 0, and assignSlots later replaces it.
            if (slot != null && slot.isJsonPrimitive() && ((JsonPrimitive) slot).isNumber()) {
                p.hotkeySlot = slot.getAsInt();
            }
            list.add(p);
        }
        return list;
    }

    private static String string(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && ((JsonPrimitive) e).isString() ? e.getAsString() : fallback;
    }

    private static boolean bool(JsonObject o, String key, boolean fallback) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && ((JsonPrimitive) e).isBoolean() ? e.getAsBoolean() : fallback;
    }

    /**
     * Repairs a loaded list: drops nulls, clamps the count, cleans the names, gives every
     * preset a non-blank, unique id and then reassigns invalid or duplicate hotkey slots.
     */
    public static void sanitize(List<Preset> list) {
        Set<String> seen = new HashSet<>();
        List<Preset> clean = new ArrayList<>();
        // Cleaning runs before slot assignment, so slots are handed out only over the kept, capped
        // list.
        for (Preset p : list) {
            if (p == null) {
                continue;
            }
            // Entries past the ninth non-null preset are dropped, keeping at most one preset per
            // hotkey slot.
            if (clean.size() >= MAX_PRESETS) {
                break;
            }
            p.player1 = cleanName(p.player1);
            p.player2 = cleanName(p.player2);
            // A blank, over-long or already seen id gets a fresh random one, so later duplicates
            // are renamed and the first keeps its id.
            if (p.id == null || p.id.isBlank() || p.id.length() > MAX_NAME_LENGTH || !seen.add(p.id)) {
                p.id = newId(seen);
                seen.add(p.id);
            }
            clean.add(p);
        }
        list.clear();
        list.addAll(clean);
        assignSlots(list);
    }

    /**
     * Gives every preset a valid, distinct hotkey slot. Valid slots keep theirs
     * (first occurrence wins); the rest get the first free slot in list order.
     */
    public static void assignSlots(List<Preset> list) {
        // Index 0 is unused; slots run 1..9, so the array needs ten entries.
        boolean[] used = new boolean[10];
        List<Preset> pending = new ArrayList<>();
        for (Preset p : list) {
            // Two passes: valid first claims are reserved before any pending preset takes a slot,
            // so a later valid slot is never stolen.
            if (p.hotkeySlot >= 1 && p.hotkeySlot <= MAX_PRESETS && !used[p.hotkeySlot]) {
                used[p.hotkeySlot] = true;
            } else {
                pending.add(p);
            }
        }
        for (Preset p : pending) {
            // With nine presets at most, a free slot always remains; 0 comes back only when more
            // than nine are passed in.
            p.hotkeySlot = firstFree(used);
            if (p.hotkeySlot > 0) {
                used[p.hotkeySlot] = true;
            }
        }
    }

    /** The lowest unused hotkey slot, or 0 when every slot is taken. */
    private static int firstFree(boolean[] used) {
        for (int s = 1; s <= MAX_PRESETS; s++) {
            if (!used[s]) {
                return s;
            }
        }
        return 0;
    }

    /** The lowest unused hotkey slot of {@code list}, or 0 when every slot is taken. */
    public static int firstFreeSlot(List<Preset> list) {
        boolean[] used = new boolean[10];
        for (Preset p : list) {
            // Duplicates count as used once; unlike assignSlots this leaves the list untouched.
            if (p.hotkeySlot >= 1 && p.hotkeySlot <= MAX_PRESETS) {
                used[p.hotkeySlot] = true;
            }
        }
        return firstFree(used);
    }

    /**
     * Returns the first preset holding the slot, or null; slot 0 matches presets with no slot.
     */
    public static Preset findBySlot(List<Preset> list, int slot) {
        for (Preset p : list) {
            if (p.hotkeySlot == slot) {
                return p;
            }
        }
        return null;
    }

    /** A short random id, unique within {@code used}. */
    public static String newId(Set<String> used) {
        // Loops until an unused id comes up; with 16.7 million ids and at most nine in use this
        // ends quickly.
        while (true) {
            // Setting bit 24 before hex formatting and dropping the leading digit keeps six
            // zero-padded hex digits, e.g. 0xAB becomes "r0000ab".
            String id = "r" + Integer.toHexString(0x1000000 | RANDOM.nextInt(0x1000000)).substring(1);
            if (!used.contains(id)) {
                return id;
            }
        }
    }

    /** Appends an empty preset bound to the first free slot; {@code null} at the cap. */
    public static Preset add(List<Preset> list) {
        // At nine presets nothing is added, so firstFreeSlot never has to return 0 here.
        if (list.size() >= MAX_PRESETS) {
            return null;
        }
        Set<String> used = new HashSet<>();
        for (Preset p : list) {
            used.add(p.id);
        }
        Preset created = new Preset(newId(used));
        created.hotkeySlot = firstFreeSlot(list);
        list.add(created);
        return created;
    }

    /** Removes the preset with the given id; {@code true} when something was removed. */
    public static boolean remove(List<Preset> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            // Only the first preset with the id is removed; sanitize keeps ids unique.
            if (list.get(i).id.equals(id)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    public static Preset find(List<Preset> list, String id) {
        for (Preset p : list) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Strips all whitespace from a player name and caps its length; {@code null} becomes empty. */
    public static String cleanName(String name) {
        if (name == null) {
            return "";
        }
        // Removing every whitespace run also joins inner parts, e.g. " Ab c " becomes "Abc"; the
        // cap then keeps the first 32 characters.
        String trimmed = name.trim().replaceAll("\\s+", "");
        return trimmed.length() > MAX_NAME_LENGTH ? trimmed.substring(0, MAX_NAME_LENGTH) : trimmed;
    }
}
