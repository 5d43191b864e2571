// Stand-in for Minecraft's InputUtil: keys by GLFW code and translation key. The keyboard is the
// launcher's own: isKeyPressed answers from the keys it holds down.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keys resolve through a fixed table of GLFW codes and names, not GLFW itself, and the window
 * handle is ignored. Unlike the game, a keyboard name not in the table, even a bare number, gives
 * the unknown key rather than throwing. Labels are title-cased from the translation key, so
 * key.keyboard.left.shift shows Left Shift.
 */
public final class class_3675 {
  public static final class_306 field_16237 = new class_306(class_307.KEYSYM, -1);
  /** Keys the launcher holds down now. */
  public static final Set<Integer> HELD = new HashSet<>();
  private static final Map<Integer, String> NAMES = new HashMap<>();

  static {
    String[] named = {"32 space", "39 apostrophe", "44 comma", "45 minus", "46 period", "47 slash",
        "59 semicolon", "61 equal", "91 left.bracket", "92 backslash", "93 right.bracket", "96 grave.accent",
        "256 escape", "257 enter", "258 tab", "259 backspace", "260 insert", "261 delete", "262 right",
        "263 left", "264 down", "265 up", "266 page.up", "267 page.down", "268 home", "269 end",
        "280 caps.lock", "335 keypad.enter", "340 left.shift", "341 left.control", "342 left.alt",
        "344 right.shift", "345 right.control", "346 right.alt"};
    for (String entry : named) {
      String[] parts = entry.split(" ");
      NAMES.put(Integer.parseInt(parts[0]), parts[1]);
    }
    for (int c = 48; c <= 57; c++) NAMES.put(c, String.valueOf((char) c));
    for (int c = 65; c <= 90; c++) NAMES.put(c, String.valueOf((char) (c + 32)));
    for (int f = 1; f <= 25; f++) NAMES.put(289 + f, "f" + f);
    for (int k = 0; k <= 9; k++) NAMES.put(320 + k, "keypad." + k);
  }

  private class_3675() {}

  public enum class_307 { KEYSYM, SCANCODE, field_1672 }

  public record class_306(class_307 type, int code) {
    public int method_1444() { return code; }

    public class_307 method_1442() { return type; }

    public String method_1441() {
      if (code == -1) return "key.keyboard.unknown";
      if (type == class_307.field_1672) {
        return "key.mouse." + (code == 0 ? "left" : code == 1 ? "right" : code == 2 ? "middle" : String.valueOf(code + 1));
      }
      return "key.keyboard." + NAMES.getOrDefault(code, String.valueOf(code));
    }

    public class_2561 method_27445() {
      String name = method_1441().substring(method_1441().indexOf('.', 4) + 1);
      StringBuilder out = new StringBuilder();
      for (String word : name.split("\\.")) {
        out.append(out.length() == 0 ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
      }
      return class_2561.method_43470(code == -1 ? "Not Bound" : out.toString());
    }
  }

  public static class_306 method_15985(int keyCode, int scanCode) {
    return keyCode == -1 ? new class_306(class_307.SCANCODE, scanCode) : new class_306(class_307.KEYSYM, keyCode);
  }

  public static class_306 method_15981(String translationKey) {
    if (translationKey.startsWith("key.mouse.")) {
      String name = translationKey.substring("key.mouse.".length());
      int code = switch (name) {
        case "left" -> 0;
        case "right" -> 1;
        case "middle" -> 2;
        default -> Integer.parseInt(name) - 1;
      };
      return new class_306(class_307.field_1672, code);
    }
    String name = translationKey.substring("key.keyboard.".length());
    for (Map.Entry<Integer, String> entry : NAMES.entrySet()) {
      if (entry.getValue().equals(name)) {
        return new class_306(class_307.KEYSYM, entry.getKey());
      }
    }
    return field_16237;
  }

  public static boolean method_15987(long windowHandle, int code) {
    return HELD.contains(code);
  }
}
