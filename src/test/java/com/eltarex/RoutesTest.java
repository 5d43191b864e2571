/*
 * Drives route editing on the panel's cards and in the player picker, then runs routes. Cards come
 * from the screen's cards list and their parts are read by field name. The picker is worked by
 * typing, arrows, paste and clicks. Results are checked on the presets and in the saved config
 * file. closeAndCoolDown resets the screen and waits out the send cooldown after every test, since
 * the tests share one game and one config.
 */
package com.eltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltarex.client.KeyBindings;
import com.eltarex.config.PanelConfig;
import com.eltarex.config.Preset;
import com.eltarex.gui.EltaRexScreen;
import com.eltarex.gui.PlayerSelectScreen;
import com.eltarex.gui.UiWidget;
import com.eltarex.history.HistoryStore;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 5: routes are edited on the panel, picked in the player picker and run. */
class RoutesTest extends Game {
  static final int BACKSPACE = 259;
  static final int CTRL = 341;
  static final int V = 86;


  @AfterEach
  void closeAndCoolDown() {
    game.client.method_1507(null);
    // Thirteen ticks let the send cooldown pass, so the next test's first send is not refused.
    game.ticks(13);
  }

  private static List<?> cards() {
    return (List<?>) Game.get(Game.screen(game), "cards");
  }

  private static UiWidget part(int card, String name) {
    return (UiWidget) Game.get(cards().get(card), name);
  }

  private static Preset route(int index) {
    return PanelConfig.get().presets.get(index);
  }

  private static String config() throws Exception {
    // The saved config file, read to prove that each edit was written to disk.
    return Files.readString(gameDir.resolve("config/eltarex-1.20.json"));
  }

  /** Opens the picker from a card's field and waits for it to settle. */
  private static void openPicker(int card, String field) {
    Game.click(game, part(card, field));
    // Eight ticks let the screen change settle before its type is checked.
    game.ticks(8);
    assertInstanceOf(PlayerSelectScreen.class, Game.screen(game));
  }

  @Test
  void routeIsEditedThroughThePlayerPicker() throws Exception {
    Game.openPanel(game);
    openPicker(0, "fieldA");
    List<String> drawn = game.client.field_1772.drawn;
    // The picker lists every player plus an entry for the player themselves.
    assertTrue(drawn.containsAll(List.of("Alex", "Kai", "Steve", "you")), drawn::toString);

    // This query is expected to leave one of three players, Steve, so Enter can pick him.
    game.type("ST e");
    game.ticks(1);
    assertTrue(drawn.contains("1 of 3 players"), drawn::toString);
    game.tap(ENTER);
    game.ticks(8);
    assertInstanceOf(EltaRexScreen.class, Game.screen(game));
    assertEquals("Steve", route(0).player1);
    assertTrue(config().contains("\"player1\": \"Steve\""));

    // Steve is in the other slot now: the keyboard passes over him, also when he is the only match.
    openPicker(0, "fieldB");
    game.type("Steve");
    game.tap(DOWN);
    // A keyboardRow of -1 means no row is focused, since Steve's only match is skipped.
    assertEquals(-1, Game.get(Game.screen(game), "keyboardRow"));
    game.tap(Game.ESC);
    // With the query cleared, three Downs and Enter are expected to land on Kai.
    game.tap(DOWN);
    game.tap(DOWN);
    game.tap(DOWN);
    game.tap(ENTER);
    game.ticks(8);
    assertEquals("Kai", route(0).player2);

    // Pasting "Ale x" plus newline must give "Alex"; two Backspaces leave "Al", and the typed e
    // gives "Ale".
    game.client.field_1774.clipboard = "Ale x\n";
    openPicker(1, "fieldA");
    game.press(CTRL);
    game.tap(V);
    game.release(CTRL);
    game.tap(BACKSPACE);
    game.tap(BACKSPACE);
    game.type("e");
    game.ticks(1);
    assertEquals("Ale", Game.get(Game.screen(game), "queryText"));
    game.tap(Game.ESC);
    // Esc with text in the query only empties it and leaves the picker open, so the row click
    // still works.
    assertEquals("", Game.get(Game.screen(game), "queryText"), "Esc clears the text first");
    clickRow("Alex");
    game.ticks(8);
    assertEquals("Alex", route(1).player1);

    openPicker(1, "fieldA");
    // Clear empties the slot, and the panel again shows the other players' names.
    Game.click(game, "Clear");
    game.ticks(8);
    assertEquals("", route(1).player1);
    assertTrue(game.client.field_1772.drawn.containsAll(List.of("Steve", "Kai")));
  }

  @Test
  void cardButtonsClearSwapSwitchAddAndRemove() throws Exception {
    route(0).player1 = "Steve";
    route(0).player2 = "Kai";
    Game.openPanel(game);
    Game.click(game, part(0, "swap"));
    assertEquals(List.of("Kai", "Steve"), List.of(route(0).player1, route(0).player2));
    // The lamp toggles enabled; the second click turns the route back on.
    Game.click(game, part(0, "lamp"));
    assertEquals(false, route(0).enabled);
    Game.click(game, part(0, "lamp"));
    Game.click(game, part(0, "clearA"));
    assertEquals("", route(0).player1);
    // After the swap and clear, the saved file holds Steve as player2.
    assertTrue(config().contains("\"player2\": \"Steve\""));

    Game.click(game, "Add route");
    game.ticks(6);
    assertEquals(3, PanelConfig.get().presets.size());
    // The third route gets hotkey slot 3.
    assertEquals(3, route(2).hotkeySlot);

    Game.click(game, part(2, "remove"));
    game.ticks(6);
    assertEquals(2, PanelConfig.get().presets.size(), "an empty route goes at once");
    Game.click(game, part(0, "remove"));
    assertEquals(2, PanelConfig.get().presets.size(), "a filled one asks for a second click");
    Game.click(game, part(0, "remove"));
    game.ticks(6);
    assertEquals(1, PanelConfig.get().presets.size());
    // From one route, eight adds reach nine; the next add is refused, so nine is the limit.
    for (int i = 0; i < 8; i++) {
      Game.click(game, "Add route");
    }
    assertEquals(9, PanelConfig.get().presets.size());
    Game.click(game, "Add route");
    assertEquals(9, PanelConfig.get().presets.size());
    // Routes beyond the first two are removed so later tests find two routes.
    while (PanelConfig.get().presets.size() > 2) {
      PanelConfig.get().removePreset(route(2).id);
    }
  }

  @Test
  void routeRunsByClickAndByItsKey() {
    route(0).player1 = "Steve";
    route(0).player2 = "Kai";
    route(0).enabled = true;
    Game.openPanel(game);
    Set<String> shown = Game.clickAndWatch(game, part(0, "exec"));
    assertEquals("tp Steve Kai", last());
    assertTrue(shown.contains("Sent: /tp Steve Kai"), shown::toString);
    // The history entry's routeNumber is the route's index plus one.
    assertEquals(PanelConfig.get().presets.indexOf(route(0)) + 1, HistoryStore.get().snapshot().get(0).routeNumber);

    // The key of the route's hotkey slot runs it with the panel closed.
    bind(route(0).hotkeySlot, 49);
    game.tap(Game.ESC);
    // Fourteen ticks let the panel fade out and the cooldown pass before the key is tapped.
    game.ticks(14);
    int before = game.client.networkHandler.sentCommands.size();
    game.tap(49);
    game.ticks(2);
    assertEquals(before + 1, game.client.networkHandler.sentCommands.size());
    assertEquals("tp Steve Kai", last());
  }

  @Test
  void refusalsShowWhyNothingWasSent() {
    // Slot 5 is bound although no route uses it, to get the "No route on key 5" notice.
    bind(1, 49);
    bind(2, 50);
    bind(5, 53);
    route(0).player1 = "Steve";
    route(0).player2 = "";
    route(1).player1 = "Steve";
    route(1).player2 = "Bob";
    int before = game.client.networkHandler.sentCommands.size();
    // Route 1 has no second player and route 2 names an offline player, so each key gives its own
    // refusal.
    assertEquals("Select both players first", pressRouteKey(49));
    assertEquals("Bob is offline", pressRouteKey(50));
    assertEquals("No route on key 5", pressRouteKey(53));
    route(1).player2 = "Kai";
    route(1).enabled = false;
    assertEquals("This is switched off", pressRouteKey(50));
    route(1).enabled = true;
    PanelConfig.get().modEnabled = false;
    assertEquals("This is switched off", pressRouteKey(50));
    PanelConfig.get().modEnabled = true;
    // None of the refusals sent a command.
    assertEquals(before, game.client.networkHandler.sentCommands.size());
  }

  /** Clicks the picker's row of a player. */
  private static void clickRow(String name) {
    Object picker = Game.screen(game);
    List<?> players = (List<?>) Game.get(picker, "players");
    int row = 0;
    // Walks the picker's players until the name matches; the row index then gives the click
    // position.
    while (!Game.get(players.get(row), "name").equals(name)) {
      row++;
    }
    float scale = (float) Game.get(picker, "uiScale");
    int x = (int) Game.get(picker, "listX") + 20;
    // Rows are 22 virtual pixels tall and 11 aims at a row's middle; for example listY 40 and row
    // 2 give 40 + 44 + 11 = 95 before scaling.
    int y = (int) Game.get(picker, "listY") + row * 22 + 11;
    game.click(x * scale, y * scale);
  }

  private static String pressRouteKey(int key) {
    game.tap(key);
    game.ticks(2);
    return String.join(" ", game.hud);
  }

  private static String last() {
    List<String> sent = game.client.networkHandler.sentCommands;
    // The newest sent command is the last element of the list.
    return sent.get(sent.size() - 1);
  }

  /** Binds a route slot's key in the options, as a player does. */
  private static void bind(int slot, int key) {
    // The slot's key is rebound before the call that follows, as a player would do in the options.
    KeyBindings.route(slot).method_1422(class_3675.method_15985(key, 0));
    class_304.method_1426();
  }
}
