// Stand-in for Minecraft's ModelPart: a posable part with named children; rendering does nothing.
package net.minecraft;

import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The part holds four pose fields and no cuboids; method_17138 copies just those four.
 */
public class class_630 {
  public float field_3675;
  public float field_3654;
  public float field_3674;
  public float field_3656;
  private final Map<String, class_630> children;

  public class_630(Map<String, class_630> children) { this.children = children; }

  public class_630 method_32086(String name) {
    class_630 child = children.get(name);
    if (child == null) {
      throw new NoSuchElementException("Can't find part " + name);
    }
    return child;
  }

  public void method_17138(class_630 part) {
    field_3675 = part.field_3675;
    field_3654 = part.field_3654;
    field_3674 = part.field_3674;
    field_3656 = part.field_3656;
  }

  public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay,
      float red, float green, float blue, float alpha) {}
}
