// Stand-in for Minecraft's RegistryEntry and its Reference: a registered value.
package net.minecraft;

public interface class_6880<T> {
  T comp_349();

  record class_6883<T>(T comp_349) implements class_6880<T> {}
}
