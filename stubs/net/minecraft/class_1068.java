// Stand-in for Minecraft's DefaultSkinHelper: the default skin chosen from a player's id.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
  private class_1068() {}

  public static class_2960 method_4648(UUID uuid) {
    return new class_2960("minecraft", (uuid.hashCode() & 1) == 0 ? "textures/entity/player/wide/steve.png"
        : "textures/entity/player/slim/alex.png");
  }
}
