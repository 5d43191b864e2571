/*
 * Forwards client ticks, HUD rendering, game messages and connection events to the teleport,
 * nearest-player, history, notice and player-list systems. Each tick first advances the timed
 * systems, then handles queued key presses. Join and disconnect both run the same reset, so
 * nothing from one connection carries into the next.
 */
package com.eltarex.client;

import com.eltarex.command.TeleportCommandManager;
import com.eltarex.gui.Gfx;
import com.eltarex.gui.EltaRexScreen;
import com.eltarex.gui.WheelScreen;
import com.eltarex.history.HistoryStore;
import com.eltarex.player.PlayerListManager;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Forwards client lifecycle and input events to the systems that own them. */
public final class ClientEvents {
  private ClientEvents() {}

  public static void onClientTick(class_310 mc) {
    if (mc.field_1724 == null) {
      // Nothing to do without a player.
      return;
    }
    // These ticks run on every tick that has a player, even while a screen is open, because they
    // come before the screen check.
    TeleportCommandManager.tick();
    NearestClient.tick();
    HistoryStore.get().tick();

    if (mc.field_1755 != null) {
      // Keybindings must not react while a screen is open — drain their clicks so they
      // do not fire later.
      while (KeyBindings.OPEN_MENU.method_1436()) {}
      while (KeyBindings.TELEPORT_MAIN.method_1436()) {}
      while (KeyBindings.WHEEL.method_1436()) {}
      for (int slot = 1; slot <= KeyBindings.ROUTE_SLOTS; slot++) {
        while (KeyBindings.route(slot).method_1436()) {}
      }
      return;
    }

    // Each loop handles one queued press per pass, so two presses in one tick trigger the action
    // twice.
    while (KeyBindings.OPEN_MENU.method_1436()) {
      mc.method_1507(new EltaRexScreen());
    }
    while (KeyBindings.TELEPORT_MAIN.method_1436()) {
      TeleportCommandManager.triggerNearest(true);
    }
    while (KeyBindings.WHEEL.method_1436()) {
      // Checked on each press: once field_1755 is non-null, the remaining queued wheel presses are
      // used up without effect.
      if (mc.field_1755 == null) {
        mc.method_1507(new WheelScreen());
      }
    }
    // Slots run from 1 to ROUTE_SLOTS, which matches the 1-based index that KeyBindings.route
    // expects.
    for (int slot = 1; slot <= KeyBindings.ROUTE_SLOTS; slot++) {
      while (KeyBindings.route(slot).method_1436()) {
        TeleportCommandManager.triggerSlot(slot, true);
      }
    }
  }

  public static void onHudRender(class_332 graphics, float tickDelta) {
    class_310 mc = class_310.method_1551();
    // Nothing is drawn without a player, while field_1842 is set, or while a screen is open.
    if (mc.field_1724 == null || mc.field_1690.field_1842 || mc.field_1755 != null) {
      return;
    }
    Gfx.begin(graphics);
    NoticeOverlay.render(
        graphics.method_51448(),
        mc.field_1772,
        mc.method_22683().method_4486(),
        mc.method_22683().method_4502());
  }

  public static void onGameMessage(class_2561 message, boolean overlay) {
    // Only real system messages confirm teleports; actionbar overlays are ignored.
    if (!overlay) {
      TeleportCommandManager.onSystemMessage(message);
    }
  }

  public static void onJoin() {
    resetSessionState();
  }

  public static void onDisconnect() {
    resetSessionState();
  }

  private static void resetSessionState() {
    TeleportCommandManager.reset();
    NearestClient.reset();
    PlayerListManager.clear();
  }
}
