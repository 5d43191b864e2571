/*
 * Holds a protocol number and a request id that the server answers with. encode writes the two
 * values in that order and decode reads them back in the same order, so the field order is the
 * wire format.
 */
package com.eltarex.network;

import net.minecraft.class_2540;

/** Client→server request for the nearest player. */
public final class NearestRequestMessage {

  private final int protocol;
  private final int requestId;

  public NearestRequestMessage(int protocol, int requestId) {
    this.protocol = protocol;
    this.requestId = requestId;
  }

  public int protocol() {
    return protocol;
  }

  public int requestId() {
    return requestId;
  }

  void encode(class_2540 buf) {
    buf.method_10804(protocol);
    buf.method_10804(requestId);
  }

  static NearestRequestMessage decode(class_2540 buf) {
    int protocol = buf.method_10816();
    int requestId = buf.method_10816();
    return new NearestRequestMessage(protocol, requestId);
  }
}
