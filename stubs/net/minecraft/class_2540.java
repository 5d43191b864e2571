// Stand-in for Minecraft's PacketByteBuf: varints, UUIDs and strings over a netty ByteBuf. The
// few ByteBuf methods the mod calls hand on to the wrapped buffer.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 {
  /**
   * Wraps a ByteBuf rather than extending it as PacketByteBuf does, so only the ByteBuf methods
   * written out at the end of this class reach it.
   */
  private final ByteBuf parent;

  public class_2540(ByteBuf parent) { this.parent = parent; }

  public class_2540 method_10804(int value) {
    while ((value & ~0x7F) != 0) {
      parent.writeByte(value & 0x7F | 0x80);
      value >>>= 7;
    }
    parent.writeByte(value);
    return this;
  }

  public int method_10816() {
    int value = 0;
    for (int i = 0; ; i++) {
      if (i == 5) {
        throw new IllegalStateException("VarInt too big");
      }
      byte b = parent.readByte();
      value |= (b & 0x7F) << (7 * i);
      if ((b & 0x80) == 0) {
        return value;
      }
    }
  }

  public class_2540 method_10797(UUID uuid) {
    parent.writeLong(uuid.getMostSignificantBits());
    parent.writeLong(uuid.getLeastSignificantBits());
    return this;
  }

  public UUID method_10790() { return new UUID(parent.readLong(), parent.readLong()); }

  public class_2540 method_10788(String text, int maxLength) {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    if (text.length() > maxLength || bytes.length > maxLength * 3) {
      // Too long a string throws IllegalArgumentException here, where Minecraft throws netty's
      // EncoderException.
      throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
    }
    method_10804(bytes.length);
    parent.writeBytes(bytes);
    return this;
  }

  public String method_10800(int maxLength) {
    int length = method_10816();
    if (length > maxLength * 3 || length < 0) {
      throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed");
    }
    if (length > parent.readableBytes()) {
      throw new IndexOutOfBoundsException("Not enough bytes for the string");
    }
    String text = parent.toString(parent.readerIndex(), length, StandardCharsets.UTF_8);
    parent.readerIndex(parent.readerIndex() + length);
    if (text.length() > maxLength) {
      throw new IllegalStateException("The received string length is longer than maximum allowed");
    }
    return text;
  }

  /** The bytes written and not yet read, as a connection carries them. */
  public byte[] writtenBytes() {
    byte[] bytes = new byte[parent.readableBytes()];
    parent.getBytes(parent.readerIndex(), bytes);
    return bytes;
  }

  public ByteBuf writeByte(int value) { return parent.writeByte(value); }

  public byte readByte() { return parent.readByte(); }

  public ByteBuf writeFloat(float value) { return parent.writeFloat(value); }

  public float readFloat() { return parent.readFloat(); }
}
