// Stand-in for Minecraft's ClientPlayNetworkHandler: the client's connection to the integrated
// server, with its tab list.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_634 {
  public final MinecraftServer server;
  public final List<class_640> tabList = new ArrayList<>();
  /** Each command sent, in order, as the server received it. */
  public final List<String> sentCommands = new ArrayList<>();

  public class_634(MinecraftServer server) { this.server = server; }

  public Collection<class_640> method_2880() { return tabList; }

  /**
   * The command is recorded and handed straight to the server, with no packet as in Minecraft.
   */
  public void method_45730(String command) {
    sentCommands.add(command);
    server.receiveCommand(class_310.method_1551().field_1724.method_5667(), command);
  }
}
