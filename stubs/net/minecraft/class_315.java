// Stand-in for Minecraft's GameOptions: the language, the HUD switch and every key binding,
// saved to and loaded from options.txt in the game folder.
package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class class_315 {
  public boolean field_1842;
  public String field_1883 = "en_us";
  public final class_304[] field_1839;
  private final Path file;

  public class_315(Path gameDir, List<class_304> modKeys) {
    this.file = gameDir.resolve("options.txt");
    List<class_304> keys = new ArrayList<>();
    String[][] vanilla = {{"key.forward", "87"}, {"key.left", "65"}, {"key.back", "83"}, {"key.right", "68"},
        {"key.jump", "32"}, {"key.sneak", "340"}, {"key.inventory", "69"}, {"key.drop", "81"},
        {"key.chat", "84"}, {"key.playerlist", "258"}, {"key.command", "47"}};
    // Every vanilla key gets the movement category here, though in the game keys such as inventory
    // and chat sit in their own categories.
    for (String[] key : vanilla) {
      keys.add(new class_304(key[0], Integer.parseInt(key[1]), "key.categories.movement"));
    }
    keys.addAll(modKeys);
    this.field_1839 = keys.toArray(new class_304[0]);
    load();
  }

  private void load() {
    try {
      if (!Files.exists(file)) {
        return;
      }
      for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
        int colon = line.indexOf(':');
        if (colon < 0) continue;
        String name = line.substring(0, colon);
        String value = line.substring(colon + 1);
        if (name.equals("lang")) {
          field_1883 = value;
        }
        for (class_304 key : field_1839) {
          if (name.equals("key_" + key.method_1431())) {
            key.method_1422(class_3675.method_15981(value));
          }
        }
      }
    } catch (IOException e) {
      // Unreadable options throw here, where Minecraft's GameOptions logs the failure and keeps
      // its defaults.
      throw new RuntimeException(e);
    } finally {
      class_304.method_1426();
    }
  }

  public void method_1640() {
    List<String> lines = new ArrayList<>();
    lines.add("lang:" + field_1883);
    for (class_304 key : field_1839) {
      lines.add("key_" + key.method_1431() + ":" + key.method_1428());
    }
    try {
      Files.createDirectories(file.getParent());
      Files.write(file, lines, StandardCharsets.UTF_8);
    } catch (IOException e) {
      // A failed save throws here, where the game only logs it.
      throw new RuntimeException(e);
    }
  }
}
