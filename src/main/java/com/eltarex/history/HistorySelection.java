package com.eltarex.history;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Headless selection-mode state for the history list: select mode, the selected set, and double-click
 * detection. Pure Java, no Minecraft imports; the screen routes input to it.
 *
 * <ul>
 *   <li><b>2 clicks within {@link #DOUBLE_CLICK_MS}</b> on the same entry enter select mode and select
 *       it; a slower second click just starts a new pending click.</li>
 *   <li>In select mode a click toggles its entry. Keyboard activation enters select mode with the
 *       entry selected, or toggles it when already in select mode ({@link #keyboardActivate}).</li>
 * </ul>
 *
 * <p>{@link #retain} prunes the set against a given collection of ids.
 */
public final class HistorySelection {
    /** Two clicks on the same entry within this window count as a double click. */
    public static final long DOUBLE_CLICK_MS = 350L;

    /** What happened after {@link #leftClick} / {@link #keyboardActivate}. */
    public enum Result {
        /** No selection change (a slow second click also lands here). */
        NONE,
        /** Select mode was entered with the entry selected. */
        ENTERED,
        /** The entry was toggled while already in select mode. */
        TOGGLED
    }

    private boolean mode;
    /** Selected ids, in insertion order. */
    private final Set<Long> selected = new LinkedHashSet<>();
    /**
     * -1 means no pending click. It is reset after every mode change so that a click from before
     * the change can't pair with the next one.
     */
    private long lastClickId = -1L;
    private long lastClickTime;

    /** True while select mode is open. */
    public boolean isSelectionMode() {
        return mode;
    }

    /** Is {@code id} selected? */
    public boolean isSelected(long id) {
        return selected.contains(id);
    }

    /** Number of selected entries. */
    public int count() {
        return selected.size();
    }

    /**
     * A left-click on {@code id} at time {@code now} in milliseconds. In select mode this toggles the
     * entry; outside it either enters select mode on a double click of the same entry, or records a
     * pending click.
     */
    public Result leftClick(long id, long now) {
        if (mode) {
            // In select mode a click only toggles.
            toggle(id);
            // The pending click is cleared so that leaving select mode doesn't turn the next click
            // into a double click.
            lastClickId = -1L;
            return Result.TOGGLED;
        }
        // A negative time gap (the clock went backwards) is never treated as a double click.
        boolean doubleClick = lastClickId == id && now - lastClickTime >= 0L
                && now - lastClickTime <= DOUBLE_CLICK_MS;
        if (doubleClick) {
            mode = true;
            // Entering select mode always starts from a selection containing just this entry.
            selected.clear();
            selected.add(id);
            lastClickId = -1L;
            return Result.ENTERED;
        }
        // A slow or different-entry click replaces the pending one instead of pairing with it.
        lastClickId = id;
        lastClickTime = now;
        return Result.NONE;
    }

    /**
     * Keyboard activation of the entry {@code id}: toggle it in select mode, otherwise enter select
     * mode with that entry selected.
     */
    public Result keyboardActivate(long id) {
        if (!mode) {
            mode = true;
            selected.clear();
            selected.add(id);
            // Clears any pending mouse click so that it can't combine with a later mouse click.
            lastClickId = -1L;
            return Result.ENTERED;
        }
        toggle(id);
        return Result.TOGGLED;
    }

    private void toggle(long id) {
        if (!selected.remove(id)) {
            selected.add(id);
        }
    }

    /** Add {@code ids} to the selection. A no-op outside select mode. */
    public void selectAll(Collection<Long> ids) {
        // Outside select mode this does nothing, so a selection can never exist while select mode
        // is off.
        if (mode) {
            selected.addAll(ids);
        }
    }

    /** Drop every selected id that is not in {@code existingIds}. */
    public void retain(Collection<Long> existingIds) {
        if (!selected.isEmpty()) {
            // The ids are copied into a HashSet so that retainAll's contains checks are
            // constant-time. Select mode stays on even if the set becomes empty.
            selected.retainAll(new HashSet<>(existingIds));
        }
    }

    /** Exit select mode and drop the selection and any pending click. */
    public void cancel() {
        mode = false;
        selected.clear();
        lastClickId = -1L;
    }

    /** Return the selected ids, then exit select mode. */
    public List<Long> takeSelected() {
        // The copy is taken before cancel clears the set.
        List<Long> out = new ArrayList<>(selected);
        cancel();
        return out;
    }

    /** Copy of the selected ids. */
    public List<Long> selectedIds() {
        return new ArrayList<>(selected);
    }
}
