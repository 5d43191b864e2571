package com.eltarex.player;

import com.mojang.authlib.GameProfile;
import com.eltarex.client.NearestClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4844;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_746;

/**
 * Tab-list snapshot of one player. The name is never null or empty; the id and skin are whatever
 * the profile and entry held.
 */
public final class PlayerListManager {
    public record Entry(UUID id, String name, class_2960 skin) {}

    /** The player a teleport goes to, and how it was chosen. */
    public record Pick(Entry entry, boolean random, double distance) {}

    /** The nearest loaded player and how far away they are. */
    public record Nearest(Entry entry, double distance) {}

    /**
     * Keyed by lower-cased name, so lookups ignore case. Entries are only replaced, never dropped,
     * until clear() runs, so a player who leaves keeps their last skin.
     */
    private static final Map<String, class_2960> SKIN_CACHE = new HashMap<>();
    /**
     * Fallback skins per lower-cased name, filled lazily by skinFor and emptied only by clear().
     */
    private static final Map<String, class_2960> DEFAULT_SKIN_CACHE = new HashMap<>();

    private PlayerListManager() {}

    /** Every player currently in the tab list, alphabetised, the local player included. */
    public static List<Entry> getOnlinePlayers() {
        List<Entry> result = new ArrayList<>();
        class_634 connection = class_310.method_1551().method_1562();
        if (connection == null) return result;

        // Profiles with no usable name are skipped, so every Entry can be sorted and matched by
        // name.
        for (class_640 info : connection.method_2880()) {
            GameProfile profile = info.method_2966();
            if (profile == null || profile.getName() == null || profile.getName().isEmpty()) continue;

            class_2960 skin = info.method_2968();
            SKIN_CACHE.put(profile.getName().toLowerCase(Locale.ROOT), skin);
            result.add(new Entry(profile.getId(), profile.getName(), skin));
        }

        // Sorting on the lower-cased name keeps the order independent of capitalisation, in any
        // locale.
        result.sort(Comparator.comparing(e -> e.name().toLowerCase(Locale.ROOT)));
        return result;
    }

    /** Everyone except the local player, the pool a random pick comes from. */
    public static List<Entry> getOtherPlayers() {
        return withoutSelf(getOnlinePlayers());
    }

    /**
     * Removes the local player from the given list in place and returns that same list. With no
     * local player the list comes back unchanged.
     */
    private static List<Entry> withoutSelf(List<Entry> all) {
        class_746 self = class_310.method_1551().field_1724;
        if (self == null) return all;
        UUID selfId = self.method_5667();
        String selfName = self.method_7334().getName();
        // Matching by id or by case-insensitive name also drops a stale tab-list entry that has a
        // different id but the local player's name.
        all.removeIf(e -> selfId.equals(e.id()) || e.name().equalsIgnoreCase(selfName));
        return all;
    }

    /**
     * Who a teleport goes to: the nearest loaded player from the tab list when
     * there is one, otherwise a random player from the tab list.
     */
    public static Pick pickTarget() {
        List<Entry> others = getOtherPlayers();
        // Null means nobody else is in the tab list, not that every candidate is out of range.
        if (others.isEmpty()) return null;

        Nearest nearest = findNearestLoaded(others);
        if (nearest != null) return new Pick(nearest.entry(), false, nearest.distance());
        // A random pick has no known distance, so -1 marks the distance as absent.
        return new Pick(others.get(ThreadLocalRandom.current().nextInt(others.size())), true, -1);
    }

    /**
     * The nearest other player: the server's cached answer when there is one,
     * otherwise the nearest loaded player.
     */
    public static Nearest peekNearest() {
        // The server can see players outside the client's loaded range, so its answer wins over
        // the local scan.
        Nearest server = NearestClient.cachedNearest();
        if (server != null) return server;
        return findNearestLoaded(getOtherPlayers());
    }

    /** How many other players are in the tab list. */
    public static int otherPlayerCount() {
        return getOtherPlayers().size();
    }

    private static Nearest findNearestLoaded(List<Entry> candidates) {
        class_310 mc = class_310.method_1551();
        class_746 self = mc.field_1724;
        // Null when nothing can be measured: no local player, no world, or no candidates.
        if (self == null || mc.field_1687 == null || candidates.isEmpty()) return null;

        Entry best = null;
        double bestDistance = Double.MAX_VALUE;

        for (class_742 other : mc.field_1687.method_18456()) {
            if (other == self || other.method_31481()) continue;
            // Match against the tab list by id, never the rendered name: a
            // player without a tab-list entry is not a teleport target.
            Entry entry = findById(candidates, other.method_5667());
            if (entry == null) continue;

            // Squared distance is a comparison only; the real one is reported.
            double distance = self.method_5858(other);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = entry;
            }
        }

        return best == null ? null : new Nearest(best, Math.sqrt(bestDistance));
    }

    /**
     * Linear scan. The first entry with a matching id wins.
     */
    private static Entry findById(List<Entry> list, UUID id) {
        for (Entry e : list) {
            if (e.id().equals(id)) return e;
        }

        return null;
    }

    /**
     * The skin for a player's head: the texture last seen in the tab list,
     * otherwise the default skin for the name's offline UUID. Null for a null
     * or empty name.
     */
    public static class_2960 skinFor(String name) {
        if (name == null || name.isEmpty()) return null;
        String key = name.toLowerCase(Locale.ROOT);
        class_2960 cached = SKIN_CACHE.get(key);
        // The tab-list texture takes priority. The fallback is computed only once per lower-cased
        // key, from the name as first asked, so later calls that differ only in case reuse that
        // result.
        return cached != null ? cached :
            DEFAULT_SKIN_CACHE.computeIfAbsent(
                key, k -> class_1068.method_4648(class_4844.method_43344(name)));
    }

    /**
     * Whether a player is known to be offline: their name is absent from a
     * tab list that holds someone besides the local player. Otherwise false.
     */
    public static boolean isKnownOffline(String name) {
        if (name == null || name.isEmpty()) return false;
        List<Entry> all = getOnlinePlayers();
        // The list counts as populated only when someone other than the
        // local player is in it.
        boolean populated = !withoutSelf(new ArrayList<>(all)).isEmpty();
        // With an empty or self-only list, absence proves nothing, so the answer stays false.
        if (!populated) return false;
        for (Entry e : all) {
            if (e.name().equalsIgnoreCase(name)) return false;
        }

        return true;
    }

    public static void clear() {
        SKIN_CACHE.clear();
        DEFAULT_SKIN_CACHE.clear();
    }
}
