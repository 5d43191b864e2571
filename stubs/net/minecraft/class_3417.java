// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft;

/**
 * Sounds are built from their ids alone here; the game registers each one.
 */
public final class class_3417 {
  public static final class_6880.class_6883<class_3414> field_15015 = new class_6880.class_6883<>(sound("ui.button.click"));
  public static final class_3414 field_14749 = sound("entity.magma_cube.squish_small");
  public static final class_3414 field_14761 = sound("item.armor.equip_gold");
  public static final class_3414 field_15197 = sound("entity.item.pickup");
  public static final class_3414 field_22263 = sound("entity.piglin.admiring_item");
  public static final class_3414 field_22264 = sound("entity.piglin.ambient");

  private class_3417() {}

  private static class_3414 sound(String path) { return new class_3414(new class_2960("minecraft", path)); }
}
