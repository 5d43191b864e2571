// Stand-in for Minecraft's Util: the game clock. It moves only when the launcher advances it, so
// every timeout, cooldown and animation runs the same way in each run.
package net.minecraft;

public final class class_156 {
  private static long now = 1_000_000L;

  private class_156() {}

  public static long method_658() { return now; }

  public static void advance(long ms) { now += ms; }
}
