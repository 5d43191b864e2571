// Stand-in for Minecraft's Identifier: "namespace:path".
package net.minecraft;

public final class class_2960 {
  private final String namespace;
  private final String path;

  /**
   * Accepts any characters, where Minecraft's Identifier throws on an invalid namespace or path.
   */
  public class_2960(String namespace, String path) {
    this.namespace = namespace;
    this.path = path;
  }

  public class_2960(String id) {
    int colon = id.indexOf(':');
    this.namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
    this.path = colon < 0 ? id : id.substring(colon + 1);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof class_2960 other && other.namespace.equals(namespace) && other.path.equals(path);
  }

  @Override
  public int hashCode() { return namespace.hashCode() * 31 + path.hashCode(); }

  @Override
  public String toString() { return namespace + ":" + path; }
}
