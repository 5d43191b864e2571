// Stand-in for Fabric API's ServerPlayConnectionEvents.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
  /**
   * Only DISCONNECT exists here, while Fabric API also has INIT and JOIN.
   */
  public static final Event<Disconnect> DISCONNECT =
      new Event<>(listeners -> (handler, server) -> listeners.forEach(l -> l.onPlayDisconnect(handler, server)));

  private ServerPlayConnectionEvents() {}

  @FunctionalInterface
  public interface Disconnect {
    void onPlayDisconnect(class_3244 handler, MinecraftServer server);
  }
}
