// Stand-in for Minecraft's World: a dimension, known by its registry key.
package net.minecraft;

public class class_1937 {
  public static final class_5321<class_1937> field_25179 = class_5321.of("minecraft", "overworld");
  public static final class_5321<class_1937> field_25180 = class_5321.of("minecraft", "the_nether");
  public static final class_5321<class_1937> field_25181 = class_5321.of("minecraft", "the_end");

  private final class_5321<class_1937> key;

  public class_1937(class_5321<class_1937> key) { this.key = key; }

  public class_5321<class_1937> method_27983() { return key; }
}
