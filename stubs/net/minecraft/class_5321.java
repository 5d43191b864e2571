// Stand-in for Minecraft's RegistryKey: a value with equality by its identifier.
package net.minecraft;

/**
 * Keys carry no registry; equality compares only the value.
 */
public final class class_5321<T> {
  private final class_2960 value;

  private class_5321(class_2960 value) { this.value = value; }

  public static <T> class_5321<T> of(String namespace, String path) {
    return new class_5321<>(new class_2960(namespace, path));
  }

  public class_2960 method_29177() { return value; }

  @Override
  public boolean equals(Object o) {
    return o instanceof class_5321<?> other && other.value.equals(value);
  }

  @Override
  public int hashCode() { return value.hashCode(); }
}
