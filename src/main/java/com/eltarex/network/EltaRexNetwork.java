/*
 * Wires up the nearest-player exchange. registerServer installs one global receiver on REQUEST
 * that decodes each request and passes its protocol and id to ServerNearest on the server thread.
 * The encode helpers turn request and response messages into fresh buffers for sending, and
 * encodeRequest stamps PROTOCOL on each request it builds.
 */
package com.eltarex.network;

import com.eltarex.EltaRexMod;
import com.eltarex.server.ServerNearest;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Registers the nearest-player request/response channels and builds their packets.
 */
public final class EltaRexNetwork {

  /** Version written into both payloads. */
  public static final int PROTOCOL = 1;

  public static final class_2960 REQUEST = new class_2960("eltarex", "nearest_request");
  public static final class_2960 RESPONSE = new class_2960("eltarex", "nearest_response");

  /**
   * Set under the class lock, so a second call returns early instead of registering the receiver
   * twice.
   */
  private static boolean registered;

  private EltaRexNetwork() {
  }

  /** Server side: answer requests. Idempotent. */
  public static synchronized void registerServer() {
    if (registered) return;
    registered = true;
    ServerPlayNetworking.registerGlobalReceiver(REQUEST, (server, player, handler, buf, responseSender) -> {
      NearestRequestMessage request;
      try {
        // Decoding runs inside the receiver callback; a short or bad buffer throws, and catching
        // it means nothing is scheduled for that packet.
        request = NearestRequestMessage.decode(buf);
      } catch (RuntimeException e) {
        // Malformed packets are dropped.
        EltaRexMod.LOGGER.debug("Ignoring a malformed nearest-player request", e);
        return;
      }
      // Everything past decoding runs on the server thread.
      server.execute(() -> ServerNearest.handle(player, request.protocol(), request.requestId()));
    });
  }

  static class_2540 encode(NearestRequestMessage message) {
    // Each call makes a new buffer, so packets never share one.
    class_2540 buf = new class_2540(Unpooled.buffer());
    message.encode(buf);
    return buf;
  }

  public static class_2540 encodeRequest(int requestId) {
    return encode(new NearestRequestMessage(PROTOCOL, requestId));
  }

  public static class_2540 encodeResponse(NearestResponseMessage message) {
    class_2540 buf = new class_2540(Unpooled.buffer());
    message.encode(buf);
    return buf;
  }
}
