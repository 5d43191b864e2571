// Stand-in for Minecraft's integrated server: its worlds and players (not only those the client
// sees), tasks run on its next tick, and the one command the mod sends, tp <who> <to>, answered
// with the game's own message keys.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_4844;
import net.minecraft.class_5321;

public class MinecraftServer implements Executor {
  /** False plays a server without the mod: its channels are not announced. */
  public boolean modded = true;
  /** The game rule sendCommandFeedback: false keeps a command's success to itself. */
  public boolean sendCommandFeedback = true;
  private final class_3324 playerManager = new class_3324();
  private final Map<class_5321<class_1937>, class_1937> worlds = new HashMap<>();
  private final Queue<Runnable> tasks = new ArrayDeque<>();

  public class_3324 method_3760() { return playerManager; }

  public class_1937 world(class_5321<class_1937> key) { return worlds.computeIfAbsent(key, class_1937::new); }

  public class_3222 addPlayer(String name, class_5321<class_1937> dimension, double x, double y, double z) {
    class_3222 player = new class_3222(this, new GameProfile(class_4844.method_43344(name), name), world(dimension));
    player.setPos(x, y, z);
    playerManager.method_14571().add(player);
    return player;
  }

  public void removePlayer(class_3222 player) {
    class_3244 handler = player.field_13987;
    playerManager.method_14571().remove(player);
    player.setRemoved(true);
    player.field_13987 = null;
    ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
  }

  public class_3222 player(UUID id) {
    return playerManager.method_14571().stream().filter(p -> p.method_5667().equals(id)).findFirst().orElse(null);
  }

  public class_3222 player(String name) {
    return playerManager.method_14571().stream()
        .filter(p -> p.method_7334().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  @Override
  public void execute(Runnable task) { tasks.add(task); }

  public void tick() {
    for (int n = tasks.size(); n > 0; n--) {
      tasks.poll().run();
    }
  }

  public void receiveCommand(UUID sender, String command) {
    execute(() -> runCommand(player(sender), command));
  }

  /**
   * Only tp with two player names is understood here; Minecraft has many commands, and entity
   * selectors too.
   */
  private void runCommand(class_3222 sender, String command) {
    String[] args = command.split(" ");
    if (!sender.mayTeleport || args.length != 3 || !args[0].equals("tp")) {
      tell(sender, class_2561.method_43469("command.unknown.command"));
      return;
    }
    class_3222 who = player(args[1]);
    class_3222 to = player(args[2]);
    if (who == null || to == null) {
      tell(sender, class_2561.method_43469("argument.entity.notfound.player"));
      return;
    }
    who.setWorld(to.method_37908());
    who.setPos(to.x, to.y, to.z);
    if (!sendCommandFeedback) {
      return;
    }
    tell(sender, class_2561.method_43469("commands.teleport.success.entity.single",
        class_2561.method_43470(who.method_7334().getName()), class_2561.method_43470(to.method_7334().getName())));
  }

  /** A system message to a player; only the local player has a client to show it. */
  public void tell(class_3222 player, class_2561 message) {
    class_310 client = class_310.method_1551();
    if (client.field_1724 != null && client.field_1724.method_5667().equals(player.method_5667())) {
      client.execute(() -> ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false));
    }
  }
}
