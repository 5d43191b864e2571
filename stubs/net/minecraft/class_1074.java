// Stand-in for Minecraft's I18n: the game's language. It reads the mod's table for the game's
// language code, as the game reads every mod's lang files, and holds the English names of the
// few vanilla keys and messages that the stand-in game itself uses.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class class_1074 {
  private static final Map<String, String> VANILLA = Map.ofEntries(
      Map.entry("key.forward", "Walk Forwards"), Map.entry("key.left", "Strafe Left"),
      Map.entry("key.back", "Walk Backwards"), Map.entry("key.right", "Strafe Right"),
      Map.entry("key.jump", "Jump"), Map.entry("key.sneak", "Sneak"), Map.entry("key.inventory", "Open/Close Inventory"),
      Map.entry("key.drop", "Drop Selected Item"), Map.entry("key.chat", "Open Chat"),
      Map.entry("key.playerlist", "List Players"), Map.entry("key.command", "Open Command"),
      Map.entry("commands.teleport.success.entity.single", "Teleported %s to %s"),
      Map.entry("argument.entity.notfound.player", "No player was found"),
      Map.entry("command.unknown.command", "Unknown or incomplete command, see below for error"));
  private static final Map<String, Map<String, String>> TABLES = new HashMap<>();

  private class_1074() {}

  public static String method_4662(String key, Object... args) {
    String language = class_310.method_1551() == null || class_310.method_1551().field_1690 == null
        ? "en_us" : class_310.method_1551().field_1690.field_1883;
    String pattern = table(language).getOrDefault(key, table("en_us").getOrDefault(key, VANILLA.getOrDefault(key, key)));
    try {
      return String.format(pattern, args);
    } catch (RuntimeException e) {
      // A bad format gives the bare pattern here, while the game gives "Format error: " followed
      // by the pattern.
      return pattern;
    }
  }

  private static Map<String, String> table(String language) {
    return TABLES.computeIfAbsent(language, code -> {
      try (InputStream in = class_1074.class.getResourceAsStream("/assets/eltarex/lang/" + code + ".json")) {
        if (in == null) {
          return Map.of();
        }
        return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
            new TypeToken<Map<String, String>>() {}.getType());
      } catch (Exception e) {
        return Map.of();
      }
    });
  }
}
