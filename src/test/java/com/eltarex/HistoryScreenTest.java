/*
 * Drives the history screen by mouse and keyboard and checks the store's size after each change.
 * setUp fills the first two routes and binds route keys 1 and 2, so send can create entries. The
 * main test deletes one row through the row menu, one through the Delete key, two through
 * selection mode, then clears everything and checks the saved file. close resets the screen and
 * the do-not-save flag after each test, so later tests record again.
 */
package com.eltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltarex.client.KeyBindings;
import com.eltarex.config.PanelConfig;
import com.eltarex.gui.EltaRexScreen;
import com.eltarex.gui.HistoryScreen;
import com.eltarex.history.ContextMenuModel;
import com.eltarex.history.HistoryStore;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 8: the history screen lists, selects, deletes and clears; the file follows. */
class HistoryScreenTest extends Game {
  /**
   * Key code used as Delete in these keyboard steps.
   */
  static final int DELETE = 261;


  @BeforeAll
  static void setUp() {
    PanelConfig cfg = PanelConfig.get();
    // Route 1 goes Steve → Kai and route 2 goes Kai → Alex; the list shows these pairs.
    cfg.presets.get(0).player1 = "Steve";
    cfg.presets.get(0).player2 = "Kai";
    cfg.presets.get(1).player1 = "Kai";
    cfg.presets.get(1).player2 = "Alex";
    KeyBindings.route(1).method_1422(class_3675.method_15985(49, 0));
    KeyBindings.route(2).method_1422(class_3675.method_15985(50, 0));
    class_304.method_1426();
  }

  @AfterEach
  void close() {
    game.client.method_1507(null);
    PanelConfig.get().doNotSaveHistory = false;
  }

  private static void send(int key) {
    // Thirteen ticks first let the previous send's cooldown pass, so every tap sends.
    game.ticks(13);
    game.tap(key);
    game.ticks(3);
  }

  private static void openHistory() {
    Game.openPanel(game);
    Game.click(game, "History");
    game.ticks(8);
    assertInstanceOf(HistoryScreen.class, Game.screen(game));
  }

  /** Clicks row {@code row} of the list with {@code button}. */
  private static void clickRow(int row, int button) {
    Object screen = Game.screen(game);
    float scale = (float) Game.get(screen, "uiScale");
    int x = (int) Game.get(screen, "listX") + 40;
    // The row's y is listY + row * ROW_H + 5, a point inside the row; for example listY 50, ROW_H
    // 20 and row 1 give 75 before scaling.
    int y = (int) Game.get(screen, "listY") + row * (int) Game.get(screen, "ROW_H") + 5;
    game.mouseDown(x * scale, y * scale, button);
    game.mouseUp(x * scale, y * scale, button);
  }

  private static int size() {
    return HistoryStore.get().size();
  }

  @Test
  void historyScreenListsDeletesSelectsAndClears() throws Exception {
    // Six sends alternating the two routes give six entries, and the newest is route 2, Kai →
    // Alex.
    for (int key : new int[] {49, 50, 49, 50, 49, 50}) {
      send(key);
    }
    openHistory();
    List<String> drawn = game.client.field_1772.drawn;
    int newest = drawn.indexOf("Kai → Alex");
    // Kai → Alex must be drawn before Steve → Kai, since the list puts the newest first.
    assertTrue(newest >= 0 && newest < drawn.indexOf("Steve → Kai"), "newest first: " + drawn);
    assertTrue(drawn.contains("Confirmed"), drawn::toString);

    // Right-click a row and pick Delete from its menu.
    clickRow(0, 1);
    ContextMenuModel menu = (ContextMenuModel) Game.get(Game.screen(game), "menu");
    float scale = (float) Game.get(Game.screen(game), "uiScale");
    // The point four pixels inside the menu's first item is expected to be Delete, taking the
    // count from 6 to 5.
    game.click((menu.itemX() + 4) * scale, (menu.itemY() + 4) * scale);
    assertEquals(5, size());

    // Delete on the focused row opens the same menu, and Enter deletes.
    game.tap(DOWN);
    game.tap(DELETE);
    game.tap(ENTER);
    assertEquals(4, size());

    // A double-click enters selection mode; a click adds a row; Delete (2) deletes both.
    clickRow(0, 0);
    clickRow(0, 0);
    clickRow(1, 0);
    game.ticks(2);
    // The button's label carries the selection count, so it only exists with exactly two rows
    // selected.
    Game.click(game, "Delete (2)");
    assertEquals(2, size());

    Game.click(game, "Clear all");
    Game.click(game, "Cancel");
    assertEquals(2, size(), "only the confirm clears");
    Game.click(game, "Clear all");
    Game.click(game, "Clear");
    assertEquals(0, size());

    game.tap(Game.ESC);
    game.ticks(10);
    assertInstanceOf(EltaRexScreen.class, Game.screen(game));
    // The history file on disk follows the store and holds an empty entries array.
    assertTrue(Files.readString(gameDir.resolve("config/eltarex-history.json")).contains("\"entries\":[]"));
  }

  @Test
  void tabReachesBackWhenClearAllIsInactive() {
    // With no entries, Clear all is inactive, so one Tab reaches Back and Enter returns to the
    // panel.
    HistoryStore.get().clear();
    openHistory();
    game.tap(TAB);
    game.tap(ENTER);
    game.ticks(10);
    assertInstanceOf(EltaRexScreen.class, Game.screen(game));
  }

  @Test
  void doNotSaveHistoryShowsTheBannerAndRecordsNothing() {
    // With the flag set, a route send leaves the store's size unchanged and the screen shows the
    // banner.
    PanelConfig.get().doNotSaveHistory = true;
    int before = size();
    send(49);
    assertEquals(before, size());
    openHistory();
    assertTrue(game.client.field_1772.drawn.contains("History is not being saved"));
  }
}
