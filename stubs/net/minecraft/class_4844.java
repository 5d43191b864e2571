// Stand-in for Minecraft's Uuids: the id an offline-mode server gives a name.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class class_4844 {
  private class_4844() {}

  public static UUID method_43344(String name) {
    return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
  }
}
