// Stand-in for Minecraft's MinecraftClient: the client singleton the mod hangs off. Screens open
// as in the game (the old one is removed, the new one initialised at the scaled size), and tasks
// handed to execute run on the next tick.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
  private static class_310 instance;

  public class_746 field_1724;
  public class_638 field_1687;
  public class_437 field_1755;
  public class_315 field_1690;
  public final class_327 field_1772 = new class_327();
  public final class_312 field_1729 = new class_312();
  public final class_309 field_1774 = new class_309();
  public class_1041 window;
  public class_634 networkHandler;
  private final class_1144 soundManager = new class_1144();
  private final class_4599 bufferBuilders = new class_4599();
  private final class_5599 modelLoader = new class_5599();
  private final Queue<Runnable> tasks = new ArrayDeque<>();

  public class_310() { instance = this; }

  public static class_310 method_1551() { return instance; }

  public void method_1507(class_437 screen) {
    if (field_1755 != null && screen != field_1755) {
      field_1755.method_25432();
    }
    field_1755 = screen;
    if (screen != null) {
      screen.method_25423(this, window.method_4486(), window.method_4502());
    }
  }

  public class_634 method_1562() { return networkHandler; }

  public class_1041 method_22683() { return window; }

  public class_1144 method_1483() { return soundManager; }

  public class_4599 method_22940() { return bufferBuilders; }

  public class_5599 method_31974() { return modelLoader; }

  @Override
  public void execute(Runnable task) { tasks.add(task); }

  /** Runs the tasks queued before this call, as the game does at the start of a tick. */
  public void runTasks() {
    for (int n = tasks.size(); n > 0; n--) {
      tasks.poll().run();
    }
  }
}
