// Stand-in for Minecraft's Keyboard: the clipboard.
package net.minecraft;

public class class_309 {
  public String clipboard = "";

  /**
   * This returns the field, while the game reads the system clipboard through GLFW.
   */
  public String method_1460() { return clipboard; }
}
