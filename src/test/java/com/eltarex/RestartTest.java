/*
 * Starts a game of its own on a folder holding version 3 settings and a legacy key binding,
 * instead of the shared game. It checks that migration carries the routes, options and theme over,
 * keeps a backup of the old file, and writes a version 5 file under the new name. It also checks
 * that the legacy key still runs the first route.
 */
package com.eltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltarex.config.PanelConfig;
import com.eltarex.config.Preset;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Job 10: the game starts again on a folder an older version of the mod left behind. */
class RestartTest {
  /**
   * Each run gets its own folder, so the legacy files reach no other test class.
   */
  @TempDir Path gameDir;

  @Test
  void legacySettingsAreMigratedAndTheKeysHold() throws Exception {
    Files.createDirectories(gameDir.resolve("config"));
    // The legacy extra1 and extra2 entries are expected to become routes 0 and 1.
    Files.writeString(gameDir.resolve("config/eltarex.json"), """
        {"configVersion": 3, "closeAfterTeleport": true, "theme": "DARK", "wheelSize": 120,
         "extra1": {"enabled": true, "showInMenu": true, "player1": "Steve", "player2": "Kai"},
         "extra2": {"enabled": false, "showInMenu": false, "player1": "Kai", "player2": "Alex"}}""");
    Files.writeString(gameDir.resolve("options.txt"), "lang:en_us\nkey_key.eltarex.extra1:key.keyboard.g\n");

    Launcher game = Game.start(gameDir);
    PanelConfig cfg = PanelConfig.get();
    Preset first = cfg.presets.get(0);
    Preset second = cfg.presets.get(1);
    // The second route keeps its disabled state through migration.
    assertEquals(List.of("Steve", "Kai", "Kai", "Alex", false), List.of(first.player1, first.player2,
        second.player1, second.player2, second.enabled));
    assertEquals(List.of(true, 120, Theme.DARK), List.of(cfg.closeAfterTeleport, cfg.wheelSize, ThemeManager.theme()));
    // The old file is kept as a backup named with its version, next to the new file.
    assertTrue(Files.exists(gameDir.resolve("config/eltarex.json.v3.bak")));
    assertTrue(Files.readString(gameDir.resolve("config/eltarex-1.20.json")).contains("\"configVersion\": 5"));

    // After the cooldown, the tap is expected to run the first migrated route, proving the legacy
    // key binding survived.
    game.ticks(13);
    game.tap(71);
    game.ticks(2);
    assertEquals(List.of("tp Steve Kai"), game.client.networkHandler.sentCommands);
  }
}
