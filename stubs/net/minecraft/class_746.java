// Stand-in for Minecraft's ClientPlayerEntity: the local player, who sends chat commands.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
  public final class_634 field_3944;

  public class_746(GameProfile profile, class_1937 world, class_634 networkHandler) {
    super(profile, world);
    this.field_3944 = networkHandler;
  }
}
