// Stand-in for Minecraft's EntityModelLayers.
package net.minecraft;

/**
 * Only the piglin layer exists here.
 */
public final class class_5602 {
  public static final class_5601 field_27622 = new class_5601(new class_2960("minecraft", "piglin"), "main");

  private class_5602() {}
}
