// Stand-in for Minecraft's PiglinEntityModel: the biped and player parts taken from a model root.
package net.minecraft;

/**
 * The model only holds its parts, with no posing; method_23500 ignores the texture the game builds
 * its render layer from.
 */
public class class_4840<T> {
  public final class_630 field_3398;
  public final class_630 field_3394;
  public final class_630 field_3391;
  public final class_630 field_3401;
  public final class_630 field_27433;
  public final class_630 field_3392;
  public final class_630 field_3397;
  public final class_630 field_3483;
  public final class_630 field_3484;
  public final class_630 field_3486;
  public final class_630 field_3482;
  public final class_630 field_3479;

  public class_4840(class_630 root) {
    field_3398 = root.method_32086("head");
    field_3394 = root.method_32086("hat");
    field_3391 = root.method_32086("body");
    field_3401 = root.method_32086("right_arm");
    field_27433 = root.method_32086("left_arm");
    field_3392 = root.method_32086("right_leg");
    field_3397 = root.method_32086("left_leg");
    field_3483 = root.method_32086("jacket");
    field_3484 = root.method_32086("left_sleeve");
    field_3486 = root.method_32086("right_sleeve");
    field_3482 = root.method_32086("left_pants");
    field_3479 = root.method_32086("right_pants");
  }

  public class_1921 method_23500(class_2960 texture) { return new class_1921(); }
}
