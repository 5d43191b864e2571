// Stand-in for Fabric API's ClientPlayNetworking, in one process: a packet sent reaches the
// receiver that the server side registered, when the server runs the mod.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
  private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();
  private static final PacketSender SENDER = new PacketSender() {};

  private ClientPlayNetworking() {}

  @FunctionalInterface
  public interface PlayChannelHandler {
    void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
  }

  public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
    return RECEIVERS.putIfAbsent(channel, handler) == null;
  }

  public static boolean canSend(class_2960 channel) {
    class_634 handler = class_310.method_1551().method_1562();
    return handler != null && handler.server.modded && ServerPlayNetworking.RECEIVERS.containsKey(channel);
  }

  public static void send(class_2960 channel, class_2540 buf) {
    class_310 client = class_310.method_1551();
    class_634 handler = client.method_1562();
    if (handler == null || client.field_1724 == null) {
      throw new IllegalStateException("Cannot send packets when not in game!");
    }
    if (canSend(channel)) {
      class_3222 player = handler.server.player(client.field_1724.method_5667());
      // The server receiver runs at once on the calling thread, with a copy of the unread bytes,
      // and a channel the server has no receiver for is dropped; in Fabric API the packet goes
      // over the connection and its handler runs later on the network thread.
      ServerPlayNetworking.RECEIVERS.get(channel).receive(handler.server, player, player.field_13987,
          new class_2540(Unpooled.wrappedBuffer(buf.writtenBytes())), SENDER);
    }
  }

  /** The integrated server's packet to the local player arrives. */
  public static void deliver(class_3222 player, class_2960 channel, class_2540 buf) {
    class_310 client = class_310.method_1551();
    PlayChannelHandler receiver = RECEIVERS.get(channel);
    if (receiver != null && client.field_1724 != null && client.field_1724.method_5667().equals(player.method_5667())) {
      receiver.receive(client, client.method_1562(), buf, SENDER);
    }
  }
}
