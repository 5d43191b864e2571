/*
 * Builds a HistoryStore on a file in a temporary folder, with a hand-driven millisecond clock and
 * a supplier that always gives true, and reads back through a fresh store each time. One test
 * checks that saving waits two seconds after a change. The other checks how a file with bad
 * entries, a higher historyVersion or no valid JSON is read and which backup copy it leaves.
 */
package com.eltarex.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The history file: debounced saves, and damaged, unreadable or newer files. */
class HistoryFileTest {
  @TempDir Path dir;
  /**
   * Starts at 1,000,000 ms and moves only when a test adds to it.
   */
  final AtomicLong clock = new AtomicLong(1_000_000L);

  private Path file() {
    return dir.resolve(HistoryStore.FILE_NAME);
  }

  private HistoryStore store() {
    return new HistoryStore(file(), clock::get, () -> true);
  }

  private static final String GOOD =
      "{\"id\":4,\"time\":5,\"source\":\"Alex\",\"destination\":\"Steve\",\"method\":\"NEAREST\",\"status\":\"CONFIRMED\"}";

  @Test
  void savesTwoSecondsAfterTheFirstChangeAndReadsBack() {
    HistoryStore store = store();
    store.record("Alex", "Steve", HistoryEntry.Method.ROUTE, 2, "minecraft:overworld", -1f, false);
    // 1999 ms after the change the tick writes nothing; one more millisecond makes 2000 and the
    // next tick saves.
    clock.addAndGet(1999);
    store.tick();
    assertFalse(Files.exists(file()));
    clock.addAndGet(1);
    store.tick();
    HistoryEntry read = store().snapshot().get(0);
    assertEquals(2, read.routeNumber);
    assertEquals(HistoryEntry.Status.UNKNOWN, read.status(), "a send left pending has no known outcome");
  }

  @Test
  void damagedUnreadableAndNewerFiles() throws Exception {
    // Of the three entries only GOOD loads; the one with an empty source and the bare 7 are
    // dropped, and a .damaged.bak copy is kept.
    Files.writeString(file(), "{\"historyVersion\":1,\"entries\":[" + GOOD + ",{\"source\":\"\"},7]}");
    assertEquals(1, store().size());
    assertTrue(Files.exists(dir.resolve(HistoryStore.FILE_NAME + ".damaged.bak")));

    // A version 3 file still yields its entry and leaves a .v3.bak copy.
    Files.writeString(file(), "{\"historyVersion\":3,\"entries\":[" + GOOD + "]}");
    assertEquals(1, store().size());
    assertTrue(Files.exists(dir.resolve(HistoryStore.FILE_NAME + ".v3.bak")));

    // Unreadable JSON loads nothing, and the file is moved to .broken rather than copied.
    Files.writeString(file(), "not json [");
    assertEquals(0, store().size());
    assertTrue(Files.exists(dir.resolve(HistoryStore.FILE_NAME + ".broken")));
    assertFalse(Files.exists(file()));
  }
}
