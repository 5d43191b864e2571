// Stand-in for Minecraft's TextContent: what one text component holds.
package net.minecraft;

public interface class_7417 {
  String asString();
}
