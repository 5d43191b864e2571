package com.eltarex.client;

import com.eltarex.EltaRexMod;
import com.eltarex.config.NearestMode;
import com.eltarex.config.PanelConfig;
import com.eltarex.network.EltaRexNetwork;
import com.eltarex.network.NearestResponseMessage;
import com.eltarex.player.PlayerListManager;

import java.util.function.Consumer;

import net.minecraft.class_156;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_5321;

/**
 * Nearest-player detection as defined by nearest-mode: the server answer is preferred when it is
 * available and answered inside the timeout, the known-entity list is used otherwise. Timeouts
 * apply only to the server path; client mode works without any server support.
 */
public final class NearestClient {
  /** Menu open and a periodic highlight refresh. */
  private static final long MENU_INTERVAL_MS = 2000L;

  private static final long MENU_TIMEOUT_MS = 3000L;

  /** The trigger path waits on a key press, so it moves on quickly. */
  private static final long TRIGGER_TIMEOUT_MS = 1500L;

  private static final long CACHE_MS = 5000L;
  /**
   * Counts consecutive failures; a successful answer resets it to 0.
   */
  private static final int MAX_FAILURES = 2;

  /**
   * Starts at 0 and is pre-incremented, so the first id is 1 and pendingId 0 can stand for idle;
   * reset leaves it running so a late answer from an earlier session cannot match a new id.
   */
  private static int nextId = 0;
  private static int pendingId = 0;
  private static long pendingSince;
  private static long pendingTimeout;
  private static class_5321<class_1937> pendingDimension;
  private static Consumer<PlayerListManager.Nearest> pendingCallback;

  private static PlayerListManager.Nearest cached;
  private static long cachedAt;
  private static class_5321<class_1937> cachedDimension;

  private static long lastMenuRequest;
  private static int failures;
  private static boolean disabled;

  private NearestClient() {}

  /** Resets per-session state on join and disconnect. */
  public static void reset() {
    pendingId = 0;
    pendingCallback = null;
    pendingDimension = null;
    cached = null;
    cachedAt = 0;
    cachedDimension = null;
    lastMenuRequest = 0;
    failures = 0;
    disabled = false;
  }

  /** True when the server answer may be used in the current connection. */
  public static boolean serverDetectionAvailable() {
    NearestMode mode = PanelConfig.get().nearestMode();
    if (mode == NearestMode.CLIENT_ONLY || disabled) {
      return false;
    }
    class_310 mc = class_310.method_1551();
    if (mc.method_1562() == null || mc.field_1687 == null || mc.field_1724 == null) {
      return false;
    }
    // SERVER_PREFERRED trusts the configured source even when the server never announced the
    // channel; the other modes check the announcement.
    return mode == NearestMode.SERVER_PREFERRED || ClientNetwork.serverCanReceive();
  }

  /** A cached answer for the menu highlight, or null when none is currently valid. */
  public static PlayerListManager.Nearest cachedNearest() {
    // A cached answer expires 5000 ms after it arrived, whether or not it was null.
    if (cached == null || class_156.method_658() - cachedAt > CACHE_MS) {
      return null;
    }
    if (PanelConfig.get().nearestMode() == NearestMode.CLIENT_ONLY) {
      return null;
    }
    class_310 mc = class_310.method_1551();
    // An answer from another dimension is never shown, since its distance refers to a different
    // world.
    if (mc.field_1687 == null || !mc.field_1687.method_27983().equals(cachedDimension)) {
      return null;
    }
    return cached;
  }

  /** Called from the periodic menu refresh; throttled and skipped when not applicable. */
  public static void refreshForMenu() {
    long now = class_156.method_658();
    // Skipped while any request is pending so the menu refresh never replaces a teleport request,
    // and at most one refresh is sent every 2000 ms.
    if (pendingId != 0 || now - lastMenuRequest < MENU_INTERVAL_MS || !serverDetectionAvailable()) {
      return;
    }
    lastMenuRequest = now;
    send(MENU_TIMEOUT_MS, null);
  }

  /**
   * Asks the server for the current nearest player; the callback fires exactly once, with null on
   * timeout or failure, so the caller can fall back to client detection. Never blocks the game:
   * the timeout is checked from ticks. A request already in flight is not started twice — a
   * second caller is released immediately with null, and the running request takes the shorter
   * timeout.
   */
  public static void requestForTeleport(Consumer<PlayerListManager.Nearest> callback) {
    if (pendingId != 0) {
      // Only one callback can be held; a second waiting caller is answered with null at once.
      if (pendingCallback != null) {
        callback.accept(null);
      } else {
        pendingCallback = callback;
        // A menu refresh with a 3000 ms timeout is shortened to 1500 ms, measured from when it was
        // sent.
        pendingTimeout = Math.min(pendingTimeout, TRIGGER_TIMEOUT_MS);
      }
      return;
    }
    send(TRIGGER_TIMEOUT_MS, callback);
  }

  private static void send(long timeoutMs, Consumer<PlayerListManager.Nearest> callback) {
    class_310 mc = class_310.method_1551();
    if (mc.field_1687 == null) {
      if (callback != null) {
        callback.accept(null);
      }
      return;
    }
    // State is set before sending so an answer or a send failure always finds a pending request to
    // settle.
    pendingId = ++nextId;
    pendingSince = class_156.method_658();
    pendingTimeout = timeoutMs;
    pendingDimension = mc.field_1687.method_27983();
    pendingCallback = callback;
    try {
      ClientNetwork.sendRequest(pendingId);
    } catch (RuntimeException e) {
      // A failed send counts like a missing answer.
      EltaRexMod.LOGGER.debug("Could not send a nearest-player request", e);
      fail();
    }
  }

  public static void tick() {
    // Checked once per tick, so a timeout can fire up to a tick later than its nominal value.
    if (pendingId != 0 && class_156.method_658() - pendingSince > pendingTimeout) {
      fail();
    }
  }

  private static void fail() {
    Consumer<PlayerListManager.Nearest> callback = pendingCallback;
    // Cleared before the callback runs so that a callback starting a new request is not treated as
    // a second caller.
    pendingId = 0;
    pendingCallback = null;
    // Two failures in a row switch the session over to client detection instead of waiting
    // out a timeout on every menu open. A protocol error in onResponse disables it at once.
    if (++failures >= MAX_FAILURES) {
      disabled = true;
      EltaRexMod.LOGGER.info(
          "The server does not answer nearest-player requests; using client-side detection");
    }
    if (callback != null) {
      callback.accept(null);
    }
  }

  public static void onResponse(NearestResponseMessage message) {
    // Ids are compared exactly, so an answer to a request that already timed out is dropped even
    // if it arrives later.
    if (pendingId == 0 || message.requestId() != pendingId) {
      // Late or unknown answer: never let it influence a newer request or session.
      return;
    }
    Consumer<PlayerListManager.Nearest> callback = pendingCallback;
    class_5321<class_1937> askedIn = pendingDimension;
    pendingId = 0;
    pendingCallback = null;

    PlayerListManager.Nearest result = null;
    // PROTOCOL is the supported version; STATUS_UNSUPPORTED is an invalid request, STATUS_FOUND a
    // valid answer.
    if (message.protocol() != EltaRexNetwork.PROTOCOL
        || message.status() == NearestResponseMessage.STATUS_UNSUPPORTED) {
      // Disabling happens on the first bad answer, without the two-failure grace used for
      // timeouts.
      disabled = true;
    } else {
      failures = 0;
      class_310 mc = class_310.method_1551();
      boolean sameDimension = mc.field_1687 != null && mc.field_1687.method_27983().equals(askedIn);
      if (message.status() == NearestResponseMessage.STATUS_FOUND && sameDimension) {
        result = validated(message);
      } else if (message.status() == NearestResponseMessage.STATUS_LIMITED && sameDimension) {
        // Asked again too soon: the server's last answer, still cached, stands.
        result = cachedNearest();
      }
    }

    // A null result is cached too, so the menu does not highlight anyone until the next answer or
    // expiry.
    cached = result;
    cachedAt = class_156.method_658();
    cachedDimension = askedIn;
    if (callback != null) {
      callback.accept(result);
    }
  }

  /**
   * Resolves the answer against the player list: the player must currently be known under the
   * name that is now displayed in the UI. A player who left or was renamed yields null, which
   * callers must treat like "no candidate" — never like a fallback to another name.
   */
  private static PlayerListManager.Nearest validated(NearestResponseMessage message) {
    float distance = message.distance();
    if (Float.isNaN(distance) || Float.isInfinite(distance) || distance < 0f) {
      return null;
    }
    for (PlayerListManager.Entry entry : PlayerListManager.getOtherPlayers()) {
      // Both the id and the case-insensitive name must match one entry; a matching id under a
      // different name yields null.
      if (entry.id().equals(message.playerId())
          && entry.name().equalsIgnoreCase(message.playerName())) {
        return new PlayerListManager.Nearest(entry, distance);
      }
    }
    return null;
  }
}
