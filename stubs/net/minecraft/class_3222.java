// Stand-in for Minecraft's ServerPlayerEntity: a player on the integrated server.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
  public final MinecraftServer field_13995;
  /** Null once the player has left. */
  public class_3244 field_13987;
  /** Whether the player may run /tp (operator). */
  public boolean mayTeleport = true;

  public class_3222(MinecraftServer server, GameProfile profile, class_1937 world) {
    super(profile, world);
    this.field_13995 = server;
    this.field_13987 = new class_3244(this);
  }
}
