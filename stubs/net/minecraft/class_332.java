// Stand-in for Minecraft's DrawContext: its own matrix stack; item drawing does nothing.
package net.minecraft;

public class class_332 {
  private final class_4587 matrices = new class_4587();

  public class_4587 method_51448() { return matrices; }

  /**
   * Draws nothing here, unlike Minecraft, which draws the item stack at x, y.
   */
  public void method_51427(class_1799 stack, int x, int y) {}
}
