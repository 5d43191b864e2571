/*
 * Drives the mod's settings screen through the test game and checks each change where it lands: in
 * the saved JSON config, the drawn text, a freshly opened wheel screen, options.txt, the HUD and
 * ThemeManager. The screen is reached by opening the panel and clicking "Settings" and then a tab.
 * Its state is read from private fields by name (toggleLabels, toggles, contentButtons, feedback)
 * through Game.get, so renaming those fields breaks these tests. Each test starts from restored
 * defaults with Alex in the overworld.
 */
package com.eltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltarex.client.KeyBindings;
import com.eltarex.config.PanelConfig;
import com.eltarex.gui.SettingsScreen;
import com.eltarex.gui.UiButton;
import com.eltarex.gui.UiToggle;
import com.eltarex.gui.UiWidget;
import com.eltarex.gui.WheelScreen;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 9 and 11: every settings tab changes what the mod does, and themes follow the dimension. */
class SettingsTest extends Game {
  /**
   * Key codes the keys test taps: after G the screen must report "Bound to G", and W must be
   * reported as also used by Walk Forwards.
   */
  static final int G = 71;
  static final int W = 87;


  /**
   * PanelConfig.get() hands out one shared instance, so without this a change saved by one test
   * would carry into the next.
   */
  @BeforeEach
  void defaultsInTheOverworld() {
    PanelConfig.get().restoreDefaults();
    // Moving Alex back also recomputes the theme, so a theme left over from another test does not
    // stick.
    themeIn(class_1937.field_25179);
  }

  /**
   * Clearing the screen first means openPanel always starts from the game view, even when a
   * settings screen is already open; the ticks let each opened screen or tab take over before the
   * next click.
   */
  private static void openSettings(String tab) {
    game.client.method_1507(null);
    Game.openPanel(game);
    Game.click(game, "Settings");
    game.ticks(6);
    Game.click(game, tab);
    game.ticks(4);
  }

  /**
   * Label texts are read through their Supplier each time, so one switch is found as "Mod on"
   * before a click and as "Mod off" after it. toggleLabels and toggles must stay parallel lists,
   * because the match is made by index. An unknown label fails the test with its name.
   */
  @SuppressWarnings("unchecked")
  private static UiToggle toggle(String label) {
    Object screen = Game.screen(game);
    List<?> labels = (List<?>) Game.get(screen, "toggleLabels");
    for (int i = 0; i < labels.size(); i++) {
      if (((Supplier<class_2561>) Game.get(labels.get(i), "text")).get().getString().equals(label)) {
        return ((List<UiToggle>) Game.get(screen, "toggles")).get(i);
      }
    }
    throw new AssertionError("No switch " + label);
  }

  /**
   * Tests pick buttons by position in this list (index 5 on Whl, 3 and 4 on Keys), so changing a
   * tab's button order breaks them.
   */
  @SuppressWarnings("unchecked")
  private static List<UiButton> content() {
    return (List<UiButton>) Game.get(Game.screen(game), "contentButtons");
  }

  /**
   * Reads from disk, so the asserts check what was actually written, not only the values in
   * memory.
   */
  private static String config() throws Exception {
    return Files.readString(gameDir.resolve("config/eltarex-1.20.json"));
  }

  private static String feedback() {
    return ((class_2561) Game.get(Game.screen(game), "feedback")).getString();
  }

  @Test
  void settingsScreenChangesWhatTheModDoes() throws Exception {
    // A switch: the mod off shows on the panel and is saved at once.
    openSettings("Gen.");
    // The file must hold false right after the click, with no press of Save.
    Game.click(game, toggle("Mod on"));
    assertTrue(config().contains("\"modEnabled\": false"));
    game.tap(Game.ESC);
    game.ticks(8);
    assertTrue(game.client.field_1772.drawn.contains("The mod is switched off"));
    openSettings("Gen.");
    // Turns the mod back on for the steps below; the same switch now reads "Mod off".
    Game.click(game, toggle("Mod off"));

    // A wheel step: the wheel grows; the buttons stop at the ends.
    openSettings("Whl");
    UiWidget sizeUp = content().get(5);
    Game.click(game, sizeUp);
    // From the default 100 one step gives 110, so a step is 10.
    assertTrue(config().contains("\"wheelSize\": 110"));
    // 110 + 3 × 10 reaches 140 and the button goes inactive there, so the last two of these clicks
    // change nothing.
    for (int i = 0; i < 5; i++) {
      Game.click(game, sizeUp);
    }
    assertEquals(140, PanelConfig.get().wheelSize);
    assertFalse(sizeUp.isActive());
    game.client.method_1507(new WheelScreen());
    // The radius scales a base of 86 by the size: round(86 × 1.4) = round(120.4) = 120.
    assertEquals(Math.round(86 * 1.4f), Game.get(Game.screen(game), "radius"));

    // A theme choice: with following the dimension off, the chosen tile everywhere.
    openSettings("Look");
    // Switched first because, while following the dimension, some tiles are inactive (see
    // themesFollowTheDimension).
    Game.click(game, toggle("Follow the dimension"));
    // Theme tiles are the content buttons with no label; they are indexed by Theme ordinal, so
    // they must appear in Theme's declaration order.
    List<UiButton> tiles = content().stream().filter(b -> Game.get(b, "label") == null).toList();
    Game.click(game, tiles.get(Theme.DARK.ordinal()));
    assertEquals(Theme.DARK, ThemeManager.theme());
    assertTrue(config().contains("\"manualTheme\": \"DARK\""));

    // A key rebind: works at once, is written to options.txt, and a conflict names the other key.
    openSettings("Keys");
    // Clicking the rebind button makes the screen wait for the next key press.
    Game.click(game, content().get(3));
    game.tap(G);
    assertEquals("Bound to G", feedback());
    assertTrue(Files.readString(gameDir.resolve("options.txt")).contains("key_key.eltarex.extra1:key.keyboard.g"));
    Game.click(game, content().get(4));
    game.tap(W);
    assertEquals("Also used by: Walk Forwards", feedback());
    // With the screen closed, G goes to the game and at once runs the newly bound action, whose
    // HUD message is the only one expected.
    game.client.method_1507(null);
    game.tap(G);
    game.ticks(2);
    assertEquals(List.of("Select both players first"), game.hud);

    // Save, then Reset after its confirming second click: defaults back, players kept.
    PanelConfig.get().presets.get(0).player1 = "Steve";
    openSettings("Cfg");
    Game.click(game, "Save");
    assertEquals("Settings saved", feedback());
    // The first click only arms the reset: the theme is still DARK and the button now reads "Click
    // again to reset".
    Game.click(game, "Reset to defaults");
    assertEquals(Theme.DARK.name(), PanelConfig.get().manualTheme);
    Game.click(game, "Click again to reset");
    assertEquals("Defaults restored", feedback());
    assertEquals(List.of(100, true, "Steve"), List.of(PanelConfig.get().wheelSize,
        PanelConfig.get().autoDimensionThemes, PanelConfig.get().presets.get(0).player1));
    assertTrue(KeyBindings.route(1).method_1415(), "route keys unbound again");

    // A directory where the save's .tmp file would go makes the write fail, giving the failure
    // text; it is deleted again afterwards.
    Files.createDirectories(gameDir.resolve("config/eltarex-1.20.json.tmp"));
    Game.click(game, "Save");
    assertEquals("Could not save the settings", feedback());
    Files.delete(gameDir.resolve("config/eltarex-1.20.json.tmp"));
  }

  @Test
  void themesFollowTheDimension() {
    PanelConfig cfg = PanelConfig.get();
    // With auto themes on, the overworld uses the configured overworld theme, while the other two
    // dimensions give CINDERFORGE and VOID_CITADEL with no setting made here.
    cfg.setAutoDimensionThemes(true);
    cfg.setOverworldTheme(Theme.DARK);
    assertEquals(Theme.DARK, themeIn(class_1937.field_25179));
    assertEquals(Theme.CINDERFORGE, themeIn(class_1937.field_25180));
    assertEquals(Theme.VOID_CITADEL, themeIn(class_1937.field_25181));

    openSettings("Look");
    List<UiButton> tiles = content().stream().filter(b -> Game.get(b, "label") == null).toList();
    // Four tiles exist; while following the dimension only the first two can be chosen.
    assertEquals(List.of(true, true, false, false), tiles.stream().map(UiWidget::isActive).toList());

    cfg.setAutoDimensionThemes(false);
    // Once following is off, the manual theme wins even in the overworld.
    cfg.setManualTheme(Theme.CINDERFORGE);
    assertEquals(Theme.CINDERFORGE, themeIn(class_1937.field_25179));
    game.client.method_1507(null);
  }

  /** Moves Alex into a dimension and reads the theme the panel draws with. */
  private static Theme themeIn(net.minecraft.class_5321<class_1937> dimension) {
    game.server.player("Alex").setWorld(game.server.world(dimension));
    game.ticks(1);
    // update runs after the tick, so the theme is computed from the world Alex has just been moved
    // into.
    ThemeManager.update();
    return ThemeManager.theme();
  }
}
