// Stand-in for Minecraft's Items: the items the panel draws as icons.
package net.minecraft;

public final class class_1802 {
  public static final class_1792 field_8634 = new class_1792();
  public static final class_1792 field_8251 = new class_1792();
  public static final class_1792 field_8529 = new class_1792();
  public static final class_1792 field_8449 = new class_1792();
  public static final class_1792 field_8466 = new class_1792();
  public static final class_1792 field_8135 = new class_1792();
  public static final class_1792 field_8695 = new class_1792();
  public static final class_1792 field_38747 = new class_1792();
  public static final class_1792 field_8557 = new class_1792();
  public static final class_1792 field_8106 = new class_1792();

  private class_1802() {}
}
