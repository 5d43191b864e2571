// Stand-in for Minecraft's RenderSystem: draw state, which here does nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5944;

public final class RenderSystem {
  private static final class_4587 MODEL_VIEW = new class_4587();

  private RenderSystem() {}

  public static void setShader(Supplier<class_5944> shader) {}

  public static void setShaderTexture(int unit, class_2960 texture) {}

  public static void setShaderColor(float r, float g, float b, float a) {}

  public static void enableBlend() {}

  public static void disableBlend() {}

  public static void defaultBlendFunc() {}

  public static void enableCull() {}

  public static void disableCull() {}

  public static void enableDepthTest() {}

  public static class_4587 getModelViewStack() { return MODEL_VIEW; }

  /**
   * Matrices on the stack never reach drawing here; in Minecraft this uploads the model-view
   * matrix.
   */
  public static void applyModelViewMatrix() {}
}
