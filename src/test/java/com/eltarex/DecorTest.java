/*
 * Exercises the decorations on the Cinderforge panel: the core's tooltip, the piglin's click and
 * speech bubble, the piglin's absence when disabled or under another theme, and the barter that
 * carries gold from the core to the piglin and magma cream back. Each test starts from a panel
 * opened with the piglin setting on and automatic themes off. The tests read private screen fields
 * by name through Game.get. Positions are kept in the panel's virtual pixels and multiplied by the
 * screen's uiScale before any mouse event.
 */
package com.eltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltarex.config.PanelConfig;
import com.eltarex.gui.EltaRexScreen;
import com.eltarex.gui.HistoryScreen;
import com.eltarex.gui.NexusCore;
import com.eltarex.gui.SettingsScreen;
import com.eltarex.theme.Theme;
import com.eltarex.util.Lang;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.class_1113;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 13: the core, the piglin and the gold barter on the panel. */
class DecorTest extends Game {
  /**
   * The open panel's uiScale, read again before each test and shared by the helpers that turn
   * virtual coordinates into mouse coordinates.
   */
  static float scale;

  @BeforeEach
  void cinderforgePanel() {
    game.client.method_1507(null);
    PanelConfig cfg = PanelConfig.get();
    // With automatic dimension themes off, the manual Cinderforge theme holds whatever dimension
    // the client is in, and only Cinderforge shows the piglin.
    cfg.setAutoDimensionThemes(false);
    cfg.setManualTheme(Theme.CINDERFORGE);
    cfg.decorativePiglin = true;
    Game.openPanel(game);
    // Read after the panel opens, so it matches the screen that the later clicks hit.
    scale = (float) Game.get(Game.screen(game), "uiScale");
  }

  private static Object piglin() {
    return Game.get(Game.screen(game), "piglin");
  }

  private static NexusCore core() {
    return (NexusCore) Game.get(Game.screen(game), "core");
  }

  private static float socketX() {
    // Centre of the core's item square is itemX plus half of itemSize, then scaled; for example
    // itemX 100, itemSize 16 and scale 2 give (100 + 8) * 2 = 216.
    return (core().itemX() + core().itemSize() / 2) * scale;
  }

  private static float socketY() {
    return (core().itemY() + core().itemSize() / 2) * scale;
  }

  private static List<String> sounds() {
    // Maps each played sound instance to its id string in play order, so a test can compare the
    // whole sequence at once.
    return game.client.method_1483().played.stream().map(class_1113::sound)
        .map(sound -> sound.id().toString()).toList();
  }

  private static String barter() {
    // The barter's state is compared through its string form against names such as GOLD_CREATED.
    return Game.get(Game.get(Game.screen(game), "barter"), "state").toString();
  }

  @Test
  void coreTooltipPiglinClickAndScenes() {
    game.moveMouse(socketX(), socketY());
    // Twelve ticks of hovering give the tooltip time to appear before its two lines are looked
    // for.
    game.ticks(12);
    assertTrue(game.client.field_1772.drawn.containsAll(List.of("Nexus Core", "It hums softly.")),
        game.client.field_1772.drawn::toString);

    assertNotNull(piglin(), "the piglin sits left of the Cinderforge panel");
    game.client.method_1483().played.clear();
    // The click lands on the piglin's origin point, scaled like every other position.
    game.click((float) Game.get(piglin(), "originX") * scale, (float) Game.get(piglin(), "originY") * scale);
    game.ticks(2);
    assertEquals(List.of("minecraft:entity.piglin.ambient"), sounds());
    // The ten localized phrases are joined into one string, so any drawn line found inside it
    // counts as part of the bubble.
    String phrases = String.join(" ", IntStream.range(0, 10).mapToObj(i -> Lang.str("eltarex.piglin.phrase." + i)).toList());
    List<String> bubble = new ArrayList<>(game.client.field_1772.drawn);
    // Lines shorter than four characters are dropped as well, so short labels that happen to occur
    // inside a phrase do not pass for the bubble.
    bubble.removeIf(line -> !phrases.contains(line) || line.length() < 4);
    assertTrue(!bubble.isEmpty(), game.client.field_1772.drawn::toString);

    PanelConfig.get().decorativePiglin = false;
    // One tick lets the screen notice the changed setting and remove the piglin.
    game.ticks(1);
    assertNull(piglin(), "no piglin with the setting off");
    PanelConfig.get().decorativePiglin = true;
    PanelConfig.get().setManualTheme(Theme.VOID_CITADEL);
    game.ticks(2);
    assertNull(piglin(), "no piglin with another theme");

    // The dimension scene draws over every frame of the mod without failing.
    for (Theme theme : List.of(Theme.CINDERFORGE, Theme.VOID_CITADEL)) {
      // Each theme is drawn on the settings screen, the history screen and the panel in turn, four
      // ticks apiece.
      PanelConfig.get().setManualTheme(theme);
      EltaRexScreen panel = (EltaRexScreen) Game.screen(game);
      game.client.method_1507(new SettingsScreen(panel));
      game.ticks(4);
      game.client.method_1507(new HistoryScreen(panel));
      game.ticks(4);
      game.client.method_1507(panel);
      game.ticks(4);
    }
  }

  @Test
  void goldBarterFromCoreToPiglinAndBack() {
    game.client.method_1483().played.clear();
    // Two full clicks on the socket are expected to turn the core's item into gold.
    game.mouseDown(socketX(), socketY(), 0);
    game.mouseUp(socketX(), socketY(), 0);
    game.mouseDown(socketX(), socketY(), 0);
    game.mouseUp(socketX(), socketY(), 0);
    game.ticks(1);
    assertEquals("GOLD_CREATED", barter());

    // Dropped off the piglin, the gold glides back to the socket.
    game.mouseDown(socketX(), socketY(), 0);
    // The drop point lies 60 mouse pixels right of and below the socket, away from the piglin's
    // hand.
    game.moveMouse(socketX() + 60, socketY() + 60);
    game.mouseUp(socketX() + 60, socketY() + 60, 0);
    // Ten ticks let the gold glide back; the state stays GOLD_CREATED, so nothing was handed over.
    game.ticks(10);
    assertEquals("GOLD_CREATED", barter());

    Object piglin = piglin();
    // The piglin's hand point, scaled to mouse pixels, is the drop target that starts the
    // exchange.
    float handX = (float) Game.get(piglin, "holdX") * scale;
    float handY = (float) Game.get(piglin, "holdY") * scale;
    game.mouseDown(socketX(), socketY(), 0);
    game.moveMouse(handX, handY);
    game.mouseUp(handX, handY, 0);
    assertEquals("PIGLIN_RECEIVING", barter());
    // Eighty ticks cover the piglin taking the gold and the magma cream landing.
    game.ticks(80);
    assertEquals("MAGMA_CREAM_LANDED", barter());
    // While the cream lies on the ground, the core's slot stays EMPTY.
    assertEquals(NexusCore.Slot.EMPTY, Game.get(core(), "slot"));

    Object barter = Game.get(Game.screen(game), "barter");
    // The cream's landing point, scaled, is where the drag back to the socket starts.
    float creamX = (float) Game.get(barter, "landX") * scale;
    float creamY = (float) Game.get(barter, "landY") * scale;
    game.mouseDown(creamX, creamY, 0);
    game.moveMouse(socketX(), socketY());
    game.mouseUp(socketX(), socketY(), 0);
    game.ticks(6);
    // Dropping the cream on the socket returns the barter to ORIGINAL and the core's slot to
    // NORMAL.
    assertEquals("ORIGINAL", barter());
    assertEquals(NexusCore.Slot.NORMAL, Game.get(core(), "slot"));
    // The whole exchange must give exactly these eight sounds in this order, from the gold's
    // creation to the cream's return.
    assertEquals(List.of("minecraft:item.armor.equip_gold", "minecraft:entity.item.pickup",
        "minecraft:entity.item.pickup", "minecraft:entity.piglin.admiring_item", "minecraft:entity.piglin.ambient",
        "minecraft:entity.magma_cube.squish_small", "minecraft:entity.item.pickup", "minecraft:entity.item.pickup"),
        sounds());
  }
}
