/*
 * Answers a nearest-player request and carries back its requestId. found fills in player id, name
 * and distance, while empty sends the given status with a zero UUID, an empty name and zero
 * distance. encode and decode must handle the six fields in the same order.
 */
package com.eltarex.network;

import java.util.UUID;

import net.minecraft.class_2540;

/** Server→client answer to {@link NearestRequestMessage}. */
public final class NearestResponseMessage {

  /**
   * Only found sets STATUS_FOUND; the other codes are passed to empty.
   */
  public static final int STATUS_FOUND = 0;
  public static final int STATUS_NONE = 1;
  public static final int STATUS_LIMITED = 2;
  public static final int STATUS_UNSUPPORTED = 3;

  /** Minecraft player names are at most 16 characters. */
  public static final int MAX_NAME = 16;

  private final int protocol;
  private final int requestId;
  private final int status;

  private final UUID playerId;
  private final String playerName;
  private final float distance;

  public NearestResponseMessage(int protocol, int requestId, int status,
      UUID playerId, String playerName, float distance) {
    this.protocol = protocol;
    this.requestId = requestId;
    this.status = status;
    this.playerId = playerId;
    this.playerName = playerName;
    this.distance = distance;
  }

  public static NearestResponseMessage found(int requestId, UUID id, String name, float distance) {
    return new NearestResponseMessage(EltaRexNetwork.PROTOCOL, requestId, STATUS_FOUND, id, name, distance);
  }

  public static NearestResponseMessage empty(int requestId, int status) {
    return new NearestResponseMessage(
      EltaRexNetwork.PROTOCOL, requestId, status, new UUID(0, 0), "", 0
    );
  }

  public int protocol() {
    return protocol;
  }

  public int requestId() {
    return requestId;
  }

  public int status() {
    return status;
  }

  public UUID playerId() {
    return playerId;
  }

  public String playerName() {
    return playerName;
  }

  public float distance() {
    return distance;
  }

  void encode(class_2540 buf) {
    buf.method_10804(protocol);
    buf.method_10804(requestId);
    buf.writeByte(status);
    buf.method_10797(playerId);
    // Both sides pass MAX_NAME as the length bound, so the write and read limits match.
    buf.method_10788(playerName, MAX_NAME);
    buf.writeFloat(distance);
  }

  public static NearestResponseMessage decode(class_2540 buf) {
    int protocol = buf.method_10816();
    int requestId = buf.method_10816();
    // readByte is signed, so codes 0 to 3 come back unchanged but anything above 127 would come
    // back negative.
    int status = buf.readByte();
    UUID id = buf.method_10790();
    String name = buf.method_10800(MAX_NAME);
    float distance = buf.readFloat();
    return new NearestResponseMessage(protocol, requestId, status, id, name, distance);
  }
}
