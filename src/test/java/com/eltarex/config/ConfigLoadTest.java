/*
 * Writes hand-made JSON into the config file of a temporary game directory, clears PanelConfig's
 * cached static instance by reflection, and calls PanelConfig.get() so the file is loaded afresh.
 * One test shows loading clamping numbers, replacing unknown or disallowed names and repairing
 * presets. The other shows a file that does not parse being kept aside as .broken and replaced by
 * a fresh default file.
 */
package com.eltarex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The clamps and fallbacks that loading the settings file rests on. */
class ConfigLoadTest {
  @TempDir static Path gameDir;

  @BeforeAll
  static void folder() {
    // gameDir is a static @TempDir, so both tests share one folder, and the property is set once
    // before either loads.
    System.setProperty("standin.gameDir", gameDir.toString());
  }

  /** Reads the file as a new start of the game does: the loaded instance is forgotten first. */
  private static PanelConfig load(String json) throws Exception {
    Files.createDirectories(gameDir.resolve("config"));
    Files.writeString(gameDir.resolve("config/" + PanelConfig.FILE_NAME), json);
    // The private static field is named "instance"; renaming it makes every load fail here.
    var instance = PanelConfig.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    return PanelConfig.get();
  }

  @Test
  void outOfRangeAndUnknownValuesAreRepaired() throws Exception {
    PanelConfig cfg = load("""
        {"configVersion": 5, "wheelOpacity": 5, "wheelSize": 999, "wheelNumbers": false, "wheelIcons": false,
         "language": "KLINGON", "nearestMode": "PSYCHIC", "overworldTheme": "CINDERFORGE", "manualTheme": "NEON",
         "presets": [{"id": "a", "player1": " St eve ", "hotkeySlot": 4}, {"id": "a", "hotkeySlot": 4},
                     {"id": "", "hotkeySlot": 12}, 7]}""");
    PanelConfig defaults = new PanelConfig();
    // Opacity 5 is raised to 20 and size 999 lowered to 140. With wheelNumbers and wheelIcons both
    // false, wheelNumbers comes back true.
    assertEquals(List.of(20, 140, true), List.of(cfg.wheelOpacity, cfg.wheelSize, cfg.wheelNumbers));
    // Unknown language and nearest mode take the defaults. The unknown NEON and CINDERFORGE as
    // overworld theme, though CINDERFORGE is a real theme, both become CLASSIC.
    assertEquals(List.of(defaults.language, defaults.nearestMode, "CLASSIC", "CLASSIC"),
        List.of(cfg.language, cfg.nearestMode, cfg.overworldTheme, cfg.manualTheme));
    // The bare 7 is dropped, leaving three presets.
    assertEquals(3, cfg.presets.size());
    assertEquals("Steve", cfg.presets.get(0).player1);
    // " St eve " loses all its spaces. The duplicate slot 4 and the out-of-range 12 become 1 and
    // 2, the duplicate "a" id and the empty id become unique.
    assertEquals(List.of(4, 1, 2), cfg.presets.stream().map(p -> p.hotkeySlot).toList());
    assertEquals(3, cfg.presets.stream().map(p -> p.id).distinct().count());
  }

  @Test
  void aDamagedFileFallsBackToDefaults() throws Exception {
    PanelConfig cfg = load("{\"wheelSize\": 120, ");
    assertEquals(new PanelConfig().wheelSize, cfg.wheelSize);
    assertTrue(Files.exists(gameDir.resolve("config/" + PanelConfig.FILE_NAME + ".broken")));
    // The rewritten file carries configVersion 5.
    assertTrue(Files.readString(gameDir.resolve("config/" + PanelConfig.FILE_NAME)).contains("\"configVersion\": 5"));
  }
}
