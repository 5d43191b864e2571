// Stand-in for Minecraft's BufferBuilder: accepts a batch and draws nothing.
package net.minecraft;

public class class_287 implements class_4588 {
  public static final class class_7433 {}

  public void method_1328(class_293.class_5596 mode, class_293 format) {}

  public class_7433 method_1326() { return new class_7433(); }
}
