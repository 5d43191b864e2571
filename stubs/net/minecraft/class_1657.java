// Stand-in for Minecraft's PlayerEntity (net.minecraft.entity.player.PlayerEntity): an entity with a profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1297 {
  private final GameProfile profile;

  protected class_1657(GameProfile profile, class_1937 world) {
    super(profile.getId(), world);
    this.profile = profile;
  }

  public GameProfile method_7334() { return profile; }
}
