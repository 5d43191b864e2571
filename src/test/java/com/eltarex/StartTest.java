/*
 * Starts the test game in a temporary game directory, then checks that twelve distinct key
 * bindings sit in the client options under the category key.categories.eltarex, and that the
 * settings file was written during start.
 */
package com.eltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import net.minecraft.class_304;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Job 1: the game loads the mod from fabric.mod.json and its entry points set it up. */
class StartTest {
  @TempDir Path gameDir;

  @Test
  void startRegistersKeysAndWritesSettings() {
    System.setProperty("standin.gameDir", gameDir.toString());
    Launcher game = Launcher.start();

    // distinct() makes a binding listed twice in the options count only once.
    long ours = Arrays.stream(game.client.field_1690.field_1839)
        .filter(key -> key.method_1423().equals("key.categories.eltarex"))
        .map(class_304::method_1431)
        .distinct()
        .count();
    assertEquals(12, ours);
    assertTrue(Files.exists(gameDir.resolve("config/eltarex-1.20.json")));
  }
}
