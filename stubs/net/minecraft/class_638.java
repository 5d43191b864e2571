// Stand-in for Minecraft's ClientWorld: the dimension the client is in and the players it has loaded.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
  private final List<class_742> players = new ArrayList<>();

  public class_638(class_5321<class_1937> key) { super(key); }

  public List<class_742> method_18456() { return players; }
}
