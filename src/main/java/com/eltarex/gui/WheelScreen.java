/*
 * Shows a radial menu of teleport slots built from the panel config, centred near the cursor and
 * clamped so it fits the virtual view. A WheelSession holds the highlight and the confirm/cancel
 * state; mouse movement, scroll, arrow, Tab and digit keys all act through it, and a confirmed
 * slot goes to TeleportCommandManager before closing starts. Each draw call first polls the live
 * wheel key to tell a tap from a hold, then advances the animations and paints decor, segments,
 * hub and hint in scaled virtual space, with tooltips in screen space. method_25426 must run
 * before drawing because it sizes the hover array and computes the layout. Once closing is set,
 * the click, scroll and key handlers return early, and the animated wheel is dismissed when its
 * open value falls below 0.03.
 */
package com.eltarex.gui;

import com.eltarex.client.KeyBindings;
import com.eltarex.command.TeleportCommandManager;
import com.eltarex.config.PanelConfig;
import com.eltarex.config.Preset;
import com.eltarex.config.WheelMode;
import com.eltarex.theme.Icon;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;
import com.eltarex.util.Lang;
import com.eltarex.wheel.WheelLayout;
import com.eltarex.wheel.WheelSession;
import com.eltarex.wheel.WheelSlot;
import com.eltarex.wheel.WheelSlots;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.lwjgl.glfw.GLFW;

/**
 * Ekran koła komendowego.
 *
 * <p>Mechanika:
 * <ul>
 *   <li>domyślnie trzymaj klawisz koła; puszczenie po
 *       zaznaczonym segmencie teleportuje;</li>
 *   <li>krótkie stuknięcie klawisza przełącza koło w tryb
 *       "kliknij segment";</li>
 *   <li>strzałki / kółko myszy przewijają zaznaczenie, Enter /
 *       lewy przycisk potwierdza, Esc anuluje, 1–9 wybierają
 *       trasę po numerze.</li>
 * </ul>
 * Koło rysowane w przestrzeni wirtualnej widoku, z jednolitym
 * skalowaniem.
 */
public class WheelScreen extends ScaledScreen {

    /** Bazowy promień wirtualny (skalowany rozmiarem z konfiguracji). */
    private static final int BASE_RADIUS = 86;

    /** Stosunek promienia dziury do promienia zewnętrznego. */
    private static final float INNER_RATIO = 0.40F;

    /**
     * Gap between neighbouring segments in virtual pixels, measured along the mid radius;
     * renderSegment turns it into degrees so the gap stays the same width for any slot count.
     */
    private static final float GAP_PIXELS = 3.0F;
    /** Progowe opóźnienie (ms) rozdzielające stuknięcie od przyciśnięcia. */
    private static final long TAP_MS = 220L;

    /**
     * Read once per screen; size, opacity, sound, icon and animation settings are all taken from
     * this instance.
     */
    private final PanelConfig config = PanelConfig.get();
    /**
     * Captured at construction; TOGGLE makes the screen start in sticky (click) mode.
     */
    private final WheelMode configuredMode = config.wheelMode();
    /**
     * Fixed for the screen's lifetime; hover, tips and session indices all refer to positions in
     * this list.
     */
    private final List<WheelSlot> slots = WheelSlots.build(config);
    /**
     * The session shares the same list, so highlighted() is an index into slots, negative when
     * nothing is highlighted.
     */
    private final WheelSession session = new WheelSession(slots);
    private final TooltipManager tooltips = new TooltipManager();

    // animacje
    private final AnimatedValue open = new AnimatedValue(0.0F, 20.0F);
    /**
     * Goes from 0 to 1 while a segment is highlighted and fades the direction pointer in and out.
     */
    private final AnimatedValue pointerAmount = new AnimatedValue(0.0F, 14.0F);
    /**
     * Snapped to 1 when a slot runs, then decays to 0; it drives the hub flash and the centre item
     * pop.
     */
    private final AnimatedValue flash = new AnimatedValue(0.0F, 9.0F);
    /**
     * Empty until method_25426 creates one value per slot; renderSegment reads hover[index], so it
     * must be sized before any draw.
     */
    private AnimatedValue[] hover = new AnimatedValue[0];
    /**
     * Offset of the centre item towards the highlighted segment, in virtual pixels.
     */
    private final AnimatedValue itemX = new AnimatedValue(0.0F, 12.0F);
    private final AnimatedValue itemY = new AnimatedValue(0.0F, 12.0F);
    /**
     * Rotation of the centre item in degrees, up to 12 towards the highlighted side.
     */
    private final AnimatedValue tilt = new AnimatedValue(0.0F, 10.0F);

    // cache
    private WheelStyle style = WheelStyle.of(Theme.CLASSIC);
    private GuiUtil.GuiItem centerItem = GuiUtil.GuiItem.COMPASS;
    /**
     * One list of three lines per slot, built in buildTexts and indexed like slots.
     */
    private List<List<class_2561>> tips = new ArrayList<>();
    /**
     * An empty hint is not drawn.
     */
    private String hintText = "";
    private String nearestShort = "";

    /**
     * Outer ring radius, hole radius and hub disc radius, all in virtual pixels and set in
     * method_25426.
     */
    private int radius;
    private int innerRadius;
    private int discRadius;
    /**
     * Wheel centre in virtual coordinates.
     */
    private float centerX, centerY;

    /**
     * Current pointer direction in degrees, the same convention as WheelLayout.centerAngle.
     */
    private float pointerAngle;
    /**
     * Negative marks that no frame has been seen yet, so the first dt is 0.
     */
    private float lastFrameSeconds = -1.0F;
    /**
     * False until the first highlight, so the pointer starts at the target instead of sweeping
     * from its initial angle.
     */
    private boolean pointerInit;
    /**
     * NaN means no previous mouse sample, so the next sample never counts as movement.
     */
    private double lastMouseX = Double.NaN;
    private double lastMouseY = Double.NaN;
    private boolean closing;

    // wejście klawiaturowe
    private boolean sticky;
    /**
     * Set once the wheel key is seen released; in sticky mode only a press after that closes the
     * wheel, so the opening press and its repeats do not.
     */
    private boolean keyWasUp;
    /**
     * Millisecond timestamp of opening, compared with TAP_MS on release.
     */
    private long openedAt;
    /**
     * Recomputed on every draw from the config and Fx, so toggling animations applies while the
     * wheel is open.
     */
    private boolean animated;

    public WheelScreen() {
        super(Lang.tr("eltarex.wheel.title"));
        // Toggle mode opens directly in click mode; hold mode can still switch to it on a short
        // tap.
        this.sticky = this.configuredMode == WheelMode.TOGGLE;
        this.openedAt = class_156.method_658();
        // The open value starts at 0 and animates towards 1 for the entry effect.
        this.open.setTarget(1.0F);
    }

    /**
     * Recomputes layout, styles, hover values and texts; it also runs on resize, when the resizing
     * flag keeps the last mouse sample.
     */
    @Override
    protected void method_25426() {
        Fx.sync();
        // Example: wheelSize 100 gives radius 86 and inner round(34.4) = 34, so the disc is 30;
        // wheelSize 150 gives 129, inner 52, disc 48.
        this.radius = Math.round(BASE_RADIUS * this.config.wheelSize / 100.0F);
        this.innerRadius = Math.round(this.radius * INNER_RATIO);
        this.discRadius = this.innerRadius - 4;
        // Requested virtual area is wider than the ring by 16 per side and taller by 34 per side
        // to leave room for the hint; for radius 86 that is 204 by 240.
        computeScale(2 * (this.radius + 16), 2 * (this.radius + 34));

        class_310 mc = class_310.method_1551();
        // Converts the cursor from window pixels to screen units by the ratio of screen width to
        // window width; Math.max(1, …) avoids dividing by zero for a zero-sized window.
        double mx = mc.field_1729.method_1603() * this.field_22789
                / Math.max(1, mc.method_22683().method_4480());
        double my = mc.field_1729.method_1604() * this.field_22790
                / Math.max(1, mc.method_22683().method_4507());
        // środek koła pod kursorem, przesunięty tak, by koło mieściło się
        // w widoku; gdy widok jest za mały, koło staje na środku.
        float minX = this.radius + 12;
        // The bottom margin is larger than the others so the hint line below the ring stays inside
        // the view.
        float maxX = this.vw - this.radius - 12;
        float minY = this.radius + 12;
        float maxY = this.vh - this.radius - 28;
        // Example: vw 300 and radius 86 give bounds 98 to 202, so a cursor at x 50 puts the centre
        // at 98; with vw 150 the bounds cross and the centre becomes 75.
        this.centerX = maxX < minX ? this.vw / 2.0F
                : Math.max(minX, Math.min(maxX, (float) toVirtual(mx)));
        // The fallback centre sits 8 pixels above the middle to leave space for the hint.
        this.centerY = maxY < minY ? (this.vh - 16) / 2.0F
                : Math.max(minY, Math.min(maxY, (float) toVirtual(my)));

        this.style = WheelStyle.of(ThemeManager.theme());
        this.centerItem = this.style.centerItem(this.config.wheelCenter());
        this.nearestShort = Lang.str("eltarex.wheel.nearest_short");

        // Fresh hover values on each init, so any hover animation restarts from 0 after a resize.
        this.hover = new AnimatedValue[this.slots.size()];
        for (int i = 0; i < this.hover.length; i++) {
            this.hover[i] = new AnimatedValue(0.0F, 18.0F);
        }
        buildTexts();

        // On a plain init the sample is cleared so a cursor already over a segment does not
        // highlight it until it moves; a resize keeps the sample.
        if (!this.resizing) {
            this.lastMouseX = Double.NaN; // zaznaczenie myszą dopiero po jej ruchu
        }
    }

    /**
     * Builds a title, a command preview and a state line for each slot; an unknown preset id gives
     * an empty preview. The hint prefers the no-slots message, then the click hint, then the hold
     * hint.
     */
    private void buildTexts() {
        this.tips = new ArrayList<>(this.slots.size());
        for (WheelSlot slot : this.slots) {
            List<class_2561> lines = new ArrayList<>(3);
            if (slot.kind == WheelSlot.Kind.NEAREST) {
                lines.add(Lang.tr("eltarex.wheel.nearest"));
                lines.add(class_2561.method_43470(TeleportCommandManager.previewNearest()));
            } else {
                lines.add(Lang.tr("eltarex.wheel.route", slot.number));
                Preset preset = this.config.findPreset(slot.presetId);
                lines.add(class_2561.method_43470(preset == null
                        ? "" : TeleportCommandManager.preview(preset)));
            }
            // Any state other than READY or DISABLED gets the empty-slot text.
            switch (slot.state) {
                case READY -> lines.add(Lang.tr("eltarex.wheel.tip.ready"));
                case DISABLED -> lines.add(Lang.tr("eltarex.wheel.tip.disabled"));
                default -> lines.add(Lang.tr("eltarex.wheel.tip.empty"));
            }
            this.tips.add(lines);
        }
        if (this.slots.isEmpty()) {
            this.hintText = Lang.str("eltarex.wheel.no_slots");
        } else if (this.sticky) {
            this.hintText = Lang.str("eltarex.wheel.hint.click");
        } else {
            this.hintText = Lang.str("eltarex.wheel.hint.hold");
        }
    }

    /** Żywy stan klawisza koła — obsługuje też przyciski myszy. */
    private boolean isWheelKeyDown() {
        // Polls GLFW directly for the key currently bound, so hold and release work without key
        // events reaching this screen.
        class_3675.class_306 key = class_3675.method_15981(KeyBindings.WHEEL.method_1428());
        long window = class_310.method_1551().method_22683().method_4490();
        // Mouse-button bindings are read with glfwGetMouseButton; other bindings use the keyboard
        // path below.
        if (key.method_1442() == class_3675.class_307.field_1672) {
            return GLFW.glfwGetMouseButton(window, key.method_1444()) == GLFW.GLFW_PRESS;
        }
        // An unknown key code is treated as not pressed.
        if (key.method_1444() == GLFW.GLFW_KEY_UNKNOWN) {
            return false;
        }
        return class_3675.method_15987(window, key.method_1444());
    }

    /** Ustawia cel; bez animacji wartość od razu przeskakuje do celu. */
    private void setAnimated(AnimatedValue value, float target) {
        value.setTarget(target);
        // With animations off, the value jumps straight to the target.
        if (!this.animated) {
            value.snap(target);
        }
    }

    private void tickSound() {
        // The tick plays only when wheelSound is enabled.
        if (this.config.wheelSound) {
            class_310.method_1551().method_1483().method_4873(
                    class_1109.method_4757(class_3417.field_15015.comp_349(), 1.7F, 0.35F));
        }
    }

    /** Rozpoczyna zamykanie; bez animacji zamyka ekran od razu. */
    private void beginClose() {
        // Makes closing idempotent, so later confirm, cancel or release calls cannot restart it.
        if (this.closing) {
            return;
        }
        this.closing = true;
        // With animation the open value falls towards 0 and the draw pass dismisses the screen
        // below 0.03; without it, method_1507 is called with null at once.
        if (this.animated) {
            this.open.setTarget(0.0F);
        } else {
            class_310.method_1551().method_1507(null);
        }
    }

    private void cancel() {
        // The session is told before closing starts, so later calls to isFinished() return early
        // in the input handlers.
        this.session.cancel();
        beginClose();
    }

    private void confirm() {
        WheelSlot slot = this.session.confirm();
        // When the session yields no slot, nothing happens and the wheel stays open.
        if (slot == null) {
            return;
        }
        run(slot);
    }

    /**
     * Plays a click, starts the flash, triggers the nearest or preset teleport with true as the
     * second argument, then starts closing.
     */
    private void run(WheelSlot slot) {
        if (this.config.wheelSound) {
            GuiUtil.playClick();
        }
        this.flash.snap(1.0F);
        this.flash.setTarget(0.0F);
        if (slot.kind == WheelSlot.Kind.NEAREST) {
            TeleportCommandManager.triggerNearest(true);
        } else {
            TeleportCommandManager.triggerPreset(slot.presetId, true);
        }
        beginClose();
    }

    private void releaseKey() {
        // Skips release handling once closing or finished, so a release after a confirm does
        // nothing.
        if (this.closing || this.session.isFinished()) {
            return;
        }
        // Hold-mode release confirms the highlighted slot; without a result the wheel is
        // cancelled.
        WheelSlot slot = this.session.confirm();
        if (slot != null) {
            run(slot);
        } else {
            cancel();
        }
    }

    /** Odczytuje klawisz koła i obsługuje stuknięcie / puszczenie. */
    private void pollKey() {
        // Called at the start of each draw; it only acts while the key is up.
        if (this.closing) {
            return;
        }
        // In sticky mode a release only records keyWasUp; hold mode decides between tap and
        // release.
        boolean down = isWheelKeyDown();
        if (!down) {
            this.keyWasUp = true;
            if (!this.sticky) {
                // krótkie stuknięcie bez celowania = przełącz w klikalne koło
                if (class_156.method_658() - this.openedAt < TAP_MS
                        && this.session.highlighted() < 0) {
                    // Example: released after 150 ms with nothing highlighted switches to click
                    // mode; released after 400 ms, or with a highlight, goes to releaseKey.
                    this.sticky = true;
                    // With no slots the hint keeps the no-slots message.
                    this.hintText = this.slots.isEmpty() ? this.hintText
                            : Lang.str("eltarex.wheel.hint.click");
                } else {
                    releaseKey();
                }
            }
        }
    }

    /**
     * Draws the wheel; each call also polls the key, advances the timing and updates the highlight
     * from the mouse.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        class_4587 pose = graphics.method_51448();
        Gfx.begin(graphics);
        Fx.sync();
        this.animated = this.config.wheelAnimations && Fx.animations();
        // Without animation the open value snaps, to 0 when closing, so the check below dismisses
        // in the same call.
        if (!this.animated) {
            this.open.snap(this.closing ? 0.0F : 1.0F);
        }
        pollKey();
        float openValue = this.open.get();
        // Dismissal happens here only after the closing animation has nearly finished.
        if (this.closing && openValue < 0.03F) {
            class_310.method_1551().method_1507(null);
            return;
        }
        float seconds = Fx.seconds();
        // dt is capped at 0.1 s so a stalled frame does not jump the pointer; the first frame uses
        // 0.
        float dt = this.lastFrameSeconds < 0.0F ? 0.0F
                : Math.min(0.1F, seconds - this.lastFrameSeconds);
        this.lastFrameSeconds = seconds;

        double vx = toVirtual(mouseX);
        double vy = toVirtual(mouseY);
        // Runs before highlighted is read, so this frame draws the highlight chosen by the current
        // mouse position.
        updateHighlightFromMouse(mouseX, mouseY, vx, vy);

        int count = this.slots.size();
        int highlighted = this.session.highlighted();
        Theme theme = ThemeManager.theme();
        // Re-reads the style when the theme changes; a null theme keeps the cached style.
        if (theme != null && WheelStyle.of(theme) != this.style) {
            this.style = WheelStyle.of(theme); // zmiana motywu przy otwartym kole
            this.centerItem = this.style.centerItem(this.config.wheelCenter());
        }

        // delikatne przyciemnienie gry pod kołem
        Gfx.fill(pose, 0, 0, this.field_22789, this.field_22790,
                Fx.fade(0xFF000000, 0.16F * openValue));

        // Everything up to popScale is drawn in virtual coordinates.
        pushScale(pose);
        // wejście: delikatne powiększenie wokół środka koła
        if (this.animated && Fx.movement()) {
            // Scales by 0.86 plus 0.14 times the eased open value; translate, scale and translate
            // back make the zoom centre on the wheel, not the view origin.
            float zoom = 0.86F + 0.14F * Fx.easeOutCubic(openValue);
            pose.method_22904(this.centerX, this.centerY, 0.0);
            pose.method_22905(zoom, zoom, 1.0F);
            pose.method_22904(-this.centerX, -this.centerY, 0.0);
        }

        // Configured percentage as a fraction, e.g. 80 gives 0.8.
        float opacity = this.config.wheelOpacity / 100.0F;
        for (int i = 0; i < count; i++) {
            // Hover targets are set for each slot, so a segment that loses the highlight animates
            // back to 0.
            setAnimated(this.hover[i], i == highlighted ? 1.0F : 0.0F);
        }

        renderDecor(pose, openValue, seconds);

        // segmenty (zaznaczony rysowany na wierzchu)
        for (int i = 0; i < count; i++) {
            // The highlighted segment is skipped here and drawn last so its enlarged outline and
            // glow sit on top.
            if (i != highlighted) {
                renderSegment(pose, i, count, opacity, openValue, seconds);
            }
        }
        if (highlighted >= 0) {
            renderSegment(pose, highlighted, count, opacity, openValue, seconds);
        }

        renderCenter(pose, highlighted, count, opacity, openValue, seconds, dt);

        if (!this.hintText.isEmpty()) {
            // The hint is trimmed to the view width minus 16 and centred 14 pixels below the ring.
            String fit = GuiUtil.fit(this.field_22793, this.hintText, Math.round(this.vw - 16));
            Gfx.shadow(this.field_22793, pose, fit,
                    this.centerX - this.field_22793.method_1727(fit) / 2.0F,
                    this.centerY + this.radius + 14.0F,
                    Fx.fade(0xFFFFFFFF, 0.85F * openValue));
        }
        popScale(pose);

        // tooltip segmentu — przestrzeń ekranu, nad kołem
        this.tooltips.begin();
        // Tooltips appear only while the wheel is mostly open and not closing; they use raw screen
        // coordinates, outside the scaled pose.
        if (highlighted >= 0 && openValue > 0.85F && !this.closing) {
            this.tooltips.request(this.slots.get(highlighted),
                    this.tips.get(highlighted), mouseX, mouseY);
        }
        this.tooltips.render(pose, this.field_22793, this.field_22789, this.field_22790);
    }

    /**
     * Changes the highlight only on real mouse movement of at least one pixel, so a still cursor
     * does not override keyboard selection.
     */
    private void updateHighlightFromMouse(int mouseX, int mouseY, double vx, double vy) {
        // zaznaczenie zmienia tylko rzeczywisty ruch myszy
        boolean moved = !Double.isNaN(this.lastMouseX)
                && (Math.abs(mouseX - this.lastMouseX) >= 1.0
                || Math.abs(mouseY - this.lastMouseY) >= 1.0);
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;
        if (moved && !this.closing && !this.session.isFinished()) {
            // Hit test in coordinates relative to the centre: the disc radius is the inner bound
            // and 1.8 times the radius the outer bound, so points a little beyond the ring still
            // select.
            int index = WheelLayout.segmentAt((float) (vx - this.centerX),
                    (float) (vy - this.centerY), this.slots.size(),
                    this.discRadius, this.radius * 1.8F);
            // The tick plays only when the session reports the highlight as changed and the new
            // slot is usable.
            if (this.session.highlight(index) && index >= 0
                    && this.slots.get(index).usable()) {
                tickSound();
            }
        }
    }

    /** Dekor tła koła zależny od stylu motywu. */
    private void renderDecor(class_4587 pose, float openValue, float seconds) {
        // Ambient decor runs only when Fx.ambient() and the wheel animation setting both allow it;
        // SOFT_GLOW is a static ring.
        switch (this.style.decor) {
            case SOFT_GLOW -> {
                // A 7-pixel halo outside the ring, fading from 16 percent of the glow colour to
                // transparent.
                WheelGeometry.sector(pose, this.centerX, this.centerY,
                        this.radius, this.radius + 7, -180.0F, 180.0F,
                        Fx.fade(this.style.glow, 0.16F * openValue),
                        Fx.fade(this.style.glow, 0.0F));
            }
            case EMBERS -> {
                if (Fx.ambient() && this.config.wheelAnimations) {
                    Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
                    for (int i = 0; i < 8; i++) {
                        // Each of the 8 embers loops every 1/0.14 ≈ 7.1 s, offset by i/8 so they
                        // are staggered.
                        float t = (seconds * 0.14F + i / 8.0F) % 1.0F;
                        float angle = i * 47.0F + 20.0F * (float) Math
                                .sin(seconds * 0.4F + i);
                        // Example: t 0.5 gives distance radius plus 11 and alpha 0.55 times
                        // openValue, the peak of sin(πt).
                        float distance = this.radius + 3 + t * 16.0F;
                        float a = (float) Math.sin(t * Math.PI) * 0.55F * openValue;
                        float dx = WheelGeometry.pointX(this.centerX, distance, angle);
                        float dy = WheelGeometry.pointY(this.centerY, distance, angle);
                        Quads.sprite(dx - 1.5F, dy - 1.5F, 3.0F, 3.0F, Fx.DOT_U, Fx.DOT_V, Fx.DOT_S, Fx.DOT_S,
                                Fx.fade(this.style.glow, a));
                    }
                    Quads.end();
                }
            }
            case RUNES -> {
                if (Fx.ambient() && this.config.wheelAnimations) {
                    Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
                    for (int i = 0; i < 8; i++) {
                        // Eight glyphs 45° apart orbit at radius plus 12, turning 5° per second.
                        float angle = seconds * 5.0F + i * 45.0F;
                        // Alpha pulses between 0.2 and 0.5, each index out of phase.
                        float a = 0.35F + 0.15F * (float) Math.sin(seconds * 1.3F + i * 1.7F);
                        float dx = WheelGeometry.pointX(this.centerX, this.radius + 12, angle);
                        float dy = WheelGeometry.pointY(this.centerY, this.radius + 12, angle);
                        // The u offset i*8 picks a different atlas column for each glyph.
                        Quads.sprite(dx - 3.5F, dy - 3.5F, 7.0F, 7.0F,
                                i * 8, Fx.RUNE_V, Fx.RUNE_S, Fx.RUNE_S, Fx.fade(this.style.pointer, a * openValue));
                    }
                    Quads.end();
                }
            }
            default -> { }
        }
    }

    /**
     * Draws one segment: fill, optional glow, borders, side edges, the Classic highlight, then
     * icon and number.
     */
    private void renderSegment(class_4587 pose, int index, int count, float opacity,
                               float openValue, float seconds) {
        WheelSlot slot = this.slots.get(index);
        float t = this.hover[index].get();
        // The highlighted segment grows by up to 4 pixels only with animation and movement
        // enabled.
        float grow = this.animated && Fx.movement() ? t * 4.0F : 0.0F;
        float rOut = this.radius + grow;
        float center = WheelLayout.centerAngle(index, count);
        float half = WheelLayout.span(count) / 2.0F;
        float rMid = (this.innerRadius + this.radius) / 2.0F;
        // stała szerokość szczeliny niezależnie od liczby segmentów
        float gap = count <= 1 ? 1.0F
                : (float) Math.toDegrees(GAP_PIXELS / rMid) / 2.0F;
        float from = center - half + gap;
        float to = center + half - gap;

        int base = this.style.fill;
        // Disabled segments are darkened by 40 percent and empty ones by 22 percent before the
        // hover tint.
        if (slot.state == WheelSlot.State.DISABLED) {
            base = AnimatedValue.lerpColor(base, 0xFF000000, 0.4F);
        } else if (slot.state == WheelSlot.State.EMPTY) {
            base = AnimatedValue.lerpColor(base, 0xFF000000, 0.22F);
        }
        // Unusable segments take only 35 percent of the hover tint, so they still respond but stay
        // dim.
        float hv = slot.usable() ? t : t * 0.35F;
        int fill = AnimatedValue.lerpColor(base, this.style.fillHover, hv);
        float a = opacity * openValue;
        // gradient promieniowy: pełniejszy na zewnątrz
        WheelGeometry.sector(pose, this.centerX, this.centerY, this.innerRadius, rOut,
                from, to, Fx.fade(fill, a * 0.82F), Fx.fade(fill, a));

        // obrys: jaśniejszy przy najechaniu
        int border = AnimatedValue.lerpColor(this.style.border, this.style.borderHover, hv);
        // Empty segments get a fainter border.
        float ba = (slot.state == WheelSlot.State.EMPTY ? 0.55F : 0.95F) * openValue;
        // The outer glow band appears only for styles with a glow colour and a visible hover.
        if (this.style.glow != 0 && hv > 0.02F) {
            float pulse = this.animated && Fx.movement()
                    ? 0.85F + 0.15F * (float) Math.sin(seconds * 3.0F) : 1.0F;
            WheelGeometry.sector(pose, this.centerX, this.centerY, rOut, rOut + 4.0F,
                    from, to, Fx.fade(this.style.glow, 0.45F * hv * pulse * openValue),
                    Fx.fade(this.style.glow, 0.0F));
        }
        // A 1.2-pixel outer border; the inner border uses 80 percent of its alpha.
        WheelGeometry.sector(pose, this.centerX, this.centerY, rOut - 1.2F, rOut, from, to,
                Fx.fade(border, ba), Fx.fade(border, ba));
        WheelGeometry.sector(pose, this.centerX, this.centerY, this.innerRadius,
                this.innerRadius + 1.2F, from, to,
                Fx.fade(border, ba * 0.8F), Fx.fade(border, ba * 0.8F));
        // A single segment has no gaps, so side edges are drawn only for two or more.
        if (count > 1) { // boczne krawędzie segmentu przy szczelinach
            WheelGeometry.radial(pose, this.centerX, this.centerY, this.innerRadius,
                    rOut, from, 1.2F, Fx.fade(border, ba * 0.9F));
            WheelGeometry.radial(pose, this.centerX, this.centerY, this.innerRadius,
                    rOut, to, 1.2F, Fx.fade(border, ba * 0.9F));
        }
        // odblask zewnętrznej krawędzi (Classic)
        if (this.style == WheelStyle.of(Theme.CLASSIC)) {
            WheelGeometry.sector(pose, this.centerX, this.centerY, rOut - 2.4F, rOut - 1.2F,
                    from, to, Fx.fade(0xFFFFFFFF, 0.35F * openValue),
                    Fx.fade(0xFFFFFFFF, 0.35F * openValue));
        }

        // zawartość: ikona + numer / tekst
        float cx = WheelGeometry.pointX(this.centerX, rMid, center);
        float cy = WheelGeometry.pointY(this.centerY, rMid, center);
        renderSlotContent(pose, slot, cx, cy, t, openValue);
    }

    /**
     * Lays out the icon and number around the segment centre inside a pushed pose; every push is
     * matched by a pop.
     */
    private void renderSlotContent(class_4587 pose, WheelSlot slot, float cx, float cy,
                                   float t, float openValue) {
        boolean showIcon = this.config.wheelIcons;
        boolean showNumber = this.config.wheelNumbers;
        boolean usable = slot.usable();
        // Alpha factor: 1 for usable, 0.6 for empty, 0.4 for the remaining states.
        float alphaMul = usable ? 1.0F : (slot.state == WheelSlot.State.EMPTY ? 0.6F : 0.4F);
        // Content grows by up to 10 percent with the hover value.
        float scale = 1.0F + (this.animated && Fx.movement() ? 0.1F * t : 0.0F);
        Theme theme = ThemeManager.theme();
        int textColor = usable ? this.style.text : theme.mutedText;
        String number = slot.kind == WheelSlot.Kind.NEAREST
                ? this.nearestShort : Integer.toString(slot.number);

        pose.method_22903();
        pose.method_22904(cx, cy, 0.0);
        pose.method_22905(scale, scale, 1.0F);
        if (showIcon) {
            // The 16-pixel icon is drawn from (-8, -14) above the number, or from (-8, -8) when
            // alone.
            float iy = showNumber ? -14.0F : -8.0F; // bez numeru ikona na środku segmentu
            drawSlotIcon(pose, slot, -8.0F, iy, alphaMul, openValue, theme);
        }
        if (showNumber) {
            float numberScale = showIcon ? 1.0F : 1.5F; // bez ikon numer jest większy
            pose.method_22903();
            // With the icon, the number starts 4 pixels below the centre; without it, it is scaled
            // by 1.5 and starts at -6.
            pose.method_22904(0.0, showIcon ? 4.0 : -4.0 * numberScale, 0.0);
            pose.method_22905(numberScale, numberScale, 1.0F);
            Gfx.shadow(this.field_22793, pose, number, -this.field_22793.method_1727(number) / 2.0F, 0.0F,
                    Fx.fade(textColor, alphaMul * openValue));
            pose.method_22909();
        }
        pose.method_22909();
    }

    /**
     * Picks the slot icon by kind and state; disabled slots also get a small cross marker at the
     * top right.
     */
    private void drawSlotIcon(class_4587 pose, WheelSlot slot, float ix, float iy,
                              float alphaMul, float openValue, Theme theme) {
        int left = Math.round(ix);
        int top = Math.round(iy);
        if (slot.kind == WheelSlot.Kind.NEAREST) {
            if (slot.usable()) {
                GuiUtil.drawItem(pose, GuiUtil.GuiItem.COMPASS, left, top, 16);
            } else {
                GuiUtil.drawIcon(pose, Icon.PLAYER, left, top, 16,
                        Fx.fade(theme.mutedText, alphaMul * openValue));
            }
        } else if (slot.state == WheelSlot.State.EMPTY) {
            GuiUtil.drawIcon(pose, Icon.PLUS, left, top, 16,
                    Fx.fade(theme.mutedText, alphaMul * openValue));
        } else {
            // Accent colours cycle by route number, e.g. with 4 accents route 6 uses index (5 % 4)
            // = 1.
            int accent = theme.routeAccents[(slot.number - 1) % theme.routeAccents.length];
            GuiUtil.drawIcon(pose, Icon.ROUTE, left, top, 16,
                    slot.usable() ? Fx.fade(accent, openValue)
                            : Fx.fade(theme.mutedText, alphaMul * openValue));
        }
        if (slot.state == WheelSlot.State.DISABLED) {
            GuiUtil.drawIcon(pose, Icon.CLOSE, left + 9, top - 1, 9,
                    Fx.fade(0xFFE05560, 0.9F * openValue)); // znacznik wyłączonej trasy
        }
    }

    /**
     * Draws the hub disc, ring, flash, direction pointer and the centre item, which leans towards
     * the highlight.
     */
    private void renderCenter(class_4587 pose, int highlighted, int count,
                              float opacity, float openValue, float seconds, float dt) {
        boolean any = highlighted >= 0;
        setAnimated(this.pointerAmount, any ? 1.0F : 0.0F);
        float t = this.pointerAmount.get();
        // The angle keeps its last value when nothing is highlighted, so the pointer fades out
        // still facing its last target.
        if (any) { // wskaźnik obraca się najkrótszą drogą
            float target = WheelLayout.centerAngle(highlighted, count);
            if (this.pointerInit && this.animated) {
                // Moves a fraction min(1, dt*16) of the shortest remaining turn; at dt ≈ 0.0167 s
                // that is about 27 percent each frame.
                this.pointerAngle += WheelLayout.shortestDelta(this.pointerAngle, target)
                        * Math.min(1.0F, dt * 16.0F);
            } else {
                this.pointerAngle = target;
                this.pointerInit = true;
            }
        }
        float f = this.flash.get();
        // The disc is 0.25 more opaque than the segments, capped at 1; opacity 0.8 gives 1.0.
        float discOpacity = Math.min(1.0F, opacity + 0.25F) * openValue;
        int hub = this.style.centerFill;
        int ringColor = AnimatedValue.lerpColor(this.style.border, this.style.borderHover, t);

        WheelGeometry.sector(pose, this.centerX, this.centerY, 0.0F, this.discRadius,
                -180.0F, 180.0F, Fx.fade(hub, discOpacity * 0.9F), Fx.fade(hub, discOpacity));
        WheelGeometry.sector(pose, this.centerX, this.centerY, this.discRadius - 1.2F, this.discRadius,
                -180.0F, 180.0F, Fx.fade(ringColor, 0.95F * openValue),
                Fx.fade(ringColor, 0.95F * openValue));
        // Hub flash overlay, visible while the flash value is above 0.01.
        if (f > 0.01F) { // błysk przy uruchomieniu trasy
            WheelGeometry.sector(pose, this.centerX, this.centerY, 0.0F, this.discRadius,
                    -180.0F, 180.0F,
                    Fx.fade(0xFFFFFFFF, 0.35F * f * openValue),
                    Fx.fade(0xFFFFFFFF, 0.1F * f * openValue));
        }
        // wskaźnik kierunku — subtelny, wyłącznie przy zaznaczeniu
        if (count > 0 && t > 0.01F) {
            // The pointer fades in with pointerAmount, from 25 percent at a faint highlight to
            // full.
            WheelGeometry.pointer(pose, this.centerX, this.centerY,
                    this.innerRadius - 0.5F, this.discRadius - 6, this.pointerAngle,
                    6.0F, Fx.fade(this.style.pointer, (0.25F + 0.75F * t) * openValue));
        }

        // przedmiot w centrum przesuwa się w stronę zaznaczonego segmentu
        float dx = any ? (float) Math.sin(Math.toRadians(this.pointerAngle)) : 0.0F;
        // Angle 0 gives (0, -1), pointing up; 90° gives (1, 0), pointing right.
        float dy = any ? -(float) Math.cos(Math.toRadians(this.pointerAngle)) : 0.0F;
        boolean motion = this.animated && Fx.movement();
        // The item moves 3 pixels towards the highlight and tilts up to 12°; without motion all
        // three return to 0.
        setAnimated(this.itemX, motion ? dx * 3.0F : 0.0F);
        setAnimated(this.itemY, motion ? dy * 3.0F : 0.0F);
        setAnimated(this.tilt, motion && any ? dx * 12.0F : 0.0F);
        // Idle bob of ±0.8 pixels.
        float bob = motion ? (float) Math.sin(seconds * 2.2F) * 0.8F : 0.0F;

        // The item grows by up to 28 percent during the flash.
        float pop = 1.0F + 0.28F * f;
        // Item size is 1.15 times the disc radius, capped at 26; a disc of 30 gives 26, a disc of
        // 20 gives 23.
        float size = Math.min(26.0F, this.discRadius * 1.15F);
        pose.method_22903();
        // Translate, rotate, then scale, so tilt and pop turn around the item's own centre.
        pose.method_22904(this.centerX + this.itemX.get(), this.centerY + this.itemY.get() + bob, 0.0);
        pose.method_22907(class_7833.field_40718.rotationDegrees(this.tilt.get()));
        pose.method_22905(pop, pop, 1.0F);
        GuiUtil.drawItem(pose, this.centerItem, -size / 2.0F, -size / 2.0F, size);
        pose.method_22909();
    }

    /**
     * Handles mouse clicks; every click returns true, so none falls through to other handlers.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.closing || this.session.isFinished()) {
            return true;
        }
        // Button 1 cancels; button 0 selects the segment under the cursor and confirms it.
        if (button == 1) {
            cancel();
            return true;
        }
        if (button == 0) {
            int index = WheelLayout.segmentAt((float) (toVirtual(mouseX) - this.centerX),
                    (float) (toVirtual(mouseY) - this.centerY), this.slots.size(),
                    this.discRadius, this.radius * 1.8F);
            // The off-wheel result from segmentAt is passed on as well; what confirm does with it
            // depends on the session.
            this.session.highlight(index); // zaznacz kliknięty segment przed potwierdzeniem
            confirm();
        }
        return true;
    }

    /**
     * Scrolling down (negative deltaY) moves forward, scrolling up moves back; the method returns
     * true in every case.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double deltaY) {
        if (!this.closing && !this.session.isFinished() && deltaY != 0.0
                && this.session.move(deltaY < 0.0 ? 1 : -1)) {
            tickSound();
        }
        return true;
    }

    /**
     * Maps top-row and keypad digits 1 to 9 to their value; any other key, including 0, gives 0.
     */
    private static int digitOf(int keyCode) {
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
            return keyCode - GLFW.GLFW_KEY_0;
        }
        if (keyCode >= GLFW.GLFW_KEY_KP_1 && keyCode <= GLFW.GLFW_KEY_KP_9) {
            return keyCode - GLFW.GLFW_KEY_KP_0;
        }
        return 0;
    }

    /**
     * Handles key presses while the wheel is open; keys it does not use are passed to the
     * superclass.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (this.closing || this.session.isFinished()) {
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            cancel();
            return true;
        }
        // In hold mode wheel-key presses are consumed without action.
        if (KeyBindings.WHEEL.method_1417(keyCode, scanCode)) {
            // In sticky mode a new press after a release cancels, and repeats before the release
            // are ignored.
            if (this.sticky && this.keyWasUp) {
                cancel(); // ponowne naciśnięcie zamyka koło
            }
            return true; // autopowtórzenia ignorowane
        }
        switch (keyCode) {
            // Enter, keypad Enter and Space confirm the current highlight.
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_SPACE -> {
                confirm();
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_DOWN -> {
                if (this.session.move(+1)) {
                    tickSound();
                }
                return true;
            }
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_UP -> {
                if (this.session.move(-1)) {
                    tickSound();
                }
                return true;
            }
            case GLFW.GLFW_KEY_TAB -> {
                // Tab moves forward and Shift+Tab backwards.
                if (this.session.move((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : +1)) {
                    tickSound();
                }
                return true;
            }
            default -> {
                int digit = digitOf(keyCode);
                if (digit > 0) {
                    // Digits select a route by number; without a matching slot the key is consumed
                    // and the wheel stays open.
                    WheelSlot slot = this.session.confirmRoute(digit);
                    if (slot != null) {
                        run(slot);
                    }
                    return true;
                }
                return super.method_25404(keyCode, scanCode, modifiers);
            }
        }
    }

    /**
     * Handles key releases; a release of the wheel key marks keyWasUp, as pollKey also does.
     */
    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        if (KeyBindings.WHEEL.method_1417(keyCode, scanCode)) {
            this.keyWasUp = true;
        }
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Goes through cancel so the session is told before closing.
        cancel();
    }

    @Override
    public boolean method_25421() {
        // Returns false instead of the default result.
        return false;
    }
}
