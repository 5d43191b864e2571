package com.eltarex.gui;

import com.eltarex.theme.Icon;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;
import com.eltarex.util.Lang;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_4587;

/**
 * The recipient picker: a recessed slot with the player's head (or a player icon and a "+" while
 * empty) and their name. Clicking, Enter or Space runs the action.
 *
 * <p>A name too wide for the slot is ellipsized.
 */
public final class UiField extends UiWidget {
    private final Supplier<String> name;
    private final Supplier<class_2960> skin;
    private final Runnable action;
    /** Pixels to shift the head and text right. */
    public float contentOffset;
    /** Pixels reserved at the right end of the slot while a player is set. */
    public int rightInset;

    public UiField(int x, int y, int w, int h, Supplier<String> name, Supplier<class_2960> skin, Runnable action) {
        super(x, y, w, h);
        this.name = name;
        this.skin = skin;
        this.action = action;
    }

    public UiField rightInset(int rightInset) {
        this.rightInset = rightInset;
        return this;
    }

    public UiField tooltip(Supplier<List<class_2561>> tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    @Override
    public void activate() {
        action.run();
    }

    public void render(class_4587 pose, class_327 font, int mx, int my, boolean dimmed) {
        Theme t = ThemeManager.theme();
        updateStates(mx, my);
        float hv = hover.get(), pv = press.get(), fv = focus.get();
        float lit = Math.max(hv, fv);

        ThemeManager.drawSlot(pose, x, y, w, h);
        // An empty name darkens the slot so an unset picker reads as recessed.
        if (name.get().isEmpty()) Gfx.fill(pose, x + 1, y + 1, x + w - 1, y + h - 1, 0x38000000);

        // Rising accent tint across the whole slot...
        if (lit > 0.01f || pv > 0.01f) {
            Gfx.fill(pose, x + 1, y + 1, x + w - 1, y + h - 1,
                    AnimatedValue.withAlpha(t.accent, (int) (((t.hoverOverlay >>> 24) & 0xFF) * lit + 60f * pv)));
        }
        if (lit > 0.02f && Fx.movement()) {
            ThemeManager.drawBorderGlow(pose, x + 1, y + 1, w - 2, h - 2, (Fx.seconds() * 0.5f) % 1f, t.accent, lit * 0.8f);
        }

        String text = name.get();
        boolean set = !text.isEmpty();
        int shift = pv > 0.5f ? 1 : 0;
        int off = Math.round(contentOffset);
        // The head is at most 16 px and keeps 3 px above and below in shorter slots.
        int headSize = Math.min(16, h - 6);
        int hx = x + 4 + shift + off;
        int hy = y + (h - headSize) / 2 + shift;

        // Head texture, only looked up once a player is set.
        class_2960 s = set ? skin.get() : null;

        if (set && lit > 0.02f) {
            // A frame around the head while the slot is lit.
            int frame = Fx.fade(t.accent, lit * 0.9f);
            Quads.beginColor(pose);
            Quads.rect(hx - 2, hy - 2, hx + headSize + 2, hy - 1, frame);
            Quads.rect(hx - 2, hy + headSize + 1, hx + headSize + 2, hy + headSize + 2, frame);
            Quads.rect(hx - 2, hy - 1, hx - 1, hy + headSize + 1, frame);
            Quads.rect(hx + headSize + 1, hy - 1, hx + headSize + 2, hy + headSize + 1, frame);
            Quads.end();
        }
        int textX = hx + headSize + 4;
        if (s != null) {
            GuiUtil.drawHead(pose, s, hx, hy, headSize);
        } else if (set) {
            // No head texture: a neutral player silhouette, never empty space.
            GuiUtil.drawIcon(pose, Icon.PLAYER, hx, hy, headSize, t.mutedText);
        } else {
            // While empty, the placeholder icon grows from 12 to 14 px as the slot lights, centred
            // in the head area.
            int grow = Math.round(lit * 2f);
            int size = 12 + grow;
            GuiUtil.drawIcon(pose, Icon.PLAYER, hx + (headSize - size) / 2, hy + (headSize - size) / 2, size,
                    AnimatedValue.lerpColor(t.mutedText, t.accent, lit * 0.8f));
            GuiUtil.drawIcon(pose, Icon.PLUS, x + w - 14 + shift, y + (h - 8) / 2 + shift, 8,
                    AnimatedValue.lerpColor(t.mutedText, t.accent, lit));
        }

        // The width reserved on the right: the caller's inset once a player is set, room for the "+"
        // while empty.
        int avail = x + w - 4 - textX - (set ? rightInset : 12);
        String shown = set ? text : Lang.str("eltarex.menu.select_player");
        shown = GuiUtil.fit(font, shown, avail);
        int color = set
                ? (dimmed ? t.mutedText : AnimatedValue.lerpColor(t.bodyText, t.accent, lit * 0.6f))
                : AnimatedValue.lerpColor(t.mutedText, t.bodyText, lit * 0.7f);
        float ty = y + (h - 8) / 2f + shift;
        // Only a set, undimmed name gets the theme's shadow; the placeholder never does.
        if (set && t.bodyShadow && !dimmed) Gfx.shadow(font, pose, shown, textX, ty, color);
        else Gfx.draw(font, pose, shown, textX, ty, color);

        renderFocusRing(pose);
    }
}
