// Stand-in for Minecraft's ServerPlayNetworkHandler: the server end of one player's connection,
// which keeps the packets sent through it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3244 {
  public final class_3222 field_14140;
  /** The mod-channel packets sent to this player, as bytes. */
  public final List<byte[]> sent = new ArrayList<>();

  public class_3244(class_3222 player) { this.field_14140 = player; }
}
