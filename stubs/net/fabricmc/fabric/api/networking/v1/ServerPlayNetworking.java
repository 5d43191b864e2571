// Stand-in for Fabric API's ServerPlayNetworking, in one process: a packet sent to the local
// player reaches the receiver the client registered.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
  public static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

  private ServerPlayNetworking() {}

  @FunctionalInterface
  public interface PlayChannelHandler {
    void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
  }

  public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
    return RECEIVERS.putIfAbsent(channel, handler) == null;
  }

  public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
    if (player.field_13987 == null) {
      throw new IllegalStateException("Player is not connected");
    }
    byte[] bytes = buf.writtenBytes();
    player.field_13987.sent.add(bytes);
    // The client receiver runs at once on this thread, and only when this player is the one the
    // client controls; in Fabric API the packet travels over the connection instead.
    ClientPlayNetworking.deliver(player, channel, new class_2540(Unpooled.wrappedBuffer(bytes)));
  }
}
