package com.eltarex.history;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltarex.EltaRexMod;
import com.eltarex.config.PanelConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import net.fabricmc.loader.api.FabricLoader;

/**
 * History of teleport sends. Lives in RAM once the file has been read and is
 * flushed to its own file, debounced, as it changes.
 *
 * The file is {@code {"historyVersion":1,"entries":[...]}}. A newer version found
 * on load keeps its entries in RAM and overwrites the file on the next save, after
 * saving a copy as {@code .vN.bak}; damaged entries are dropped after the file is
 * backed up as {@code .damaged.bak}. An unreadable file is renamed to
 * {@code .broken} and the store starts empty.
 */
public final class HistoryStore {
  public static final int VERSION = 1;
  public static final int MAX_ENTRIES = 500;
  public static final String FILE_NAME = "eltarex-history.json";

  /** Debounce: a burst of teleports/statuses lands in a single file write. */
  static final long SAVE_DELAY_MS = 2000L;

  private static final Gson GSON = new Gson();

  /** Lazily created the first time it is needed. */
  private static volatile HistoryStore instance;

  private final Path file;
  private final LongSupplier clock;
  private final BooleanSupplier recording;
  /**
   * Kept newest first: record inserts at index 0, load sorts by time descending, and trimming
   * drops from the tail, so the oldest entries go first.
   */
  private final List<HistoryEntry> entries = new ArrayList<>();
  /**
   * Highest id handed out so far. It only grows, so a deleted id is never reused while the store
   * is alive.
   */
  private long lastId;
  /**
   * Bumped by every change a UI can see, so a screen can compare it to decide whether to rebuild.
   * Loading and failed saves leave it unchanged.
   */
  private int revision;
  private boolean dirty;
  private long dirtySince;

  public static HistoryStore get() {
    HistoryStore s = instance;
    if (s == null) {
      synchronized (HistoryStore.class) {
        s = instance;
        if (s == null) {
          s = new HistoryStore(
            FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME),
            System::currentTimeMillis,
            () -> !PanelConfig.get().doNotSaveHistory
          );
          instance = s;
          // Save pending changes when the JVM exits.
          Runtime.getRuntime().addShutdownHook(new Thread(s::flush, "EltaRex-history-save"));
        }
      }
    }
    return s;
  }

  HistoryStore(Path file, LongSupplier clock, BooleanSupplier recording) {
    this.file = file;
    this.clock = clock;
    this.recording = recording;
    // Loading happens inside the constructor, so a store is never seen half-read. A bad file never
    // makes construction throw; it ends up as an empty history.
    load();
  }

  // region Loading

  private void load() {
    entries.clear();
    lastId = 0L;
    if (!Files.exists(file)) {
      return;
    }
    try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
      JsonElement root = JsonParser.parseReader(reader);
      if (root == null || !root.isJsonObject()) {
        throw new IllegalStateException("history is not a JSON object");
      }
      JsonObject object = root.getAsJsonObject();
      JsonElement list = object.get("entries");
      if (list == null || !list.isJsonArray()) {
        throw new IllegalStateException("history has no entry list");
      }
      int version = intOf(object.get("historyVersion"), VERSION);
      JsonArray array = list.getAsJsonArray();
      List<HistoryEntry> read = new ArrayList<>(array.size());
      int skipped = 0;
      for (JsonElement element : array) {
        HistoryEntry entry = HistoryEntry.fromJson(element);
        if (entry == null) {
          skipped++;
          continue;
        }
        read.add(entry);
      }
      // Newest first.
      read.sort((left, right) -> Long.compare(right.time, left.time));
      Set<Long> seen = new HashSet<>();
      long max = 0L;
      for (HistoryEntry e : read) {
        if (e.id > max) {
          max = e.id;
        }
      }
      // The max is taken over all entries read, including those dropped by the cap, so a new id
      // stays above any id still stored in the file.
      lastId = max;
      for (HistoryEntry e : read) {
        // Missing or duplicate ids get fresh ones above the highest stored id.
        if (e.id <= 0L || !seen.add(e.id)) {
          // Example: stored ids 3, 7, 3 give lastId 7, so the later 3 in newest-first order
          // becomes 8.
          e.id = lastId += 1L;
          seen.add(e.id);
        }
        // A send still pending when the game stopped has no known outcome.
        if (e.status() == HistoryEntry.Status.SENT) {
          e.setStatus(HistoryEntry.Status.UNKNOWN);
        }
        if (entries.size() < MAX_ENTRIES) {
          entries.add(e);
        }
      }
      // A newer file is backed up before being marked dirty, because the next flush rewrites it as
      // VERSION and drops any fields this version does not know.
      if (version > VERSION) {
        backup(".v" + version + ".bak");
        markDirty();
      } else if (skipped > 0 || read.size() > MAX_ENTRIES) {
        if (skipped > 0) {
          backup(".damaged.bak");
        }
        markDirty();
      }
    } catch (Exception e) {
      EltaRexMod.LOGGER.error("Teleport Panel history is unreadable, starting with an empty history", e);
      // Clearing here throws away anything added before the failure. lastId may keep a value from
      // the partial read, which only makes later ids larger.
      entries.clear();
      try {
        Files.move(file, file.resolveSibling(FILE_NAME + ".broken"), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException moveFailure) {
        // The broken file stays in place; it is overwritten on the next save.
      }
    }
  }

  private void backup(String suffix) {
    try {
      Files.copy(file, file.resolveSibling(FILE_NAME + suffix), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      EltaRexMod.LOGGER.warn("Could not back up the Teleport Panel history", e);
    }
  }

  /**
   * Any non-number, or a number getAsInt rejects, falls back, so an unreadable version is treated
   * as the current one.
   */
  private static int intOf(JsonElement element, int fallback) {
    try {
      return element != null && element.isJsonPrimitive() ? element.getAsInt() : fallback;
    } catch (RuntimeException e) {
      return fallback;
    }
  }
  // endregion

  // region Reading (UI queries)

  public boolean isRecording() {
    return recording.getAsBoolean();
  }

  public synchronized int size() {
    return entries.size();
  }

  public synchronized int revision() {
    return revision;
  }

  /**
   * A copy, so callers can iterate it while the store changes. The entries themselves are shared
   * and not copied.
   */
  public synchronized List<HistoryEntry> snapshot() {
    return new ArrayList<>(entries);
  }

  public synchronized HistoryEntry find(long id) {
    for (HistoryEntry e : entries) {
      if (e.id == id) {
        return e;
      }
    }
    return null;
  }
  // endregion

  // region Writing (UI ops)

  /**
   * Records one send.
   *
   * @return the new entry, or null when recording is disabled in the config or a
   *     cleaned name is empty
   */
  public synchronized HistoryEntry record(String source, String destination, HistoryEntry.Method method,
      int routeNumber, String dimension, float distance, boolean serverDetected) {
    // When recording is off, lastId and the file are both left unchanged.
    if (!recording.getAsBoolean()) return null;
    String from = HistoryEntry.cleanName(source);
    String to = HistoryEntry.cleanName(destination);
    if (from.isEmpty() || to.isEmpty()) return null;
    HistoryEntry entry = new HistoryEntry();
    entry.id = lastId += 1L;
    entry.time = clock.getAsLong();
    entry.source = from;
    entry.destination = to;
    entry.method = method.name();
    // The route number is kept only for ROUTE and clamped to 0..99. For example, 150 becomes 99
    // and -3 becomes 0.
    entry.routeNumber = method == HistoryEntry.Method.ROUTE ? Math.max(0, Math.min(HistoryEntry.MAX_ROUTE_NUMBER, routeNumber)) : 0;
    entry.dimension = dimension == null ? "" : dimension;
    // A negative distance, for example an unknown one, is stored as -1. NaN also fails the
    // comparison and becomes -1.
    entry.distance = distance >= 0.0F ? distance : -1.0F;
    entry.serverDetected = serverDetected;
    entry.setStatus(HistoryEntry.Status.SENT);
    // New entries go in front, and the cap removes from the end, so the oldest entries are
    // dropped.
    entries.add(0, entry);
    while (entries.size() > MAX_ENTRIES) {
      entries.remove(entries.size() - 1);
    }
    changed();
    return entry;
  }

  /**
   * Unknown ids and unchanged values are ignored and do not advance revision.
   */
  public synchronized void setStatus(long id, HistoryEntry.Status status) {
    HistoryEntry e = find(id);
    if (e != null && e.status() != status) {
      e.setStatus(status);
      changed();
    }
  }

  public synchronized int delete(Collection<Long> ids) {
    if (ids == null || ids.isEmpty()) return 0;
    Set<Long> wanted = new HashSet<>(ids);
    int before = entries.size();
    entries.removeIf(e -> wanted.contains(e.id));
    int removed = before - entries.size();
    if (removed > 0) {
      changed();
    }
    return removed;
  }

  public synchronized boolean delete(long id) {
    return delete(Collections.singleton(id)) > 0;
  }

  public synchronized int clear() {
    int removed = entries.size();
    if (removed > 0) {
      entries.clear();
      changed();
    }
    return removed;
  }
  // endregion

  // region Saving

  private void changed() {
    revision++;
    markDirty();
  }

  private void markDirty() {
    // Only the first change in a burst sets dirtySince, so later changes never push the save back
    // beyond SAVE_DELAY_MS.
    if (!dirty) {
      dirty = true;
      dirtySince = clock.getAsLong();
    }
  }

  /**
   * Expected to be called repeatedly. It does nothing until SAVE_DELAY_MS after the first unsaved
   * change.
   */
  public synchronized void tick() {
    if (!dirty) return;
    long now = clock.getAsLong();
    // Also save if the clock went backwards.
    if (now - dirtySince >= SAVE_DELAY_MS || now < dirtySince) {
      flush();
    }
  }

  /** Writes to a temporary file and moves it over the history file. */
  public synchronized boolean flush() {
    // This also runs from the shutdown hook. It returns true with no I/O when nothing is pending.
    if (!dirty) return true;
    Path tmp = file.resolveSibling(FILE_NAME + ".tmp");
    try {
      JsonArray array = new JsonArray();
      for (HistoryEntry e : entries) {
        array.add(e.toJson());
      }
      JsonObject root = new JsonObject();
      root.addProperty("historyVersion", VERSION);
      root.add("entries", array);
      Files.createDirectories(file.getParent());
      try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
        GSON.toJson(root, writer);
      }
      // A crash during writing leaves only the .tmp file damaged. The history file is either the
      // old one or the new one.
      Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
      dirty = false;
      return true;
    } catch (Exception e) {
      EltaRexMod.LOGGER.error("Could not save the Teleport Panel history", e);
      // Retry after another delay.
      dirtySince = clock.getAsLong();
      return false;
    }
  }
  // endregion
}
