/*
 * Drives the quick wheel with the test game's key, mouse and scroll input and checks the tp
 * commands the client sends. Before each test the shared PanelConfig gets two enabled routes, the
 * nearest slot, no sound and hold mode. With the nearest slot on, slot 0 is the nearest player,
 * slot 1 route 1 and slot 2 route 2. Without it, route 1 is slot 0. The helpers aim the mouse from
 * the open wheel screen's private geometry fields, so they need the wheel to be open.
 */
package com.eltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltarex.config.PanelConfig;
import com.eltarex.config.Preset;
import com.eltarex.gui.WheelScreen;
import com.eltarex.wheel.WheelLayout;
import java.util.List;
import net.minecraft.class_1109;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 6: the quick wheel, held or tapped, runs the chosen slot. */
class WheelTest extends Game {

  /** Route 1 Steve to Kai, route 2 Kai to Steve; the wheel in its default settings. */
  @BeforeEach
  void routes() {
    game.client.method_1507(null);
    game.ticks(13);
    // The fields are set directly on the shared instance; tests change some of them, and this
    // resets them before each test.
    PanelConfig cfg = PanelConfig.get();
    set(cfg.presets.get(0), "Steve", "Kai");
    set(cfg.presets.get(1), "Kai", "Steve");
    cfg.wheelNearest = true;
    cfg.wheelSound = false;
    cfg.wheelMode = "HOLD";
  }

  private static void set(Preset route, String first, String second) {
    route.player1 = first;
    route.player2 = second;
    route.enabled = true;
  }

  private static List<String> sent() {
    return game.client.networkHandler.sentCommands;
  }

  /** Points the mouse at slot {@code index} of the open wheel, and draws a frame there. */
  private static void pointAt(int index) {
    Object wheel = Game.screen(game);
    int count = ((List<?>) Game.get(wheel, "slots")).size();
    float scale = (float) Game.get(wheel, "uiScale");
    // Angles are in degrees, measured clockwise from straight up: x adds sin and y subtracts cos
    // because screen y grows downward. At 90° the point is (centerX + distance, centerY).
    double angle = Math.toRadians(WheelLayout.centerAngle(index, count));
    // Halfway between the inner and outer radius, so the point sits inside the slot's ring.
    float distance = ((int) Game.get(wheel, "radius") + (int) Game.get(wheel, "innerRadius")) / 2f;
    // Wheel coordinates times uiScale give the window position the mouse is moved to.
    game.moveMouse(((float) Game.get(wheel, "centerX") + Math.sin(angle) * distance) * scale,
        ((float) Game.get(wheel, "centerY") - Math.cos(angle) * distance) * scale);
    game.frame();
  }

  private static void pointAway() {
    // A corner away from the ring, so nothing is highlighted before the next pointAt.
    game.moveMouse(1, 1);
    game.frame();
  }

  private static void openWheel() {
    game.tap(R);
    game.ticks(2);
    assertInstanceOf(WheelScreen.class, Game.screen(game));
  }

  private static void clickAt(int index) {
    pointAt(index);
    // pointAt left the mouse in window pixels, while click takes GUI coordinates, so both are
    // divided by the window's guiScale.
    double guiScale = game.client.window.method_4495();
    game.click(game.client.field_1729.x / guiScale, game.client.field_1729.y / guiScale);
    game.ticks(2);
  }

  @Test
  void holdPointAndReleaseRunsTheSlot() {
    game.press(R);
    game.ticks(1);
    assertInstanceOf(WheelScreen.class, Game.screen(game));
    // Slot 1 is route 1, because slot 0 holds the nearest player.
    pointAway();
    pointAt(1);
    game.ticks(5);
    game.release(R);
    game.ticks(2);
    assertEquals(List.of("tp Steve Kai"), sent());
    // After the release the wheel stays briefly and is gone within ten ticks.
    game.ticks(10);
    assertNull(Game.screen(game), "the wheel fades and closes");

    game.ticks(13);
    game.press(R);
    game.ticks(1);
    pointAway();
    pointAt(0);
    game.ticks(5);
    game.release(R);
    game.ticks(6);
    // The nearest slot's command pairs Alex with the nearest player and is checked after six ticks
    // rather than two.
    assertEquals("tp Alex Steve", sent().get(sent().size() - 1), "the nearest slot");

    // Held past a tap with nothing highlighted: it closes and runs nothing.
    game.ticks(13);
    // Counting before and after proves that nothing was sent.
    int before = sent().size();
    game.press(R);
    game.ticks(6);
    game.release(R);
    game.ticks(10);
    assertNull(Game.screen(game));
    assertEquals(before, sent().size());
  }

  @Test
  void tapOpensClickModeWithClicksDigitsKeysAndScroll() {
    // Here the key is only tapped; six more ticks later the wheel is still open, whereas holding
    // for six ticks and releasing closed it.
    openWheel();
    game.ticks(6);
    assertInstanceOf(WheelScreen.class, Game.screen(game), "a tap keeps it open");
    assertTrue(game.client.field_1772.drawn.contains("Click a slot · Esc closes"));
    pointAway();
    // Slot 2 is route 2.
    clickAt(2);
    assertEquals("tp Kai Steve", sent().get(sent().size() - 1));

    game.ticks(13);
    openWheel();
    game.tap(49);
    game.ticks(2);
    assertEquals("tp Steve Kai", sent().get(sent().size() - 1), "digit 1 runs route 1");

    game.ticks(13);
    openWheel();
    game.tap(262);
    game.tap(262);
    game.tap(257);
    game.ticks(2);
    assertEquals("tp Steve Kai", sent().get(sent().size() - 1), "two steps right, then Enter");

    game.ticks(13);
    openWheel();
    game.scroll(1, 1, -1);
    game.tap(32);
    game.ticks(4);
    assertEquals("tp Alex Steve", sent().get(sent().size() - 1), "scrolled to the nearest slot, then Space");

    int before = sent().size();
    game.ticks(13);
    // Three ways to close without choosing: a key tap, a click at (1, 1) off the ring, and a
    // second tap of R. Each must close within ten ticks and send nothing.
    for (Runnable dismiss : List.<Runnable>of(() -> game.tap(256), () -> {
      game.mouseDown(1, 1, 1);
      game.mouseUp(1, 1, 1);
    }, () -> game.tap(R))) {
      openWheel();
      dismiss.run();
      game.ticks(10);
      assertNull(Game.screen(game));
    }
    assertEquals(before, sent().size());

    // Held eight ticks and released, yet the wheel stays open: in TOGGLE mode the release does not
    // close it.
    PanelConfig.get().wheelMode = "TOGGLE";
    game.press(R);
    game.ticks(8);
    game.release(R);
    game.ticks(2);
    assertInstanceOf(WheelScreen.class, Game.screen(game), "toggle mode stays open after the key");
    pointAway();
    clickAt(1);
    assertEquals("tp Steve Kai", sent().get(sent().size() - 1));
  }

  @Test
  void slotsThatMustNotRun() {
    PanelConfig cfg = PanelConfig.get();
    // Without the nearest slot, only the two route slots remain: route 1 is disabled and route 2
    // lacks a second player, so neither can run.
    cfg.wheelNearest = false;
    cfg.wheelSound = true;
    cfg.presets.get(0).enabled = false;
    set(cfg.presets.get(1), "Kai", "");
    int before = sent().size();
    openWheel();
    assertEquals(2, ((List<?>) Game.get(Game.screen(game), "slots")).size(), "no nearest slot");
    // Cleared so that any hover sound shows up below.
    game.client.method_1483().played.clear();
    pointAway();
    pointAt(0);
    pointAt(1);
    assertTrue(game.client.method_1483().played.isEmpty(), "no tick over slots that cannot run");
    clickAt(0);
    clickAt(1);
    game.tap(49);
    game.tap(50);
    game.ticks(2);
    assertInstanceOf(WheelScreen.class, Game.screen(game));
    assertEquals(before, sent().size());

    set(cfg.presets.get(1), "Kai", "Steve");
    game.client.method_1507(null);
    openWheel();
    pointAway();
    pointAt(1);
    // Hovering the slot that can now run plays a sound with pitch 1.7f.
    class_1109 tick = (class_1109) game.client.method_1483().played.get(0);
    assertEquals(1.7f, tick.pitch());
  }
}
