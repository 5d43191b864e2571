/*
 * Checks that interface text follows the chosen language. The first test switches to Russian
 * through the settings' language tab, then picks Auto after setting the game's language to German
 * and expects the German title. The second opens each screen, and each settings tab, under every
 * LanguageMode and collects any drawn text still starting with "eltarex." or "key.", which marks
 * an untranslated key.
 */
package com.eltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltarex.config.LanguageMode;
import com.eltarex.config.PanelConfig;
import com.eltarex.gui.EltaRexScreen;
import com.eltarex.gui.HistoryScreen;
import com.eltarex.gui.PlayerSelectScreen;
import com.eltarex.gui.SettingsScreen;
import com.eltarex.gui.UiButton;
import com.eltarex.gui.WheelScreen;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Job 12: the interface follows the chosen language, or the game's. */
class LanguageTest extends Game {
  @Test
  void languageTabSwitchesThePanelAndAutoFollowsTheGame() {
    Game.openPanel(game);
    Game.click(game, "Settings");
    Game.click(game, "Lang");
    // From here on the labels are Russian, so the next clicks name buttons by their Russian text.
    Game.click(game, "Русский");
    game.tap(Game.ESC);
    game.ticks(4);
    assertTrue(Game.screen(game) instanceof EltaRexScreen);
    assertTrue(game.client.field_1772.drawn.contains("ПАНЕЛЬ ТЕЛЕПОРТАЦИИ"), game.client.field_1772.drawn::toString);

    // The game's language is set before Auto is picked, so the German title proves that Auto
    // follows it.
    game.client.field_1690.field_1883 = "de_de";
    Game.click(game, "Настройки");
    Game.click(game, "Язык");
    Game.click(game, "Авто (язык игры)");
    game.tap(Game.ESC);
    game.ticks(4);
    assertTrue(game.client.field_1772.drawn.contains("TELEPORT-PANEL"), game.client.field_1772.drawn::toString);
  }

  @Test
  void noScreenShowsARawKeyInAnyLanguage() {
    List<String> raw = new ArrayList<>();
    for (LanguageMode mode : LanguageMode.values()) {
      PanelConfig.get().setLanguage(mode);
      EltaRexScreen panel = new EltaRexScreen();
      game.client.method_1507(panel);
      check(game, mode, raw);
      game.client.method_1507(new HistoryScreen(panel));
      check(game, mode, raw);
      game.client.method_1507(new PlayerSelectScreen(panel, "", "", name -> {}));
      check(game, mode, raw);
      game.client.method_1507(new SettingsScreen(panel));
      game.ticks(3);
      @SuppressWarnings("unchecked")
      List<UiButton> tabs = new ArrayList<>((List<UiButton>) Game.get(Game.screen(game), "tabButtons"));
      for (UiButton tab : tabs) {
        Game.click(game, tab);
        check(game, mode, raw);
      }
      game.client.method_1507(null);
      game.client.method_1507(new WheelScreen());
      check(game, mode, raw);
      game.client.method_1507(null);
    }
    // Problems are gathered across all modes and screens, so one failure lists every raw key at
    // once.
    assertEquals(List.of(), raw);
  }

  private static void check(Launcher game, LanguageMode mode, List<String> raw) {
    // Three ticks let the screen draw before its text is read.
    game.ticks(3);
    for (String text : game.client.field_1772.drawn) {
      if (text.startsWith("eltarex.") || text.startsWith("key.")) {
        // Each record names the mode, the screen's class and all drawn text, to locate the key.
        raw.add(mode + " " + Game.screen(game).getClass().getSimpleName() + ": " + text + " in " + game.client.field_1772.drawn);
      }
    }
  }
}
