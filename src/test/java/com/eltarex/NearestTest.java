package com.eltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltarex.client.KeyBindings;
import com.eltarex.config.NearestMode;
import com.eltarex.config.PanelConfig;
import com.eltarex.gui.UiWidget;
import com.eltarex.history.HistoryEntry;
import com.eltarex.history.HistoryStore;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 3: the nearest teleport, from the panel's row and from its key. */
class NearestTest extends Game {
  /**
   * Key code bound to the nearest teleport in this test.
   */
  static final int N = 78;


  @BeforeAll
  static void setUp() {
    // Bound in the options as a player does; it is unbound by default.
    KeyBindings.TELEPORT_MAIN.method_1422(class_3675.method_15985(N, 0));
    class_304.method_1426();
  }

  /** A fresh connection, the default settings, and Steve at 10 blocks, Kai at 400. */
  @BeforeEach
  void rejoin() {
    // A fresh connection for each test, so what one test leaves on the connection does not reach
    // the next.
    game.disconnect();
    PanelConfig cfg = PanelConfig.get();
    cfg.modEnabled = true;
    cfg.main.enabled = true;
    cfg.setNearestMode(NearestMode.AUTOMATIC);
    game.server.modded = true;
    game.join("Alex");
    place(10, 400);
  }

  /**
   * Players stand on one line from Alex at the origin, so each value is the distance in blocks.
   */
  private static void place(double steve, double kai) {
    game.server.player("Alex").setPos(0, 64, 0);
    game.server.player("Steve").setPos(steve, 64, 0);
    game.server.player("Kai").setPos(kai, 64, 0);
    game.ticks(1);
  }

  private static List<String> sent() {
    return game.client.networkHandler.sentCommands;
  }

  /** Presses the nearest-teleport key with no screen open, and reads the HUD's notice. */
  private static String pressKey(int ticks) {
    game.tap(N);
    game.ticks(ticks);
    return String.join(" ", game.hud);
  }

  @Test
  void nearestTeleportFromTheRowAndTheKey() {
    // Steve is beyond the client's sight: only the server, which runs the mod, knows him.
    place(200, 400);
    Game.openPanel(game);
    game.clickWidget("nearestExec");
    Set<String> shown = new HashSet<>();
    // Gathered over six ticks because the notice may come only once the server has answered.
    for (int i = 0; i < 6; i++) {
      game.ticks(1);
      shown.addAll(game.client.field_1772.drawn);
    }
    assertEquals(List.of("tp Alex Steve"), sent());
    assertTrue(shown.contains("To the nearest: /tp Alex Steve"), shown::toString);
    HistoryEntry entry = HistoryStore.get().snapshot().get(0);
    // serverDetected is true because the server, not the client, found Steve at 200 blocks.
    assertEquals(List.of("Alex", "Steve", HistoryEntry.Method.NEAREST, true),
        List.of(entry.source, entry.destination, entry.method(), entry.serverDetected));

    game.tap(Game.ESC);
    // 14 ticks let the panel fade out and the cooldown pass before the key is used.
    game.ticks(14);
    place(10, 400);
    pressKey(3);
    assertEquals(List.of("tp Alex Steve", "tp Alex Steve"), sent());
  }

  @Test
  void aClickRightAfterOpeningKeepsTheServersLastAnswer() {
    // The server answered the panel's own request a moment ago, so it answers the click "too soon".
    place(200, 400);
    game.tap(Game.RIGHT_SHIFT);
    game.ticks(4);
    Set<String> shown = Game.clickAndWatch(game, (UiWidget) Game.get(Game.screen(game), "nearestExec"));
    assertEquals(List.of("tp Alex Steve"), sent());
    assertTrue(shown.contains("To the nearest: /tp Alex Steve"), shown::toString);
  }

  @Test
  void withoutTheServerTheClientPicksNearestLoadedElseRandom() {
    game.server.modded = false;
    assertEquals("To the nearest: /tp Alex Steve", pressKey(2));

    // 13 ticks let the cooldown pass. At 50 ms a tick that is 650 ms, past the 600 ms named below.
    game.ticks(13);
    place(200, 400);
    assertTrue(pressKey(2).startsWith("Nobody nearby, random player: /tp Alex "));

    // Client only: the server, though it runs the mod, is not asked.
    game.server.modded = true;
    PanelConfig.get().setNearestMode(NearestMode.CLIENT_ONLY);
    // The packets sent to Alex's connection so far. An unchanged count proves no query went out.
    int asked = game.server.player("Alex").field_13987.sent.size();
    game.ticks(13);
    place(200, 400);
    assertTrue(pressKey(2).startsWith("Nobody nearby, random player: /tp Alex "));
    assertEquals(asked, game.server.player("Alex").field_13987.sent.size());
    // One send per key press in this test.
    assertEquals(3, sent().size());
  }

  @Test
  void refusalsSendNothing() {
    game.server.removePlayer(game.server.player("Steve"));
    game.server.removePlayer(game.server.player("Kai"));
    game.ticks(1);
    assertEquals("No other players online", pressKey(4));
    // Both players return at 10 and 400 blocks, as rejoin places them.
    game.server.addPlayer("Steve", net.minecraft.class_1937.field_25179, 10, 64, 0);
    game.server.addPlayer("Kai", net.minecraft.class_1937.field_25179, 400, 64, 0);
    game.ticks(1);

    PanelConfig.get().modEnabled = false;
    assertEquals("This is switched off", pressKey(2));
    PanelConfig.get().modEnabled = true;
    PanelConfig.get().main.enabled = false;
    assertEquals("This is switched off", pressKey(2));
    PanelConfig.get().main.enabled = true;
    assertEquals(List.of(), sent());

    pressKey(4);
    // Sent right after the first press, inside the 600 ms cooldown.
    pressKey(4);
    assertEquals(List.of("tp Alex Steve"), sent(), "a second press within 600 ms sends nothing");
  }

  @Test
  void aServerThatNeverAnswersIsGivenUpAfterTwoTimeouts() {
    // Server preferred asks even a server without the mod, which never answers.
    game.server.modded = false;
    PanelConfig.get().setNearestMode(NearestMode.SERVER_PREFERRED);
    pressKey(2);
    // Nothing is sent at once: the client waits for an answer.
    assertEquals(List.of(), sent());
    game.ticks(30);
    assertEquals(List.of("tp Alex Steve"), sent(), "after the timeout, the client's own list");

    game.ticks(13);
    place(10, 400);
    // 32 ticks let the second wait time out before the fallback sends.
    pressKey(32);
    assertEquals(2, sent().size());

    game.ticks(13);
    place(10, 400);
    pressKey(2);
    // The third press sends at once, without waiting.
    assertEquals(3, sent().size(), "two timeouts in a row: the client no longer asks");
  }
}
