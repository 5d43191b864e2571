// Stand-in for Minecraft's EntityModelLoader: builds a biped root whose head holds two ears.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Ignores the layer; each call builds the same parts afresh, ears tilted.
 */
public class class_5599 {
  public class_630 method_32072(class_5601 layer) {
    Map<String, class_630> parts = new HashMap<>();
    for (String name : new String[] {"hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
        "jacket", "left_sleeve", "right_sleeve", "left_pants", "right_pants"}) {
      parts.put(name, new class_630(Map.of()));
    }
    class_630 leftEar = new class_630(Map.of());
    class_630 rightEar = new class_630(Map.of());
    leftEar.field_3674 = -0.5235988F;
    rightEar.field_3674 = 0.5235988F;
    parts.put("head", new class_630(Map.of("left_ear", leftEar, "right_ear", rightEar)));
    return new class_630(parts);
  }
}
