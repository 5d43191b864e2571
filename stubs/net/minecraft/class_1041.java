// Stand-in for Minecraft's Window: a real, invisible GLFW window on GLFW's null platform with a
// software GL context (libOSMesa), so the GL and GLFW calls of the mod have a context to run in.
// Sizes and the GUI scale follow the game's rules.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.Configuration;

public class class_1041 {
  private final long handle;
  private int width;
  private int height;
  private int scale;

  public class_1041(int width, int height) {
    GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
    if (!GLFW.glfwInit()) {
      throw new IllegalStateException("GLFW could not start on its null platform");
    }
    GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_CREATION_API, GLFW.GLFW_OSMESA_CONTEXT_API);
    GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
    handle = GLFW.glfwCreateWindow(width, height, "stand-in", 0, 0);
    if (handle == 0) {
      throw new IllegalStateException("No window: is libosmesa6 installed?");
    }
    GLFW.glfwMakeContextCurrent(handle);
    Configuration.OPENGL_LIBRARY_NAME.set("libOSMesa.so.8");
    GL.createCapabilities();
    // The GUI scale is the largest that keeps 320 x 240 scaled pixels.
    this.width = width;
    this.height = height;
    // The scale is always the automatic one here, while the game honours a set GUI Scale option.
    scale = 1;
    while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
      scale++;
    }
  }

  public int method_4486() { return (int) Math.ceil(width / (double) scale); }

  public int method_4502() { return (int) Math.ceil(height / (double) scale); }

  public double method_4495() { return scale; }

  public int method_4506() { return height; }

  public int method_4480() { return width; }

  public int method_4507() { return height; }

  public long method_4490() { return handle; }
}
