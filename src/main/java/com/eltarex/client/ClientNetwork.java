package com.eltarex.client;

import com.eltarex.EltaRexMod;
import com.eltarex.network.NearestResponseMessage;
import com.eltarex.network.EltaRexNetwork;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Client side of the nearest-player protocol. */
public final class ClientNetwork {
  private ClientNetwork() {}

  public static void registerReceiver() {
    ClientPlayNetworking.registerGlobalReceiver(
        EltaRexNetwork.RESPONSE,
        (client, handler, buf, responseSender) -> {
          // Decode on the network thread so an unknown future format is rejected before it
          // can influence anything, then apply state on the main thread.
          NearestResponseMessage message;
          try {
            // Any runtime exception from decoding, including a short or foreign buffer, drops the
            // packet without touching state.
            message = NearestResponseMessage.decode(buf);
          } catch (RuntimeException e) {
            EltaRexMod.LOGGER.debug("Ignoring a malformed nearest-player answer", e);
            return;
          }
          // NearestClient keeps plain static fields with no locking, so all of its state changes
          // must happen on the client thread.
          client.execute(() -> NearestClient.onResponse(message));
        });
  }

  /** True only when the server announced the channel for this connection. */
  public static boolean serverCanReceive() {
    return ClientPlayNetworking.canSend(EltaRexNetwork.REQUEST);
  }

  /**
   * Request ids come from NearestClient and are never 0, since 0 there means nothing is pending.
   */
  public static void sendRequest(int requestId) {
    ClientPlayNetworking.send(
        EltaRexNetwork.REQUEST, EltaRexNetwork.encodeRequest(requestId));
  }
}
