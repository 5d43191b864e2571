/*
 * Builds one route card of the preset panel and draws it each frame. The card stores only a preset
 * id and rereads that preset from PanelConfig on every query, so widget lambdas, tooltips and
 * active states follow the stored preset without copying it. Every user action is passed to the
 * Host. refreshTexts caches the ordinal, tooltips, command preview and keycap, and must run again
 * after the preset or its index changes. layout places all widgets from the card origin before
 * render draws them, and mouseClicked hands a click to the first widget that accepts it.
 */
package com.eltarex.gui;

import com.eltarex.client.KeyBindings;
import com.eltarex.command.TeleportCommandManager;
import com.eltarex.config.PanelConfig;
import com.eltarex.config.Preset;
import com.eltarex.player.PlayerListManager;
import com.eltarex.theme.Icon;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;
import com.eltarex.util.Lang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_327;
import net.minecraft.class_4587;

/**
 * One route card: number, two player fields with a swap orb between them,
 * enable lamp, run button and remove button.
 */
final class PresetCard {

    /**
     * Receives every action the card's widgets trigger, so the card itself never edits a preset.
     * The boolean on select and clear is true for the first player slot. isArmed decides both the
     * remove button's armed look and which remove tooltip shows.
     */
    interface Host {
        void select(PresetCard card, boolean secondPlayer);
        void clear(PresetCard card, boolean secondPlayer);
        void swap(PresetCard card);
        void toggle(PresetCard card);
        void remove(PresetCard card);
        void run(PresetCard card);
        boolean isArmed(PresetCard card);
    }

    /** Localized tooltip lines for the card's buttons. */
    static final class Tips {
        /**
         * Fields start as empty lists and are read through lambdas each time a tooltip shows, so
         * the owner can fill or replace them after cards are built.
         */
        List<class_2561> swap = List.of();
        List<class_2561> swapEmpty = List.of();
        List<class_2561> clear = List.of();
        List<class_2561> remove = List.of();
        List<class_2561> removeConfirm = List.of();
        List<class_2561> lampOn = List.of();
        List<class_2561> lampOff = List.of();
    }

    // Layout
    static final int H = 36;
    static final int GAP = 3;
    /**
     * These constants fix the field row: fieldA starts at x + 38, and fieldB at x + 38 + 99 + 30 =
     * x + 167.
     */
    static final int FIELD_W = 99;
    static final int FIELD_H = 20;
    static final int FIELD_X = 38;   // after accent + number
    static final int BRIDGE = 30;    // gap between the two fields
    static final int EXEC_W = 26;

    final AnimatedValue yAnim = new AnimatedValue(0f, 17f);
    final AnimatedValue appear = new AnimatedValue(0f, 13f);
    /**
     * hot eases toward 1 while the pointer is over the card (render sets the target) and scales
     * the hover tint, rim, glow, stripe, route line and glyph lift.
     */
    final AnimatedValue hot = new AnimatedValue(0f, 14f);
    final AnimatedValue pressed = new AnimatedValue(0f, 9f);
    final AnimatedValue swapAnim = new AnimatedValue(0f, 12f);

    final String id;
    final UiField fieldA;
    final UiField fieldB;
    final UiIconButton clearA;
    final UiIconButton clearB;
    final UiIconButton swap;
    final UiIconButton lamp;
    final UiIconButton remove;
    final UiButton exec;

    /**
     * Holds eight widgets in insertion order; widgets() and owns read this list.
     */
    private final List<UiWidget> widgets = new ArrayList<>(8);
    private final Tips tips;
    private List<class_2561> tipA = List.of();
    private List<class_2561> tipB = List.of();
    private List<class_2561> tipExec = List.of();
    private String commandPreview = "";

    int x;
    int y;
    private int width;
    int number;
    float targetY;
    /** Cached two-digit ordinal ("01"). */
    private String numberText = "01";

    /**
     * Added to each time-based phase (lamp, glow, specks, sparks), so cards given different seeds
     * animate out of step.
     */
    private final float seed;

    PresetCard(String id, Host host, Tips tips, float seed) {
        this.id = id;
        this.tips = tips;
        this.seed = seed;
        PanelConfig config = PanelConfig.get();

        // Both fields read their name and skin through player(), so they show the current stored
        // preset; clicking a field asks the host to pick a player for that slot.
        fieldA = new UiField(0, 0, FIELD_W, FIELD_H,
                () -> player(true), () -> PlayerListManager.skinFor(player(true)),
                () -> host.select(this, true)).rightInset(14).tooltip(() -> tipA);
        fieldB = new UiField(0, 0, FIELD_W, FIELD_H,
                () -> player(false), () -> PlayerListManager.skinFor(player(false)),
                () -> host.select(this, false)).rightInset(14).tooltip(() -> tipB);

        // Each clear button is active only while its own slot holds a non-empty name.
        clearA = new UiIconButton(UiIconButton.Style.CLEAR, Icon.CLOSE, 11, 11,
                () -> host.clear(this, true))
                .active(() -> !player(true).isEmpty())
                .tooltip(() -> this.tips.clear);
        clearB = new UiIconButton(UiIconButton.Style.CLEAR, Icon.CLOSE, 11, 11,
                () -> host.clear(this, false))
                .active(() -> !player(false).isEmpty())
                .tooltip(() -> this.tips.clear);
        // swap is active when at least one slot is filled; when both are empty it is inactive and
        // shows the swapEmpty tooltip.
        swap = new UiIconButton(UiIconButton.Style.ORB, Icon.SWAP, 14, 14,
                () -> host.swap(this))
                .active(() -> !player(true).isEmpty() || !player(false).isEmpty())
                .tooltip(() -> player(true).isEmpty() && player(false).isEmpty()
                        ? this.tips.swapEmpty : this.tips.swap);
        lamp = new UiIconButton(UiIconButton.Style.LAMP, Icon.DIAMOND, 11, 11,
                () -> host.toggle(this))
                .on(() -> enabledFlag())
                .phase(seed)
                .tooltip(() -> enabledFlag() ? this.tips.lampOn : this.tips.lampOff);
        // While host.isArmed returns true, the button is armed and its tooltip switches to
        // removeConfirm.
        remove = new UiIconButton(UiIconButton.Style.REMOVE, Icon.TRASH, 12, 12,
                () -> host.remove(this))
                .armed(() -> host.isArmed(this))
                .tooltip(() -> host.isArmed(this) ? this.tips.removeConfirm : this.tips.remove);
        // exec has no label, only the play icon. It is active only when the config reports the
        // preset enabled and both players are set, which are the same checks refreshTexts uses to
        // choose the run tooltip.
        exec = new UiButton(0, 0, EXEC_W, FIELD_H, null, () -> host.run(this))
                .icon(Icon.PLAY)
                .active(() -> config.isPresetEnabled(preset()) && complete())
                .tooltip(() -> tipExec);

        widgets.add(fieldA);
        widgets.add(clearA);
        widgets.add(swap);
        widgets.add(fieldB);
        widgets.add(clearB);
        widgets.add(lamp);
        widgets.add(exec);
        widgets.add(remove);
    }

    /**
     * Looks up the preset by id on every call. If the config no longer has it, the shared EMPTY
     * preset is returned instead, so callers never receive null.
     */
    Preset preset() {
        Preset p = PanelConfig.get().findPreset(id);
        return p != null ? p : EMPTY;
    }

    private static final Preset EMPTY = new Preset("");

    String player(boolean first) {
        Preset p = preset();
        return first ? p.player1 : p.player2;
    }

    private boolean enabledFlag() {
        return preset().enabled;
    }

    /**
     * True only when both player names are non-empty, whether or not the preset is enabled.
     */
    boolean complete() {
        Preset p = preset();
        return !p.player1.isEmpty() && !p.player2.isEmpty();
    }

    List<UiWidget> widgets() {
        return widgets;
    }

    /**
     * The small buttons are tried before the two fields because clearA and clearB sit inside the
     * field bounds. The || chain stops at the first widget that returns true, so one click reaches
     * at most one widget.
     */
    boolean mouseClicked(double mx, double my, int button) {
        return clearA.mouseClicked(mx, my, button)
                || clearB.mouseClicked(mx, my, button)
                || swap.mouseClicked(mx, my, button)
                || lamp.mouseClicked(mx, my, button)
                || exec.mouseClicked(mx, my, button)
                || remove.mouseClicked(mx, my, button)
                || fieldA.mouseClicked(mx, my, button)
                || fieldB.mouseClicked(mx, my, button);
    }

    boolean owns(UiWidget w) {
        return widgets.contains(w);
    }

    /**
     * index is zero-based and padded to two digits only below 10: index 0 gives "01", index 11
     * gives "12", and index 99 gives "100".
     */
    void refreshTexts(class_327 font, List<class_2561> slotEmptyTip,
                      List<class_2561> slotSetTip, int cardWidth, int index) {
        Preset p = preset();
        number = index + 1;
        numberText = number < 10 ? "0" + number : Integer.toString(number);

        // A filled slot's tooltip is a new list holding the player's name followed by the
        // slotSetTip lines.
        tipA = p.player1.isEmpty() ? slotEmptyTip : named(p.player1, slotSetTip);
        tipB = p.player2.isEmpty() ? slotEmptyTip : named(p.player2, slotSetTip);
        // Run-button tooltip: title plus either the reason it can't run or the command preview.
        String cmd = TeleportCommandManager.preview(p);
        this.commandPreview = cmd;
        List<class_2561> lines = new ArrayList<>(3);
        lines.add(Lang.tr("eltarex.menu.teleport"));
        // A disabled preset reports that reason even when it is also incomplete. The command
        // preview line appears only when the route can actually run.
        if (!PanelConfig.get().isPresetEnabled(p)) {
            lines.add(Lang.tr("eltarex.menu.action_disabled"));
        } else if (!complete()) {
            lines.add(Lang.tr("eltarex.tip.incomplete"));
        } else {
            lines.add(class_2561.method_43470(cmd));
        }
        tipExec = lines;
        refreshKeycap(font, p);
        this.width = cardWidth;
    }

    // --- Hotkey keycap ---------------------------------------------------
    // A small slot at the card's corner showing the key bound to this
    // preset's hotkey slot.
    private String keyText = "-";
    private boolean keyBound;
    private int keyW = KEY_MIN_W;
    /** Empty when the preset has no hotkey slot. */
    private List<class_2561> keyTip = List.of();
    /** Keycap bounds. */
    static final int KEY_MIN_W = 13;
    static final int KEY_MAX_W = 17;
    static final int KEY_H = 11;

    /**
     * Slots outside 1..ROUTE_SLOTS reset the keycap to "-" at minimum width with an empty tooltip,
     * which keycapTooltipAt treats as never hovered.
     */
    private void refreshKeycap(class_327 font, Preset p) {
        int slot = p.hotkeySlot;
        if (slot < 1 || slot > KeyBindings.ROUTE_SLOTS) {
            keyBound = false;
            keyText = "-";
            keyW = KEY_MIN_W;
            keyTip = List.of();
            return;
        }
        class_304 mapping = KeyBindings.route(slot);
        // keyBound is the negation of method_1415 on the slot's mapping; the key name is read only
        // when it is bound.
        keyBound = !mapping.method_1415();
        String full = keyBound ? mapping.method_16007().getString() : "";
        keyText = keyBound ? shortKey(font, full) : "-";
        // The cap width is the method_1727 value of the text plus 5, clamped to 13..17. A value of
        // 3 gives 13, 10 gives 15, and 20 gives 17.
        keyW = Math.max(KEY_MIN_W, Math.min(KEY_MAX_W, font.method_1727(keyText) + 5));
        List<class_2561> lines = new ArrayList<>(3);
        lines.add(Lang.tr("eltarex.tip.hotkey.title", slot));
        lines.add(keyBound
                ? Lang.tr("eltarex.tip.hotkey.bound", full)
                : Lang.tr("eltarex.tip.hotkey.unbound"));
        lines.add(Lang.tr("eltarex.tip.hotkey.change"));
        keyTip = lines;
    }

    /**
     * Compacts a translated key name to the slot: "Left Alt" -> "LAlt",
     * "Mouse Button 4" -> "M4"; longer names drop characters until they fit.
     */
    private static String shortKey(class_327 font, String name) {
        // Names whose method_1727 value is already at most KEY_MIN_W are returned trimmed but
        // otherwise unchanged.
        String s = name.trim();
        if (font.method_1727(s) <= KEY_MIN_W) {
            return s;
        }
        s = s.replace("Keypad ", "N").replace("Mouse Button ", "M")
                .replace("Left ", "L").replace("Right ", "R").replace(" ", "");
        // Trailing characters are cut one at a time until the string fits or only one character
        // remains.
        while (s.length() > 1 && font.method_1727(s) > KEY_MIN_W) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * The cap's right edge is x + H = x + 36, just left of fieldA at x + 38; a 13-wide cap starts
     * at x + 23.
     */
    private int keyX() {
        return x + H - keyW; // bottom row, right edge
    }

    /**
     * With KEY_H 11, the cap spans y + 21 to y + 32, which stays inside the 36-pixel card.
     */
    private int keyY() {
        return y + 21;       // under the field row
    }

    /** Tooltip lines for the keycap when (mx, my) is over it, else null. */
    List<class_2561> keycapTooltipAt(double mx, double my) {
        if (keyTip.isEmpty()) {
            return null;
        }
        // The bounds are half-open like the drawn cap: a 13-wide cap at keyX 100 covers mx 100
        // through 112.
        if (mx < keyX() || mx >= keyX() + keyW || my < keyY() || my >= keyY() + KEY_H) {
            return null;
        }
        return keyTip;
    }

    /**
     * Builds a new list each call, so setTip itself is never modified.
     */
    private static List<class_2561> named(String name, List<class_2561> setTip) {
        List<class_2561> lines = new ArrayList<>(2);
        lines.add(class_2561.method_43470(name));
        lines.addAll(setTip);
        return lines;
    }

    /** Positions every widget relative to the card's origin. */
    void layout(int cx, int cy, int cardWidth, float swapDx) {
        // Also records x, y and width, which render and the keycap hit test use. swapDx shifts
        // only the field contents, not the fields.
        x = cx;
        y = cy;
        width = cardWidth;

        fieldA.x = cx + FIELD_X;
        fieldA.y = cy + 8;
        fieldB.x = fieldA.x + FIELD_W + BRIDGE;
        fieldB.y = cy + 8;
        // Swap animation slides the two field contents in opposite directions.
        fieldA.contentOffset = swapDx;
        fieldB.contentOffset = -swapDx;
        // Clear buttons sit inside the right end of each field.
        clearA.x = fieldA.x + FIELD_W - 11 - 3;
        clearA.y = cy + 8 + 4;
        clearB.x = fieldB.x + FIELD_W - 11 - 3;
        clearB.y = clearA.y;
        // Swap orb centered in the bridge between the fields.
        swap.x = fieldA.x + FIELD_W + BRIDGE / 2 - 7;
        swap.y = cy + 11;
        lamp.x = cx + 25;
        lamp.y = cy + 6;
        // exec keeps a 6-pixel margin from the right edge, and the 12-wide remove button leaves a
        // 4-pixel gap to its left.
        exec.x = cx + cardWidth - 6 - EXEC_W;
        exec.y = cy + 8;
        remove.x = exec.x - 4 - 12;
        remove.y = cy + 12;
    }

    /**
     * The vertical middle of the field row: y + 8 + 10 = y + 18. The route line between the fields
     * is drawn at this y.
     */
    int centerLineY() {
        return y + 8 + FIELD_H / 2;
    }

    void render(class_4587 pose, class_327 font, Theme theme, int accent,
                int mx, int my, boolean view, float pulse, int pulseColor) {
        PanelConfig config = PanelConfig.get();
        Preset p = preset();
        boolean enabled = config.isPresetEnabled(p);
        boolean complete = complete();
        // Hover counts only when view is true and the pointer lies inside the card's width-by-H
        // rectangle.
        boolean over = view && mx >= x && mx < x + width && my >= y && my < y + H;
        hot.setTarget(over ? 1f : 0f);

        float hv = hot.get();
        float pv = pressed.get();
        float ap = appear.get();
        float now = Fx.seconds();

        // Body, then hover tint and a thin rim.
        ThemeManager.drawRoute(pose, x, y, width, H);
        // The 0.01 thresholds skip each overlay while its animated value is near zero.
        if (hv > 0.01f) {
            // At full hover the tint reaches alpha 30. The rim is four 1-pixel strips inset one
            // pixel from the edge.
            Gfx.fill(pose, x + 2, y + 2, x + width - 2, y + H - 2,
                    AnimatedValue.withAlpha(accent, (int) (30f * hv)));
            int line = Fx.fade(accent, 0.45f * hv);
            Quads.beginColor(pose);
            Quads.rect(x + 1, y + 1, x + width - 1, y + 2, line);
            Quads.rect(x + 1, y + H - 2, x + width - 1, y + H - 1, line);
            Quads.rect(x + 1, y + 2, x + 2, y + H - 2, line);
            Quads.rect(x + width - 2, y + 2, x + width - 1, y + H - 2, line);
            Quads.end();
        }
        // pressed lays white (ARGB -1) up to alpha 36, and pulse lays pulseColor up to alpha 70.
        if (pv > 0.01f) {
            Gfx.fill(pose, x + 2, y + 2, x + width - 2, y + H - 2,
                    AnimatedValue.withAlpha(-1, (int) (36f * pv)));
        }
        if (pulse > 0.01f) {
            Gfx.fill(pose, x + 2, y + 2, x + width - 2, y + H - 2,
                    AnimatedValue.withAlpha(pulseColor, (int) (70f * pulse)));
        }
        // The glow phase cycles 0..1 from time plus seed. Pulse takes over the colour once it
        // passes 0.05, and the strength is the larger of 0.8 × hover and pulse.
        if (Fx.movement() && (hv > 0.02f || pulse > 0.05f)) {
            ThemeManager.drawBorderGlow(pose, x + 1, y + 1, width - 2, H - 2,
                    (now * 0.4f + seed) % 1f, pulse > 0.05f ? pulseColor : accent,
                    Math.max(hv * 0.8f, pulse));
        }

        // Accent stripe on the left edge.
        float strip = !enabled ? 0.18f : complete ? 0.55f + 0.4f * hv : 0.28f + 0.2f * hv;
        Quads.beginColor(pose);
        Quads.rect(x + 3, y + 6, x + 5, y + H - 6, Fx.fade(accent, strip));
        Quads.end();

        // Slot plate + ordinal, dimmed when the preset is disabled.
        ThemeManager.drawSlot(pose, x + 6, y + 5, 18, 12);
        // An enabled incomplete preset blends halfway to the accent; a complete one takes the full
        // accent.
        int numColor = !enabled ? theme.mutedText
                : AnimatedValue.lerpColor(theme.mutedText, accent, complete ? 1f : 0.5f);
        // The ordinal is centred in the 18-wide plate by offsetting it (18 − text width) / 2.
        Gfx.draw(font, pose, numberText,
                x + 6 + (18 - font.method_1727(numberText)) / 2f, y + 7, numColor);

        // Route glyph under the ordinal.
        int iconColor = !enabled ? Fx.fade(theme.mutedText, 0.6f)
                : AnimatedValue.lerpColor(complete ? accent : theme.mutedText,
                theme.iconOnButton, hv * 0.6f);
        // Math.round(hv) lifts the glyph one pixel once hover passes 0.5.
        GuiUtil.drawIcon(pose, Icon.ROUTE, x + 7, y + H - 14 - Math.round(hv), 10, iconColor);

        // Hotkey keycap, with an accent underline when bound and enabled.
        ThemeManager.drawSlot(pose, keyX(), keyY(), keyW, KEY_H);
        int keyColor = !keyBound ? Fx.fade(theme.mutedText, 0.7f)
                : AnimatedValue.lerpColor(enabled ? theme.bodyText : theme.mutedText,
                accent, hv * 0.6f);
        Gfx.draw(font, pose, keyText, keyX() + (keyW - font.method_1727(keyText)) / 2f,
                keyY() + 1.5f, keyColor);
        if (keyBound && enabled) {
            Quads.beginColor(pose);
            Quads.rect(keyX() + 2, keyY() + KEY_H - 2, keyX() + keyW - 2,
                    keyY() + KEY_H - 1, Fx.fade(accent, 0.45f + 0.3f * hv));
            Quads.end();
        }

        // Ambient specks rising by the ordinal (deterministic, no RNG).
        if (enabled && Fx.ambient()) {
            // Each speck's phase t runs 0..1 and moves it from y + 30 up to y + 14. Its alpha is
            // sin(t·π), so it fades in and out at both ends. Hover above 0.3 raises the count from
            // 2 to 4.
            int n = hv > 0.3f ? 4 : 2;
            Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
            for (int k = 0; k < n; k++) {
                float t = (now * (0.35f + 0.1f * k) + seed + k * 0.29f) % 1f;
                float px = x + 9 + k * 4 + (float) Math.sin(now * 1.7f + k * 2f + seed) * 1.5f;
                float py = y + H - 6 - t * (H - 20);
                float alpha = (float) Math.sin(t * Math.PI) * (0.5f + 0.4f * hv);
                Quads.sprite(px, py, 3, 3, Fx.DOT_U, Fx.DOT_V, Fx.DOT_S, Fx.DOT_S, Fx.fade(theme.fxTint, alpha));
            }
            Quads.end();
        }

        // The route line spanning the gap between the two fields, with end caps.
        int ly = centerLineY();
        int ax = fieldA.x + FIELD_W;
        int bx = fieldB.x;
        {
            // Line opacity uses the same three cases as the stripe, at lower values.
            int lineColor = Fx.fade(accent,
                    !enabled ? 0.18f : complete ? 0.5f + 0.3f * hv : 0.22f);
            Quads.beginColor(pose);
            Quads.rect(ax, ly, bx, ly + 1, lineColor);
            Quads.rect(ax - 1, ly - 1, ax, ly + 2, lineColor);
            Quads.rect(bx, ly - 1, bx + 1, ly + 2, lineColor);
            Quads.end();
        }
        // Sparks flowing along the line from A to B when the route can run.
        if (enabled && complete && Fx.movement()) {
            Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
            for (int k = 0; k < 2; k++) {
                // The two sparks are half a cycle apart and travel from ax to bx. The −1.5 offset
                // centres the 3-pixel sprite on its position.
                float t = (now * 0.55f + seed + k * 0.5f) % 1f;
                float px = ax + t * (bx - ax) - 1.5f;
                float alpha = (float) Math.sin(t * Math.PI);
                Quads.sprite(px, ly - 1, 3, 3, Fx.DOT_U, Fx.DOT_V, Fx.DOT_S, Fx.DOT_S, Fx.fade(-1, alpha * 0.9f));
            }
            Quads.end();
        }

        boolean dim = !enabled;
        // When view is false, the fields and exec receive a pointer at −10000 so none of them
        // shows hover; the icon buttons take the view flag directly instead.
        int hmx = view ? mx : -10000;
        int hmy = view ? my : -10000;
        fieldA.render(pose, font, hmx, hmy, dim);
        fieldB.render(pose, font, hmx, hmy, dim);
        clearA.render(pose, mx, my, accent, view);
        clearB.render(pose, mx, my, accent, view);
        swap.render(pose, mx, my, accent, view);
        lamp.render(pose, mx, my, accent, view);
        remove.render(pose, mx, my, accent, view);
        exec.render(pose, font, hmx, hmy);

        // The black veil's alpha is (1 − appear) × 190, so appear 0.5 gives 95. The veil is
        // skipped once appear reaches 0.99.
        if (ap < 0.99f) {
            // Dark veil that fades out while the card appears.
            Gfx.fill(pose, x + 1, y + 1, x + width - 1, y + H - 1,
                    (int) ((1f - ap) * 190f) << 24);
        }
    }

    /** A card outline without widgets, veiled by {@code 1 - visible}. */
    static void renderGhost(class_4587 pose, int gx, int gy, int width, float visible) {
        // Draws the same body as render with no widgets. visible 0 gives a black veil of alpha 235
        // and visible 1 gives none; clamp01 keeps out-of-range values inside that span.
        ThemeManager.drawRoute(pose, gx, gy, width, H);
        Gfx.fill(pose, gx + 1, gy + 1, gx + width - 1, gy + H - 1,
                (int) (Fx.clamp01(1f - visible) * 235f) << 24);
    }
}
