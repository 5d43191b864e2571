// Stand-in for Minecraft's DiffuseLighting: lighting state, which here does nothing.
package net.minecraft;

public final class class_308 {
  private class_308() {}

  public static void method_34742() {}

  public static void method_24211() {}
}
