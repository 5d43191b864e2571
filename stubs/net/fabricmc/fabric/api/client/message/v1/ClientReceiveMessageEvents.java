// Stand-in for Fabric API's ClientReceiveMessageEvents: system (game) messages.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

/**
 * Listeners always get the message; in Fabric API, ALLOW_GAME listeners can block it first.
 */
public final class ClientReceiveMessageEvents {
  public static final Event<Game> GAME =
      new Event<>(listeners -> (message, overlay) -> listeners.forEach(l -> l.onReceiveGameMessage(message, overlay)));

  private ClientReceiveMessageEvents() {}

  @FunctionalInterface
  public interface Game {
    void onReceiveGameMessage(class_2561 message, boolean overlay);
  }
}
