package com.eltarex;

import com.eltarex.gui.UiButton;
import com.eltarex.gui.UiWidget;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/**
 * Test side of the launcher: starts the game in a test folder and finds a screen's widgets. A test
 * class that extends it shares one game, started before its tests.
 */
public abstract class Game {
  /**
   * Key codes handed to tap, press and release.
   */
  public static final int RIGHT_SHIFT = 344;
  public static final int ESC = 256;
  public static final int ENTER = 257;
  public static final int TAB = 258;
  public static final int DOWN = 264;
  public static final int R = 82;

  /**
   * Static, so JUnit gives each test class one folder, shared by its one game.
   */
  @TempDir protected static Path gameDir;
  protected static Launcher game;

  @BeforeAll
  static void startGame() {
    game = start(gameDir);
  }

  public static Launcher start(Path gameDir) {
    // Set ahead of Launcher.start so that the game started next uses this folder.
    System.setProperty("standin.gameDir", gameDir.toString());
    Launcher game = Launcher.start();
    // One tick so the client is running before a test acts.
    game.ticks(1);
    return game;
  }

  /** Opens the panel with its key and waits for its entrance. */
  public static void openPanel(Launcher game) {
    game.tap(RIGHT_SHIFT);
    // 10 ticks outlast the panel's entrance animation.
    game.ticks(10);
  }

  public static class_437 screen(Launcher game) {
    return game.client.field_1755;
  }

  /** Every widget reachable from the open screen's own fields, its cards included. */
  public static List<UiWidget> widgets(Launcher game) {
    List<UiWidget> found = new ArrayList<>();
    collect(screen(game), found, new IdentityHashMap<>(), true);
    return found;
  }

  private static void collect(Object value, List<UiWidget> found, Map<Object, Boolean> seen, boolean root) {
    // Enums are shared constants and hold no widgets. The identity map stops cycles and repeats.
    // Screens other than the root are skipped so a sub-screen does not pull in its parent panel's
    // widgets.
    if (value == null || value instanceof Enum || seen.put(value, true) != null || (!root && value instanceof class_437)) {
      return;
    }
    if (value instanceof UiWidget widget) {
      found.add(widget);
    } else if (value instanceof Collection<?> items) {
      items.forEach(item -> collect(item, found, seen, false));
    } else if (value instanceof Object[] items) {
      for (Object item : items) collect(item, found, seen, false);
    } else if (value.getClass().getName().startsWith("com.eltarex.gui")) {
      for (Class<?> type = value.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
        for (Field f : type.getDeclaredFields()) {
          // Primitive fields cannot hold a widget, and static fields are not part of this screen.
          if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
            try {
              f.setAccessible(true);
              collect(f.get(value), found, seen, false);
            } catch (ReflectiveOperationException e) {
              throw new IllegalStateException(e);
            }
          }
        }
      }
    }
  }

  /** The button of the open screen whose label reads {@code text}. */
  @SuppressWarnings("unchecked")
  public static UiButton button(Launcher game, String text) {
    for (UiWidget widget : widgets(game)) {
      if (widget instanceof UiButton button) {
        // The label is a supplier and is read at call time, so matching uses the current language.
        Supplier<class_2561> label = (Supplier<class_2561>) get(button, "label");
        if (label != null && label.get().getString().equals(text)) {
          return button;
        }
      }
    }
    // The drawn text in the message shows which labels were on screen.
    throw new AssertionError("No button '" + text + "' on " + screen(game) + "; drawn: " + game.client.field_1772.drawn);
  }

  /** Clicks the middle of a widget: its virtual pixels times the screen's scale. */
  public static void click(Launcher game, UiWidget widget) {
    clickAndWatch(game, widget);
  }

  /** Clicks a widget and returns every text drawn in the two ticks after. */
  public static Set<String> clickAndWatch(Launcher game, UiWidget widget) {
    game.clickWidget(widget);
    Set<String> shown = new HashSet<>();
    // Text is gathered over both ticks because a notice may be drawn in only one of them.
    for (int i = 0; i < 2; i++) {
      game.ticks(1);
      shown.addAll(game.client.field_1772.drawn);
    }
    return shown;
  }

  public static void click(Launcher game, String label) {
    click(game, button(game, label));
  }

  public static Object get(Object owner, String field) {
    try {
      return Launcher.field(owner, field);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
