// Stand-in for Minecraft's KeyBinding: a named binding to a key that counts its presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
  private static final List<class_304> ALL = new ArrayList<>();
  private static final Map<class_3675.class_306, class_304> KEY_TO_BINDING = new HashMap<>();

  private final String translationKey;
  private final class_3675.class_306 defaultKey;
  private final String category;
  private class_3675.class_306 boundKey;
  private int timesPressed;

  public class_304(String translationKey, int code, String category) {
    this.translationKey = translationKey;
    this.defaultKey = new class_3675.class_306(class_3675.class_307.KEYSYM, code);
    this.boundKey = defaultKey;
    this.category = category;
    ALL.add(this);
    KEY_TO_BINDING.put(boundKey, this);
  }

  /** A key went down with no screen open. */
  public static void onKeyPressed(class_3675.class_306 key) {
    class_304 binding = KEY_TO_BINDING.get(key);
    if (binding != null) {
      binding.timesPressed++;
    }
  }

  public static void method_1426() {
    KEY_TO_BINDING.clear();
    for (class_304 binding : ALL) {
      KEY_TO_BINDING.put(binding.boundKey, binding);
    }
  }

  public String method_1423() { return category; }

  public boolean method_1436() {
    if (timesPressed == 0) {
      return false;
    }
    timesPressed--;
    return true;
  }

  public boolean method_1417(int keyCode, int scanCode) {
    if (keyCode == -1) {
      return boundKey.method_1442() == class_3675.class_307.SCANCODE && boundKey.method_1444() == scanCode;
    }
    return boundKey.method_1442() == class_3675.class_307.KEYSYM && boundKey.method_1444() == keyCode;
  }

  public String method_1428() { return boundKey.method_1441(); }

  public void method_1422(class_3675.class_306 key) { boundKey = key; }

  public class_3675.class_306 method_1429() { return defaultKey; }

  public boolean method_1415() { return boundKey.equals(class_3675.field_16237); }

  public class_2561 method_16007() { return boundKey.method_27445(); }

  public boolean method_1435(class_304 other) { return boundKey.equals(other.boundKey); }

  public String method_1431() { return translationKey; }
}
