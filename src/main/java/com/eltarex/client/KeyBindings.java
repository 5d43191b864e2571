/*
 * Defines the menu, main-teleport and wheel key bindings plus ROUTE_SLOTS route bindings, all in
 * one category. It registers them with Fabric and exposes them by slot or as a single array. The
 * route bindings are created in a static block with GLFW_KEY_UNKNOWN, so they start unbound.
 */
package com.eltarex.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

import org.lwjgl.glfw.GLFW;

/** Key bindings of the panel. */
public final class KeyBindings {
  public static final String CATEGORY = "key.categories.eltarex";

  /** Number of route slots (Extra 1-2, then Route 3+). */
  public static final int ROUTE_SLOTS = 9;

  public static final class_304 OPEN_MENU =
      new class_304("key.eltarex.open_menu", GLFW.GLFW_KEY_RIGHT_SHIFT, CATEGORY);
  public static final class_304 TELEPORT_MAIN =
      new class_304("key.eltarex.main", GLFW.GLFW_KEY_UNKNOWN, CATEGORY);
  public static final class_304 WHEEL =
      new class_304("key.eltarex.wheel", GLFW.GLFW_KEY_R, CATEGORY);

  /**
   * Index is slot minus one, so route(slot) accepts 1 to ROUTE_SLOTS; 0 or 10 throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final class_304[] ROUTES = new class_304[ROUTE_SLOTS];

  static {
    for (int slot = 1; slot <= ROUTE_SLOTS; slot++) {
      ROUTES[slot - 1] =
          new class_304(routeKeyId(slot), GLFW.GLFW_KEY_UNKNOWN, CATEGORY);
    }
  }

  private KeyBindings() {}

  public static String routeKeyId(int slot) {
    // Slots 1 and 2 get the extra ids, so slot 3 is the first route id, e.g.
    // "key.eltarex.route3".
    return slot <= 2 ? "key.eltarex.extra" + slot : "key.eltarex.route" + slot;
  }

  public static class_304 route(int slot) {
    return ROUTES[slot - 1];
  }

  public static void register() {
    KeyBindingHelper.registerKeyBinding(OPEN_MENU);
    KeyBindingHelper.registerKeyBinding(TELEPORT_MAIN);
    KeyBindingHelper.registerKeyBinding(WHEEL);
    for (class_304 mapping : ROUTES) {
      KeyBindingHelper.registerKeyBinding(mapping);
    }
  }

  /**
   * Returns the three fixed bindings followed by the nine routes, twelve entries in all. The array
   * is new on each call, so writing to it leaves ROUTES unchanged.
   */
  public static class_304[] all() {
    class_304[] all = new class_304[3 + ROUTE_SLOTS];
    all[0] = OPEN_MENU;
    all[1] = TELEPORT_MAIN;
    all[2] = WHEEL;
    System.arraycopy(ROUTES, 0, all, 3, ROUTE_SLOTS);
    return all;
  }
}
