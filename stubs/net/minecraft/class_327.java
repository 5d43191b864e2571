// Stand-in for Minecraft's TextRenderer: fixed metrics (6 px a character, 9 px a line). Drawing
// keeps the strings of the current frame, so a test can read what a screen shows.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public class class_327 {
  public static final int CHAR_WIDTH = 6;

  public final int field_2000 = 9;
  /** Strings drawn since the launcher began the current frame. */
  public final List<String> drawn = new ArrayList<>();

  private record Line(String text) implements class_5481 {}

  public enum class_6415 { field_33993 }

  /**
   * Every character counts 6 px here, spaces and formatting codes included, where the game
   * measures each glyph.
   */
  public int method_1727(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }

  public int method_27525(class_5348 text) { return method_1727(text.getString()); }

  public int method_30880(class_5481 text) { return method_1727(((Line) text).text()); }

  public String method_27523(String text, int maxWidth) {
    return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / CHAR_WIDTH));
  }

  public List<class_5481> method_1728(class_5348 text, int width) {
    List<class_5481> lines = new ArrayList<>();
    for (String paragraph : text.getString().split("\n", -1)) {
      StringBuilder line = new StringBuilder();
      for (String word : paragraph.split(" ")) {
        // A single word wider than the width stays whole on its own line here, where Minecraft's
        // TextRenderer breaks it.
        if (line.length() > 0 && method_1727(line + " " + word) > width) {
          lines.add(new Line(line.toString()));
          line.setLength(0);
        }
        if (line.length() > 0) {
          line.append(' ');
        }
        line.append(word);
      }
      lines.add(new Line(line.toString()));
    }
    return lines;
  }

  public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
      class_4597 consumers, class_6415 layer, int background, int light) {
    drawn.add(text);
    return (int) x + method_1727(text);
  }

  public int method_22942(class_5481 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
      class_4597 consumers, class_6415 layer, int background, int light) {
    return method_27521(((Line) text).text(), x, y, color, shadow, matrix, consumers, layer, background, light);
  }
}
