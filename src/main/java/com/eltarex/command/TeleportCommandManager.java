package com.eltarex.command;

import com.eltarex.client.NearestClient;
import com.eltarex.client.Notice;
import com.eltarex.config.PanelConfig;
import com.eltarex.config.Preset;
import com.eltarex.history.HistoryEntry;
import com.eltarex.history.HistoryStore;
import com.eltarex.player.PlayerListManager;
import com.eltarex.util.Lang;

import java.util.Locale;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Builds and sends the teleport command.
 *
 * <p>Two routes reach here: the nearest-player (server query, with a client
 * fallback) and a preset route. Every send is recorded in the usage history
 * together with where it went, and a short watchdog then tries to read the
 * server's answer so the entry can be marked confirmed or rejected.
 */
public final class TeleportCommandManager {

    /**
     * Minimum gap between two sends; a trigger inside it is dropped silently with no notice.
     */
    private static final long COOLDOWN_MS = 600L;

    /** How long we watch for the server's answer after a send. */
    private static final long REPLY_WINDOW_MS = 4_000L;

    /** Neutral tone for "result unknown" - neither a success nor a failure. */
    private static final int GRAY = 0xFFAAAAAA;

    /**
     * Starts one cooldown in the past so the very first trigger is never refused.
     */
    private static long lastSentAt = -COOLDOWN_MS;
    /**
     * Zero means no reply is being watched; otherwise the clock time after which the watchdog
     * gives up.
     */
    private static long awaitingReplyUntil;
    private static String pendingWho = "";
    private static String pendingTo = "";
    /**
     * Zero means no history entry is waiting for a verdict; finishPending relies on that.
     */
    private static long pendingEntryId;
    /**
     * Set while a server nearest query is in flight, so a second click cannot queue another
     * command.
     */
    private static boolean nearestPending;

    private TeleportCommandManager() {}

    /**
     * @param explainDisabled {@code true} for a deliberate click (tell the
     *     player why nothing happens), {@code false} for a background trigger.
     * @return {@code true} if a teleport was started.
     */
    public static boolean triggerNearest(boolean explainDisabled) {
        class_746 self = readyPlayer();
        if (self == null) {
            return false;
        }
        // The disabled check comes before the cooldown check, so a deliberate click on a disabled
        // button always explains itself.
        if (!PanelConfig.get().isNearestEnabled()) {
            explain(explainDisabled);
            return false;
        }
        if (coolingDown()) {
            return false;
        }
        // Returns true even when only a server query was started and the command is sent later.
        return teleportToNearestOrRandom(self);
    }

    public static boolean triggerPreset(String presetId, boolean explainDisabled) {
        return runPreset(PanelConfig.get().findPreset(presetId), explainDisabled);
    }

    /** Runs the preset at the 0-based {@code index}. */
    public static boolean triggerPresetAt(int index, boolean explainDisabled) {
        Preset preset = PanelConfig.get().presetAt(index);
        if (preset == null) {
            if (explainDisabled && readyPlayer() != null) {
                // Shown 1-based, so index 0 is reported as route 1.
                Notice.show(Lang.tr("eltarex.notice.no_route", index + 1), Notice.ERROR);
            }
            return false;
        }
        return runPreset(preset, explainDisabled);
    }

    /** Runs the preset assigned to quick-wheel {@code slot}. */
    public static boolean triggerSlot(int slot, boolean explainDisabled) {
        Preset preset = PanelConfig.get().presetForSlot(slot);
        if (preset == null) {
            if (explainDisabled && readyPlayer() != null) {
                // Slots are shown as they are, with no offset, unlike triggerPresetAt.
                Notice.show(Lang.tr("eltarex.notice.no_route", slot), Notice.ERROR);
            }
            return false;
        }
        return runPreset(preset, explainDisabled);
    }

    private static boolean runPreset(Preset preset, boolean explainDisabled) {
        if (preset == null) {
            return false;
        }
        class_746 self = readyPlayer();
        if (self == null) {
            return false;
        }
        if (!PanelConfig.get().isPresetEnabled(preset)) {
            explain(explainDisabled);
            return false;
        }
        if (coolingDown()) {
            return false;
        }
        return teleportPair(self, preset.player1, preset.player2, preset);
    }

    /** The connected, in-world player - or {@code null}. */
    private static class_746 readyPlayer() {
        class_310 mc = class_310.method_1551();
        class_746 self = mc.field_1724;
        // A player object alone is not enough; a network handler and a world must also exist
        // before a command can go out.
        if (self == null || mc.method_1562() == null || mc.field_1687 == null) {
            return null;
        }
        return self;
    }

    /** Tells the player why nothing happened - only when they asked. */
    private static void explain(boolean explainDisabled) {
        if (explainDisabled) {
            Notice.show(Lang.tr("eltarex.notice.disabled"), Notice.ERROR);
        }
    }

    private static boolean coolingDown() {
        // Example: sent at 10 000 ms, a trigger at 10 599 ms is refused and one at 10 600 ms
        // passes.
        return class_156.method_658() - lastSentAt < COOLDOWN_MS;
    }

    /**
     * The nearest player, or a random one as a fallback.
     *
     * <p>Server-assisted when the server supports detection; the client list
     * is the fallback otherwise and when the server finds no target. A click
     * does nothing while a query is in flight, so rapid clicks can never queue
     * several commands.
     */
    private static boolean teleportToNearestOrRandom(class_746 self) {
        if (NearestClient.serverDetectionAvailable()) {
            if (nearestPending) {
                return false;
            }
            // Cleared inside the callback, so if the callback never runs, later nearest clicks
            // stay blocked until reset().
            nearestPending = true;
            NearestClient.requestForTeleport(result -> {
                nearestPending = false;
                // The player is read again because the world may have changed while the query was
                // in flight.
                class_746 fresh = readyPlayer();
                if (fresh == null) {
                    return;
                }
                if (result != null) {
                    send(fresh, fresh.method_7334().getName(), result.entry().name(),
                            Mode.NEAREST, null, (float) result.distance(), true);
                } else {
                    // A null result from the server falls back to the client list, which may pick
                    // a random player instead.
                    teleportToClientNearestOrRandom(fresh);
                }
            });
            // True means a request went out, not that a teleport happened.
            return true;
        }
        return teleportToClientNearestOrRandom(self);
    }

    /** Client-side nearest/random pick. */
    private static boolean teleportToClientNearestOrRandom(class_746 self) {
        PlayerListManager.Pick pick = PlayerListManager.pickTarget();
        if (pick == null) {
            Notice.show(Lang.tr("eltarex.notice.no_players"), Notice.ERROR);
            return false;
        }
        String me = self.method_7334().getName();
        send(self, me, pick.entry().name(),
                pick.random() ? Mode.RANDOM : Mode.NEAREST, null, (float) pick.distance(), false);
        return true;
    }

    /**
     * Sends the preset's pair once both names are set and neither is known
     * to be offline.
     */
    private static boolean teleportPair(class_746 self, String first, String second,
            Preset preset) {
        // Empty names are refused before the offline check, so the notice asks for both players.
        if (first.isEmpty() || second.isEmpty()) {
            Notice.show(Lang.tr("eltarex.notice.select_both"), Notice.ERROR);
            return false;
        }
        // Names the current player list knows to be offline are not sent.
        if (PlayerListManager.isKnownOffline(first)) {
            Notice.show(Lang.tr("eltarex.notice.player_offline", first), Notice.ERROR);
            return false;
        }
        if (PlayerListManager.isKnownOffline(second)) {
            Notice.show(Lang.tr("eltarex.notice.player_offline", second), Notice.ERROR);
            return false;
        }
        // -1 marks a pair route as having no distance.
        send(self, first, second, Mode.PAIR, preset, -1f, false);
        return true;
    }

    public static String buildCommand(String player1, String player2) {
        // Names are joined as they are, with no quoting; the caller owns their content.
        return "/tp " + player1 + " " + player2;
    }

    public static String previewNearest() {
        class_746 self = class_310.method_1551().field_1724;
        // With no player, the placeholder is shown in place of the player's own name.
        String me = self != null ? self.method_7334().getName() : Lang.str("eltarex.placeholder.you");
        return buildCommand(me, Lang.str("eltarex.placeholder.target"));
    }

    public static String preview(Preset preset) {
        String first = preset.player1.isEmpty() ? Lang.str("eltarex.placeholder.player1") : preset.player1;
        String second = preset.player2.isEmpty() ? Lang.str("eltarex.placeholder.player2") : preset.player2;
        return buildCommand(first, second);
    }

    /** Which route a send came from - decides the notice and the history. */
    private enum Mode {
        NEAREST,
        RANDOM,
        PAIR
    }

    private static void send(class_746 self, String player1, String player2, Mode mode,
            Preset preset, float distance, boolean serverDetected) {
        long now = class_156.method_658();
        String command = buildCommand(player1, player2);

        // Stamped before the command goes out, so the cooldown holds even if the send throws.
        lastSentAt = now;
        awaitingReplyUntil = now + REPLY_WINDOW_MS;
        pendingWho = player1;
        pendingTo = player2;

        // The chat command call takes the command without its leading slash.
        String withoutSlash = command.startsWith("/") ? command.substring(1) : command;
        self.field_3944.method_45730(withoutSlash);

        String key = switch (mode) {
            case NEAREST -> "eltarex.notice.sent_nearest";
            case RANDOM -> "eltarex.notice.sent_random";
            case PAIR -> "eltarex.notice.sent";
        };
        Notice.show(Lang.tr(key, command), Notice.INFO);

        record(player1, player2, mode, preset, distance, serverDetected);
    }

    /** Writes the send into history, closing any unanswered one before it. */
    private static void record(String player1, String player2, Mode mode, Preset preset,
            float distance, boolean serverDetected) {
        HistoryStore history = HistoryStore.get();

        // A new send supersedes an unanswered one from the watchdog's view.
        finishPending(HistoryEntry.Status.UNKNOWN);

        // Stored 1-based so 0 can mean "no preset"; a preset no longer in the list also gives 0
        // (-1 + 1).
        int presetIndex = preset == null ? 0 : PanelConfig.get().presets.indexOf(preset) + 1;
        HistoryEntry.Method method = switch (mode) {
            case NEAREST -> HistoryEntry.Method.NEAREST;
            case RANDOM -> HistoryEntry.Method.RANDOM;
            case PAIR -> HistoryEntry.Method.ROUTE;
        };

        class_310 mc = class_310.method_1551();
        // Empty string when no world is loaded.
        String dimension = mc.field_1687 == null ? "" : mc.field_1687.method_27983().method_29177().toString();

        HistoryEntry entry = history.record(player1, player2, method, presetIndex, dimension,
                distance, serverDetected);
        // A null entry leaves 0, so no verdict will be written for this send.
        pendingEntryId = entry == null ? 0 : entry.id;
    }

    /** Closes the armed entry with the watchdog's verdict. */
    private static void finishPending(HistoryEntry.Status status) {
        if (pendingEntryId == 0) {
            return;
        }
        HistoryStore.get().setStatus(pendingEntryId, status);
        pendingEntryId = 0;
    }

    /** Gives up on the answer once the window has passed. */
    public static void tick() {
        // Only fires once per send: the window is cleared to 0 before the notice.
        if (awaitingReplyUntil == 0 || class_156.method_658() <= awaitingReplyUntil) {
            return;
        }
        awaitingReplyUntil = 0;
        finishPending(HistoryEntry.Status.UNKNOWN);
        Notice.show(Lang.tr("eltarex.notice.unknown"), GRAY);
    }

    /** Watches incoming system messages for the server's answer to the last teleport. */
    public static void onSystemMessage(class_2561 message) {
        // A message arriving after the window, but before tick() runs, is ignored too.
        if (awaitingReplyUntil == 0 || class_156.method_658() > awaitingReplyUntil) {
            return;
        }
        Outcome outcome = inspect(message);
        if (outcome == null) {
            // Not readable structurally: fall back to known refusal phrases.
            String text = message.getString().toLowerCase(Locale.ROOT);
            for (String phrase : DENIED_TEXTS) {
                if (text.contains(phrase)) {
                    outcome = Outcome.REJECTED;
                    break;
                }
            }
        }
        if (outcome == null) {
            return;
        }
        // The first recognised answer closes the window; later messages for the same send are
        // ignored.
        awaitingReplyUntil = 0;

        HistoryEntry.Status status = switch (outcome) {
            case CONFIRMED -> HistoryEntry.Status.CONFIRMED;
            case NOT_FOUND -> HistoryEntry.Status.NOT_FOUND;
            case REJECTED -> HistoryEntry.Status.REJECTED;
        };
        finishPending(status);

        switch (outcome) {
            case CONFIRMED -> Notice.show(Lang.tr("eltarex.notice.confirmed"), Notice.SUCCESS);
            case NOT_FOUND -> Notice.show(Lang.tr("eltarex.notice.not_found"), Notice.ERROR);
            case REJECTED -> Notice.show(Lang.tr("eltarex.notice.denied"), Notice.ERROR);
        }
    }

    /*
     * The server answers with translatable components rather than plain text,
     * so the reply is read from the component tree itself: a success line names
     * its two entities in its translation arguments, which must match the names
     * that were sent. Plain text is only a fallback.
     */

    private enum Outcome { CONFIRMED, REJECTED, NOT_FOUND }

    /** Walks the component tree looking for a recognised answer. */
    private static Outcome inspect(class_2561 component) {
        if (component.method_10851() instanceof class_2588 translatable) {
            String key = translatable.method_11022();
            // A success line only counts when both sent names appear, so another player's teleport
            // is not taken as ours.
            if (key.startsWith("commands.teleport.success") && namesBoth(translatable.method_11023())) {
                return Outcome.CONFIRMED;
            }
            if (key.startsWith("argument.entity.notfound")) {
                return Outcome.NOT_FOUND;
            }
            if (key.equals("command.unknown.command")) {
                return Outcome.REJECTED;
            }
        }
        // Depth-first over siblings; the first match wins, even if a deeper part would say
        // otherwise.
        for (class_2561 sibling : component.method_10855()) {
            Outcome found = inspect(sibling);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the translation arguments contain the two names we sent. */
    private static boolean namesBoth(Object[] args) {
        // Fewer than two arguments can never name both sides.
        if (args == null || args.length < 2) {
            return false;
        }
        // Substring match, so a sent name that is part of a longer name also matches.
        return argText(args[0]).contains(pendingWho.toLowerCase(Locale.ROOT))
                && argText(args[1]).contains(pendingTo.toLowerCase(Locale.ROOT));
    }

    private static String argText(Object arg) {
        String text = arg instanceof class_2561 component ? component.getString() : String.valueOf(arg);
        return text.toLowerCase(Locale.ROOT);
    }

    /*
     * The fallback set, used only when the answer cannot be read structurally -
     * the server replied, we simply did not recognise the shape of the reply.
     * Several languages, since servers answer in their own.
     */
    private static final String[] DENIED_TEXTS = {
            "permission",
            "unknown command",
            "unknown or incomplete",
            "нет прав",
            "недостаточно прав",
            "нет доступа",
            "no tienes permiso",
            "keine berechtigung",
            "unbekannter befehl",
            "pas la permission",
            "commande inconnue",
            "没有权限",
            "未知命令",
            "sem permissão",
            "comando desconhecido",
            "comando desconocido",
    };

    /** Clears everything - the server session is over. */
    public static void reset() {
        // The open entry is closed before the history is flushed so its final status is written.
        finishPending(HistoryEntry.Status.UNKNOWN);
        HistoryStore.get().flush();
        awaitingReplyUntil = 0;
        // Same past stamp as at start-up, so the first trigger in a new session is not held back.
        lastSentAt = -COOLDOWN_MS;
        pendingWho = "";
        pendingTo = "";
        nearestPending = false;
        Notice.clear();
    }
}
