/*
 * Checks opening and closing the panel and its keyboard activation. The panel opens with right
 * shift and closes by Esc, by the same key, or by the third footer button, each after a ten-tick
 * fade. A second test moves focus by tabbing through KeyNav and checks that Enter works again
 * after returning from the history screen, and that a held Enter on Add route adds one route only.
 */
package com.eltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltarex.config.PanelConfig;
import com.eltarex.gui.EltaRexScreen;
import com.eltarex.gui.HistoryScreen;
import com.eltarex.gui.KeyNav;
import com.eltarex.gui.UiButton;
import com.eltarex.gui.UiWidget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 2: the panel opens with its key and closes with Esc, the same key or Close. */
class PanelTest extends Game {

  @AfterEach
  void closeScreens() {
    // Each test starts with no screen, whatever the previous one left open.
    game.client.method_1507(null);
  }

  @Test
  void panelOpensWithItsKeyAndClosesThreeWays() {
    Game.openPanel(game);
    assertInstanceOf(EltaRexScreen.class, Game.screen(game));
    assertTrue(game.client.field_1772.drawn.contains("Steve · 10 m"), game.client.field_1772.drawn::toString);

    // The wheel key does nothing while the panel is open.
    game.tap(R);
    game.ticks(2);
    assertInstanceOf(EltaRexScreen.class, Game.screen(game));

    game.tap(Game.ESC);
    // Right after Esc the screen is still set, because it closes only when its fade ends.
    assertNotNull(Game.screen(game), "the panel fades out first");
    game.ticks(10);
    assertNull(Game.screen(game));

    Game.openPanel(game);
    game.tap(Game.RIGHT_SHIFT);
    game.ticks(10);
    assertNull(Game.screen(game));

    Game.openPanel(game);
    // Footer button index 2 is the one expected to close the panel.
    Game.click(game, ((UiButton[]) Game.get(Game.screen(game), "footerButtons"))[2]);
    game.ticks(10);
    assertNull(Game.screen(game));
  }

  @Test
  void enterActivatesAgainAfterComingBackFromASubScreen() {
    Game.openPanel(game);
    EltaRexScreen panel = (EltaRexScreen) Game.screen(game);
    KeyNav nav = (KeyNav) Game.get(panel, "keyNav");
    // Footer button index 0 is expected to open the history screen.
    focus(nav, ((UiButton[]) Game.get(panel, "footerButtons"))[0]);
    game.tap(ENTER);
    game.ticks(6);
    assertInstanceOf(HistoryScreen.class, Game.screen(game));

    game.tap(Game.ESC);
    game.ticks(10);
    // Returning must give back the same panel instance, not a new one.
    assertTrue(Game.screen(game) == panel);
    game.tap(ENTER);
    game.ticks(2);
    assertInstanceOf(HistoryScreen.class, Game.screen(game));

    // A held Enter on "Add route" adds one route; its repeats open nothing.
    game.tap(Game.ESC);
    game.ticks(10);
    int routes = PanelConfig.get().presets.size();
    focus(nav, (UiWidget) Game.get(panel, "addButton"));
    for (int i = 0; i < 6; i++) {
      // Six presses with no release stand for a held key whose repeats must not add more routes.
      game.press(ENTER);
    }
    game.release(ENTER);
    game.ticks(6);
    assertEquals(routes + 1, PanelConfig.get().presets.size());
    assertTrue(Game.screen(game) == panel, () -> String.valueOf(Game.screen(game)));
  }

  private static void focus(KeyNav nav, UiWidget widget) {
    // Returns only once Tab has moved the focus onto the given widget.
    while (nav.focusedWidget() != widget) {
      game.tap(TAB);
    }
  }

}
