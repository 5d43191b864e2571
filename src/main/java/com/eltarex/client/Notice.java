package com.eltarex.client;

import net.minecraft.class_156;
import net.minecraft.class_2561;

/** A transient panel notice, rendered at the bottom right of the HUD. */
public final class Notice {
  public static final int INFO = 0xFFFFFFFF;
  public static final int SUCCESS = 0xFF55FF55;
  public static final int ERROR = 0xFFFF5555;

  private static final long DURATION_MS = 3500L;
  private static final long FADE_MS = 600L;

  private static class_2561 message;
  private static int color;
  private static long startedAt;

  private Notice() {}

  public static void show(class_2561 text, int textColor) {
    message = text;
    color = textColor;
    startedAt = class_156.method_658();
  }

  public static void clear() {
    message = null;
  }

  /** The current notice, or null when nothing active is visible. */
  public static class_2561 message() {
    // Expiry is checked lazily on read; after 3500 ms the notice is dropped.
    if (message != null && class_156.method_658() - startedAt > DURATION_MS) {
      message = null;
    }
    return message;
  }

  public static long startedAt() {
    return startedAt;
  }

  public static int color() {
    return color;
  }

  /** 0..1 opacity with a fade-out at the end of the display time. */
  public static float opacity() {
    // Example: 3200 ms after show, remaining is 300, giving 300 / 600 = 0.5 opacity; once
    // remaining falls below zero this is clamped to 0.
    long remaining = DURATION_MS - (class_156.method_658() - startedAt);
    if (remaining >= FADE_MS) {
      return 1f;
    }
    return Math.max(0f, remaining / (float) FADE_MS);
  }
}
