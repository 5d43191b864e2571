// Stand-in for Minecraft's VertexConsumer: takes vertices and draws nothing.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
  default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) { return this; }

  default class_4588 method_1336(int r, int g, int b, int a) { return this; }

  default class_4588 method_22913(float u, float v) { return this; }

  default void method_1344() {}
}
