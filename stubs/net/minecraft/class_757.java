// Stand-in for Minecraft's GameRenderer: the GUI shaders, which here are empty.
package net.minecraft;

public final class class_757 {
  private static final class_5944 SHADER = new class_5944();

  private class_757() {}

  public static class_5944 method_34540() { return SHADER; }

  public static class_5944 method_34541() { return SHADER; }

  public static class_5944 method_34542() { return SHADER; }
}
