/*
 * Checks how the server's answer to route 1's teleport becomes a HUD notice and the newest history
 * entry's status. Each test starts with command feedback on and Alex allowed to teleport. send
 * taps route 1's key after the cooldown and ticks once without waiting, so the test can change the
 * server before the answer arrives. The statuses covered are confirmed, not found, rejected
 * through feedback or a permission message, sent, and unknown when no answer comes.
 */
package com.eltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltarex.client.KeyBindings;
import com.eltarex.config.PanelConfig;
import com.eltarex.history.HistoryEntry;
import com.eltarex.history.HistoryStore;
import java.util.List;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3222;
import net.minecraft.class_3675;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 7: the server's reply to a teleport becomes a notice and the history entry's status. */
class ReplyTest extends Game {
  @BeforeAll
  static void setUp() {
    PanelConfig.get().presets.get(0).player1 = "Steve";
    PanelConfig.get().presets.get(0).player2 = "Kai";
    KeyBindings.route(1).method_1422(class_3675.method_15985(49, 0));
    class_304.method_1426();
  }

  @BeforeEach
  void answeringServer() {
    game.server.sendCommandFeedback = true;
    // Reset before every test, since the main test turns both off on the way.
    alex().mayTeleport = true;
  }

  private static class_3222 alex() {
    return game.server.player("Alex");
  }

  /** Runs route 1 (tp Steve Kai) with its key, after the cooldown; the answer is not waited for. */
  private static void send() {
    game.ticks(13);
    game.tap(49);
    game.tick();
  }

  private static String notice(int ticks) {
    game.ticks(ticks);
    return String.join(" ", game.hud);
  }

  private static HistoryEntry.Status status() {
    // Index 0 of the snapshot holds the entry that the last send created.
    return HistoryStore.get().snapshot().get(0).status();
  }

  @Test
  void replyBecomesNoticeAndStatus() {
    send();
    assertEquals("Teleport confirmed", notice(2));
    assertEquals(HistoryEntry.Status.CONFIRMED, status());

    send();
    // Kai is removed from the server's player list, so the teleport target is missing when the
    // command runs.
    game.server.player("Kai").setRemoved(true);
    game.server.method_3760().method_14571().remove(game.server.player("Kai"));
    assertEquals("Player not found", notice(2));
    assertEquals(HistoryEntry.Status.NOT_FOUND, status());
    // Kai comes back at x = 400 for the later steps.
    game.server.addPlayer("Kai", class_1937.field_25179, 400, 64, 0);

    alex().mayTeleport = false;
    send();
    assertEquals("The server refused the teleport", notice(2));
    assertEquals(HistoryEntry.Status.REJECTED, status());
    alex().mayTeleport = true;

    // With feedback off, the refusal reaches the client only as the chat line sent by tell.
    game.server.sendCommandFeedback = false;
    send();
    game.server.tell(alex(), class_2561.method_43470("You do not have permission to use this command"));
    assertEquals("The server refused the teleport", notice(2));
    assertEquals(HistoryEntry.Status.REJECTED, status());

    // A success line for two other players is not ours; with no answer the watch ends grey.
    send();
    // This success line names Kai and Alex rather than Steve and Kai, so it must not confirm route
    // 1.
    game.server.tell(alex(), class_2561.method_43469("commands.teleport.success.entity.single",
        class_2561.method_43470("Kai"), class_2561.method_43470("Alex")));
    assertEquals("Sent: /tp Steve Kai", notice(2));
    assertEquals(HistoryEntry.Status.SENT, status());
    // With no matching answer, the entry stays SENT for a while and becomes UNKNOWN after 82 more
    // ticks.
    assertEquals("No answer from the server", notice(82));
    assertEquals(HistoryEntry.Status.UNKNOWN, status());
  }

  @Test
  void noticeShowsOnTheHudAndThePanelThenFades() {
    send();
    assertEquals("Teleport confirmed", notice(2));
    // With field_1842 set, the notice must disappear from the HUD text.
    game.client.field_1690.field_1842 = true;
    assertEquals("", notice(1), "hidden with the HUD");
    game.client.field_1690.field_1842 = false;
    Game.openPanel(game);
    assertEquals(List.of(), game.hud, "not on the HUD behind a screen");
    assertTrue(game.client.field_1772.drawn.contains("Teleport confirmed"), "on the panel's status line");
    game.client.method_1507(null);
    // Sixty more ticks must clear the notice entirely.
    assertEquals("", notice(60), "gone after 3.5 s");
  }
}
