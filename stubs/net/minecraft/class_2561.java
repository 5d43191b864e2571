// Stand-in for Minecraft's Text: a component with content and siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 extends class_5348 {
  class_7417 method_10851();

  List<class_2561> method_10855();

  @Override
  default String getString() {
    StringBuilder out = new StringBuilder(method_10851().asString());
    for (class_2561 sibling : method_10855()) {
      out.append(sibling.getString());
    }
    return out.toString();
  }

  static class_5250 method_43470(String text) { return new class_5250(new class_2585(text)); }

  static class_5250 method_43473() { return method_43470(""); }

  static class_2561 method_30163(String text) { return method_43470(text); }

  static class_5250 method_43469(String key, Object... args) { return new class_5250(new class_2588(key, args)); }
}
