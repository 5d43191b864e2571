// Stand-in for Minecraft's SharedConstants: which characters chat and text fields accept.
package net.minecraft;

public final class class_155 {
  private class_155() {}

  public static boolean method_643(char c) {
    return c != '\u00a7' && c >= ' ' && c != 127;
  }
}
