// The stand-in game's launcher: loads the mod from fabric.mod.json as Fabric Loader does, makes
// the client, its window and options, starts the integrated server, joins a world, and drives
// the game loop the way the game does. Tests use the same methods; main plays a short session.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_1937;
import net.minecraft.class_156;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class Launcher {
  /** Players farther than this (in blocks) are not loaded by the client. */
  public static final double VIEW_DISTANCE = 128;

  public final class_310 client;
  public final MinecraftServer server = new MinecraftServer();
  /** What the HUD drew in the last frame. */
  public final List<String> hud = new ArrayList<>();
  private final Map<java.util.UUID, class_742> loaded = new HashMap<>();
  private int heldButton = -1;
  private long lastTick = System.nanoTime();

  private Launcher() {
    client = new class_310();
    loadMod();
    client.field_1690 = new class_315(FabricLoader.getInstance().getGameDir(), KeyBindingHelper.MOD_KEYS);
    client.window = new class_1041(854, 480);
  }

  /** Starts the game and joins a world as Alex, with Steve 10 blocks away and Kai far off. */
  public static Launcher start() {
    Launcher game = new Launcher();
    game.join("Alex");
    game.server.addPlayer("Steve", class_1937.field_25179, 10, 64, 0);
    game.server.addPlayer("Kai", class_1937.field_25179, 400, 64, 0);
    game.sync();
    return game;
  }

  private void loadMod() {
    try (var in = Launcher.class.getResourceAsStream("/fabric.mod.json")) {
      JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
          .getAsJsonObject().getAsJsonObject("entrypoints");
      // Only plain class names under main and client are read, and both keys must be present;
      // Fabric Loader also takes server entry points, language adapters and Class::member
      // references, and allows missing keys.
      for (JsonElement name : entrypoints.getAsJsonArray("main")) {
        ((ModInitializer) create(name.getAsString())).onInitialize();
      }
      for (JsonElement name : entrypoints.getAsJsonArray("client")) {
        ((ClientModInitializer) create(name.getAsString())).onInitializeClient();
      }
    } catch (java.io.IOException e) {
      throw new IllegalStateException("Could not read fabric.mod.json", e);
    }
  }

  private static Object create(String className) {
    try {
      return Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Could not create entry point " + className, e);
    }
  }

  public void join(String name) {
    class_3222 self = server.addPlayer(name, class_1937.field_25179, 0, 64, 0);
    client.networkHandler = new class_634(server);
    client.field_1687 = new class_638(class_1937.field_25179);
    client.field_1724 = new class_746(new GameProfile(self.method_5667(), name), client.field_1687, client.networkHandler);
    sync();
    ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.networkHandler, new PacketSender() {}, client);
  }

  public void disconnect() {
    class_634 handler = client.networkHandler;
    client.method_1507(null);
    ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
    server.removePlayer(server.player(client.field_1724.method_5667()));
    client.field_1724 = null;
    client.field_1687 = null;
    client.networkHandler = null;
    loaded.clear();
  }

  /** What the client sees of the server: its dimension, nearby players and the tab list. */
  public void sync() {
    if (client.field_1724 == null) {
      return;
    }
    class_3222 self = server.player(client.field_1724.method_5667());
    if (!self.method_37908().method_27983().equals(client.field_1687.method_27983())) {
      client.field_1687 = new class_638(self.method_37908().method_27983());
      client.field_1724.setWorld(client.field_1687);
      loaded.clear();
    }
    client.field_1724.setPos(self.x, self.y, self.z);
    client.networkHandler.tabList.clear();
    client.field_1687.method_18456().clear();
    client.field_1687.method_18456().add(client.field_1724);
    for (class_3222 player : server.method_3760().method_14571()) {
      client.networkHandler.tabList.add(new class_640(player.method_7334()));
      if (player != self && player.method_37908() == self.method_37908()
          && player.method_5858(self) <= VIEW_DISTANCE * VIEW_DISTANCE) {
        class_742 seen = loaded.computeIfAbsent(player.method_5667(), id -> new class_742(player.method_7334(), client.field_1687));
        seen.setPos(player.x, player.y, player.z);
        client.field_1687.method_18456().add(seen);
      }
    }
  }

  /** One game tick (50 ms): queued tasks, the open screen, the server, then the end-of-tick event. */
  public void tick() {
    // Ticks keep the game's pace, since the mod's animations run on the wall clock.
    long wait = 50 - (System.nanoTime() - lastTick) / 1_000_000;
    if (wait > 0) {
      try {
        Thread.sleep(wait);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    lastTick = System.nanoTime();
    class_156.advance(50);
    client.runTasks();
    if (client.field_1755 != null) {
      client.field_1755.method_25393();
    }
    server.tick();
    sync();
    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
  }

  public void ticks(int count) {
    for (int i = 0; i < count; i++) {
      tick();
      frame();
    }
  }

  /** One frame: the HUD, then the open screen. The text renderer keeps what this frame drew. */
  public void frame() {
    client.field_1772.drawn.clear();
    class_332 context = new class_332();
    if (client.field_1687 != null && (!client.field_1690.field_1842 || client.field_1755 != null)) {
      HudRenderCallback.EVENT.invoker().onHudRender(context, 0f);
    }
    hud.clear();
    hud.addAll(client.field_1772.drawn);
    if (client.field_1755 != null) {
      client.field_1755.method_25394(context, (int) mouseX(), (int) mouseY(), 0f);
    }
  }

  private double mouseX() { return client.field_1729.x / client.window.method_4495(); }

  private double mouseY() { return client.field_1729.y / client.window.method_4495(); }

  private int modifiers() {
    int mods = 0;
    if (class_3675.HELD.contains(340) || class_3675.HELD.contains(344)) mods |= 1;
    if (class_3675.HELD.contains(341) || class_3675.HELD.contains(345)) mods |= 2;
    if (class_3675.HELD.contains(342) || class_3675.HELD.contains(346)) mods |= 4;
    return mods;
  }

  /** A key goes down: to the open screen, or with none open to the key bindings. */
  public void press(int key) {
    class_3675.HELD.add(key);
    if (client.field_1755 != null) {
      // The scan code is always 0 here, where the game passes the key's own scan code.
      client.field_1755.method_25404(key, 0, modifiers());
    } else {
      class_304.onKeyPressed(class_3675.method_15985(key, 0));
    }
  }

  public void release(int key) {
    class_3675.HELD.remove(key);
    if (client.field_1755 != null) {
      client.field_1755.method_16803(key, 0, modifiers());
    }
  }

  /** Press and release, as a quick tap between two ticks. */
  public void tap(int key) {
    press(key);
    release(key);
  }

  public void type(String text) {
    for (char c : text.toCharArray()) {
      if (client.field_1755 != null) {
        client.field_1755.method_25400(c, modifiers());
      }
    }
  }

  /** Moves the cursor to (x, y) in scaled GUI pixels; with a button held, the screen sees a drag. */
  public void moveMouse(double x, double y) {
    double dx = x - mouseX();
    double dy = y - mouseY();
    client.field_1729.x = x * client.window.method_4495();
    client.field_1729.y = y * client.window.method_4495();
    if (heldButton >= 0 && client.field_1755 != null) {
      client.field_1755.method_25403(x, y, heldButton, dx, dy);
    }
  }

  /** A button goes down where the cursor was drawn: the frame before sees the hover. */
  public void mouseDown(double x, double y, int button) {
    moveMouse(x, y);
    frame();
    heldButton = button;
    if (client.field_1755 != null) {
      client.field_1755.method_25402(x, y, button);
    }
  }

  public void mouseUp(double x, double y, int button) {
    moveMouse(x, y);
    heldButton = -1;
    if (client.field_1755 != null) {
      client.field_1755.method_25406(x, y, button);
    }
  }

  public void click(double x, double y) {
    mouseDown(x, y, 0);
    mouseUp(x, y, 0);
  }

  public void scroll(double x, double y, double amount) {
    moveMouse(x, y);
    if (client.field_1755 != null) {
      client.field_1755.method_25401(x, y, amount);
    }
  }

  /**
   * Clicks the middle of a widget of the open screen, found by the screen's field name: widgets
   * keep x, y, w, h in the screen's virtual pixels, which its uiScale turns into GUI pixels.
   */
  public void clickWidget(String field) {
    try {
      clickWidget(field(client.field_1755, field));
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("No widget " + field + " on " + describe(client.field_1755), e);
    }
  }

  /** Clicks the middle of a widget of the open screen. */
  public void clickWidget(Object widget) {
    try {
      float scale = (float) field(client.field_1755, "uiScale");
      double x = (int) field(widget, "x") + (int) field(widget, "w") / 2.0;
      double y = (int) field(widget, "y") + (int) field(widget, "h") / 2.0;
      click(x * scale, y * scale);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Not a widget of " + describe(client.field_1755), e);
    }
  }

  /** A field's value, declared on the object's class or one of its superclasses. */
  public static Object field(Object owner, String name) throws ReflectiveOperationException {
    for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
      for (java.lang.reflect.Field f : type.getDeclaredFields()) {
        if (f.getName().equals(name)) {
          f.setAccessible(true);
          return f.get(owner);
        }
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** Plays a short session: open the panel, teleport to the nearest player, wait for the answer. */
  public static void main(String[] args) {
    Launcher game = start();
    game.watch(2);
    game.tap(344);
    game.watch(10);
    game.clickWidget("nearestExec");
    game.watch(6);
    game.tap(256);
    game.watch(20);
    for (String command : game.client.networkHandler.sentCommands) {
      System.out.println("chat command sent: /" + command);
    }
    System.out.println("Alex is now at x=" + game.client.field_1724.x);
    System.exit(0);
  }

  private class_437 watchedScreen;
  private List<String> watchedText = List.of();

  /** Ticks, printing each screen opened and each text that comes into view. */
  private void watch(int ticks) {
    for (int i = 0; i < ticks; i++) {
      ticks(1);
      if (client.field_1755 != watchedScreen) {
        watchedScreen = client.field_1755;
        System.out.println("screen: " + describe(watchedScreen));
      }
      for (String text : client.field_1772.drawn) {
        if (!watchedText.contains(text)) {
          System.out.println("  shows: " + text);
        }
      }
      watchedText = new ArrayList<>(client.field_1772.drawn);
    }
  }

  private static String describe(class_437 screen) {
    return screen == null ? "none" : screen.getClass().getSimpleName();
  }
}
