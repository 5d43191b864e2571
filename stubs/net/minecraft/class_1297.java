// Stand-in for Minecraft's Entity (net.minecraft.entity.Entity): an id, a world and a position.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
  private final UUID uuid;
  private class_1937 world;
  public double x;
  public double y;
  public double z;
  private boolean removed;

  protected class_1297(UUID uuid, class_1937 world) {
    this.uuid = uuid;
    this.world = world;
  }

  public UUID method_5667() { return uuid; }

  public boolean method_31481() { return removed; }

  public void setRemoved(boolean removed) { this.removed = removed; }

  public class_1937 method_37908() { return world; }

  public void setWorld(class_1937 world) { this.world = world; }

  public void setPos(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public double method_5858(class_1297 other) {
    double dx = x - other.x;
    double dy = y - other.y;
    double dz = z - other.z;
    return dx * dx + dy * dy + dz * dz;
  }
}
