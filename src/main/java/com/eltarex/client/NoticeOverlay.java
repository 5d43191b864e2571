/*
 * Draws the current Notice as shadowed text on a translucent dark box near the bottom right of the
 * HUD. Both the text and the box fade with Notice.opacity(); ClientEvents calls this on each HUD
 * render.
 */
package com.eltarex.client;

import com.eltarex.gui.Gfx;
import com.eltarex.util.AnimatedValue;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_4587;

/** Renders the transient notice on the game HUD. */
public final class NoticeOverlay {
  private NoticeOverlay() {}

  public static void render(class_4587 pose, class_327 font, int screenWidth, int screenHeight) {
    class_2561 message = Notice.message();
    if (message == null) {
      return;
    }
    int textWidth = font.method_27525(message);
    // For example, a 320-wide screen and 100-wide text give x = 212; very long text is clamped to
    // x = 2.
    int x = Math.max(2, screenWidth - 8 - textWidth);
    int y = Math.max(4, screenHeight - 51); // right-aligned near the bottom edge

    // Alpha never drops below 5, and the box uses two-thirds of it, e.g. 255 gives 170.
    int alpha = Math.max(5, (int) (Notice.opacity() * 255));
    Gfx.fill(pose, x - 3, y - 3, x + textWidth + 3, y + 11, AnimatedValue.withAlpha(0x000000, alpha * 2 / 3));
    Gfx.shadow(font, pose, message, x, y, AnimatedValue.withAlpha(Notice.color(), alpha));
  }
}
