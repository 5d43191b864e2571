// Stand-in for Minecraft's ItemStack.
package net.minecraft;

public class class_1799 {
  /**
   * The item is dropped here, while the game's stack keeps it with a count of one.
   */
  public class_1799(class_1792 item) {}
}
