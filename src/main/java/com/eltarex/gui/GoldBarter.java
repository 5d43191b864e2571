/*
 * Runs a client-side interaction around the core socket. A double-click on the socket turns it
 * into gold, and the gold can be dragged into a piglin's hands. The piglin admires the gold and
 * throws magma cream back, and dragging the cream onto the socket restores everything.
 * mouseClicked and mouseReleased start and end drags, while render advances the State machine each
 * frame from the time since stateAt and draws the floating item. The core and piglin are passed in
 * on every call rather than stored; the handlers and render share itemX/itemY and the grab offset.
 * Timed states only progress inside render.
 */
package com.eltarex.gui;

import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.lwjgl.glfw.GLFW;

/** Interactive gold, piglin and magma-cream logic for {@link NexusCore}. Pure client-side visual interaction. */
final class GoldBarter {

    /**
     * Double-click rule: the second press must follow the first within this interval of the
     * class_156.method_658 timestamp and within DOUBLE_CLICK_PX pixels of it.
     */
    private static final long DOUBLE_CLICK_MS = 350L;
    private static final float DOUBLE_CLICK_PX = 6.0f;
    /**
     * HIT_RADIUS is the pick distance around the socket or landed cream. SNAP_RADIUS is the larger
     * distance at which released cream counts as over the socket.
     */
    private static final float HIT_RADIUS = 12.0f;
    private static final float SNAP_RADIUS = 22.0f;
    /**
     * Draw sizes in GUI pixels: 18 while dragged, 16 at rest or in flight, and HELD_SIZE times the
     * piglin scale while in the piglin's hands.
     */
    private static final float DRAG_SIZE = 18.0f;
    private static final float REST_SIZE = 16.0f;
    private static final float HELD_SIZE = 17.3f;
    /** Z level items are drawn at, above the panel layer. */
    private static final float Z_FLOATING = 150.0f;

    /**
     * Normal order is ORIGINAL, GOLD_CREATED, GOLD_DRAGGING, PIGLIN_RECEIVING, PIGLIN_ADMIRING,
     * PIGLIN_THROWING, MAGMA_CREAM_LANDED, MAGMA_CREAM_DRAGGING. Failed drops detour through
     * RESETTING.
     */
    enum State {
        ORIGINAL,
        GOLD_CREATED,
        GOLD_DRAGGING,
        PIGLIN_RECEIVING,
        PIGLIN_ADMIRING,
        PIGLIN_THROWING,
        MAGMA_CREAM_LANDED,
        MAGMA_CREAM_DRAGGING,
        /** Gliding the item back to the core socket. */
        RESETTING
    }

    private State state = State.ORIGINAL;
    /**
     * Set only by enter; render measures each state's elapsed time t against it.
     */
    private float stateAt;

    /**
     * Zero means no first click is pending, so the next socket press can only start a new pair.
     */
    private long lastClickMs;
    private float lastClickX;
    private float lastClickY;

    /**
     * Which item the current drag or reset glide draws; the throw windup also flips it to true
     * partway through.
     */
    private boolean cream;

    /** Current on-screen item position (item center, GUI pixels). */
    private float itemX;
    private float itemY;
    /** Cursor offset from the item center — the item keeps its grab point under the cursor. */
    private float grabDx;
    private float grabDy;

    /** Position the reset/receive glide starts from. */
    private float fromX;
    private float fromY;

    /** Landing position relative to the panel origin, so it survives window resizes. */
    private float relX;
    private float relY;
    /**
     * Starts far in the past so landedY's bounce phase u is already beyond 1 and no bounce plays
     * before a real landing.
     */
    private float landedAt = -100.0f;

    /** Throw arc endpoints, fixed when the throw starts so the shot never chases a moving piglin. */
    private float launchX;
    private float launchY;
    private float landX;
    private float landY;

    /** Whether the reset ends on the gold socket or fully on the ready state. */
    private boolean resetToGold;

    /**
     * angle is the in-flight spin of thrown cream. react is the piglin's attention from 0 to 1.
     * lastFrame is -1 while no frame has been timed.
     */
    private float angle;
    private float react;
    private float lastFrame = -1f;
    private boolean overHands;

    private static final float HOVER_REACH = 0.7f;

    State state() {
        return state;
    }

    boolean dragging() {
        return state == State.GOLD_DRAGGING || state == State.MAGMA_CREAM_DRAGGING;
    }

    boolean busy() {
        return state != State.ORIGINAL;
    }

    /**
     * Drops straight back to ORIGINAL from any state, dropping a pending first click and any
     * piglin pose, and puts the normal art back in the socket.
     */
    void reset(NexusCore core, PiglinDecor piglin) {
        state = State.ORIGINAL;
        lastClickMs = 0L;
        angle = 0f;
        react = 0f;
        overHands = false;
        core.setSlot(NexusCore.Slot.NORMAL);
        if (piglin != null) {
            piglin.clearBarter();
        }
    }

    /**
     * A double-click on the core socket creates the gold; a press on the gold
     * or on landed magma cream starts dragging it.
     */
    boolean mouseClicked(double mx, double my, int button, NexusCore core,
                         float panelX, float panelBottom, int vw, int vh) {
        // Only the primary button (0) is handled; every other button falls through unconsumed.
        if (button != 0) {
            return false;
        }
        float now = Fx.seconds();
        switch (state) {
            case ORIGINAL -> {
                // A press off the socket cancels a pending first click, so a double-click needs
                // two consecutive socket presses.
                if (!overSocket(core, mx, my)) {
                    lastClickMs = 0L;
                    return false;
                }
                long t = class_156.method_658();
                float dx = (float) mx - lastClickX;
                float dy = (float) my - lastClickY;
                // Example: presses at t=1000 and t=1300, 3 px apart, pass both checks (300 <= 350,
                // 9 <= 36); a gap of 400 or a 7 px move fails and restarts the pair.
                boolean doubleClick = lastClickMs != 0L && t - lastClickMs <= DOUBLE_CLICK_MS
                        && dx * dx + dy * dy <= DOUBLE_CLICK_PX * DOUBLE_CLICK_PX;
                if (doubleClick) {
                    lastClickMs = 0L;
                    enter(State.GOLD_CREATED, now);
                    core.setSlot(NexusCore.Slot.GOLD);
                    play(class_3417.field_14761, 1.3f, 0.6f);
                    return true;
                }
                // Becomes the first click of a possible pair; false leaves the press to other
                // handlers.
                lastClickMs = t;
                lastClickX = (float) mx;
                lastClickY = (float) my;
                return false;
            }
            case GOLD_CREATED -> {
                if (overSocket(core, mx, my)) {
                    // The drag starts from the socket centre, so the grab offset keeps the ingot's
                    // position relative to the cursor.
                    itemX = socketX(core);
                    itemY = socketY(core);
                    startDrag(false, mx, my, core, now);
                    return true;
                }
                return false;
            }
            case MAGMA_CREAM_LANDED -> {
                // Hit-testing uses landedY, which includes the bounce, so the cream is picked
                // where it is currently drawn.
                if (near(mx, my, landedX(panelX, vw), landedY(panelBottom, vh, now))) {
                    itemX = landedX(panelX, vw);
                    itemY = landedY(panelBottom, vh, now);
                    startDrag(true, mx, my, core, now);
                    return true;
                }
                return false;
            }
            default -> { return false; }
        }
    }

    boolean mouseReleased(double mx, double my, int button, NexusCore core, PiglinDecor piglin,
                          float panelX, float panelBottom, int vw, int vh) {
        // Only an active drag reacts to release; otherwise the event is left unconsumed.
        if (button != 0 || !dragging()) {
            return false;
        }
        // The item is dropped where the cursor lets go, even if no frame has drawn it there yet.
        itemX = clamp((float) mx - grabDx, 8f, vw - 8f);
        itemY = clamp((float) my - grabDy, 8f, vh - 8f);
        // Returns true so the release is consumed even when the drop misses every target.
        release((float) mx, (float) my, core, piglin, panelX, panelBottom, vw, vh);
        return true;
    }

    private void startDrag(boolean isCream, double mx, double my, NexusCore core, float now) {
        cream = isCream;
        // Stores the cursor-to-centre offset; render subtracts it from the mouse each frame so the
        // item does not jump under the cursor.
        grabDx = (float) mx - itemX;
        grabDy = (float) my - itemY;
        /* The core keeps empty source art while the dragged duplicate follows the cursor. */
        if (!isCream) {
            core.setSlot(NexusCore.Slot.EMPTY);
        }
        enter(isCream ? State.MAGMA_CREAM_DRAGGING : State.GOLD_DRAGGING, now);
        // Both drags play this cue; only gold empties the socket.
        play(class_3417.field_15197, 1.1f, 0.35f);
    }

    private void release(float mx, float my, NexusCore core, PiglinDecor piglin,
                         float panelX, float panelBottom, int vw, int vh) {
        float now = Fx.seconds();
        if (state == State.GOLD_DRAGGING) {
            // Gold counts as handed over only if the piglin is ready and the dropped item is
            // inside its hands. Any other drop glides back to the socket.
            if (piglin != null && piglin.ready() && piglin.handsContain(itemX, itemY)) {
                fromX = itemX;
                fromY = itemY;
                enter(State.PIGLIN_RECEIVING, now);
                play(class_3417.field_22263, 1.0f, 0.9f);
            } else {
                // With cream false, startReset sets resetToGold, so the gold glides back and
                // GOLD_CREATED is re-entered.
                startReset(false, now);
            }
        } else if (state == State.MAGMA_CREAM_DRAGGING) {
            /* Releasing the cream over the core socket returns everything to the original state. */
            float dx = itemX - socketX(core);
            float dy = itemY - socketY(core);
            if (dx * dx + dy * dy <= SNAP_RADIUS * SNAP_RADIUS) {
                startReset(false, now);
                resetToGold = false;
            } else {
                // The drop point is clamped 10 px inside the window, then stored relative to the
                // panel so landedX and landedY can rebuild it.
                relX = clamp(itemX, 10f, vw - 10f) - panelX;
                relY = clamp(itemY, 10f, vh - 10f) - panelBottom;
                landedAt = now;
                enter(State.MAGMA_CREAM_LANDED, now);
            }
        }
    }

    private void startReset(boolean toGold, float now) {
        /* Dropped gold goes back into the core socket; cream resets everything. */
        resetToGold = toGold || !cream;
        fromX = itemX;
        fromY = itemY;
        enter(State.RESETTING, now);
    }

    /**
     * Every state change goes through here so stateAt always matches the state; timed states
     * restart from t=0.
     */
    private void enter(State next, float now) {
        state = next;
        stateAt = now;
    }

    void render(class_4587 pose, PiglinDecor piglin, NexusCore core, int vw, int vh,
                float panelX, float panelBottom, int mx, int my) {
        // Clearing lastFrame makes the first dt after the next interaction 0 rather than the whole
        // idle gap.
        if (state == State.ORIGINAL) {
            lastFrame = -1f;
            return;
        }
        boolean needsPiglin = state == State.PIGLIN_RECEIVING || state == State.PIGLIN_ADMIRING
                || state == State.PIGLIN_THROWING;
        // The three piglin states call piglin methods without null checks; if the piglin is
        // missing or not ready, everything resets instead.
        if (needsPiglin && (piglin == null || !piglin.ready())) {
            reset(core, piglin);
            return;
        }

        float now = Fx.seconds();
        boolean move = Fx.movement();
        // dt is capped at 0.1; a 0.5 s stall therefore advances the reaction easing by only 0.1.
        float dt = lastFrame < 0f ? 0f : Math.min(0.1f, now - lastFrame);
        lastFrame = now;

        /*
         * Ends the drag when the button is no longer held, even if no release
         * event reached this screen.
         */
        if (dragging() && !leftButtonDown()) {
            // Position is recomputed from the current mouse first so the fallback release drops
            // the item at the cursor, matching mouseReleased.
            itemX = clamp(mx - grabDx, 8f, vw - 8f);
            itemY = clamp(my - grabDy, 8f, vh - 8f);
            release(mx, my, core, piglin, panelX, panelBottom, vw, vh);
        }

        // Measured after a possible release, so a state just entered here gets t = 0 this frame.
        float t = now - stateAt;
        float sc = piglin != null ? piglin.scale() : 1f;

        switch (state) {
            case GOLD_CREATED -> {
                // Core renders the gold; only ease the piglin back.
                easeReaction(piglin, dt);
            }
            case MAGMA_CREAM_LANDED -> {
                if (piglin != null) {
                    // Cleared every frame while the cream rests, so no leftover barter pose stays
                    // on the piglin.
                    piglin.clearBarter();
                }
                easeReaction(piglin, dt);
                float ax = landedX(panelX, vw);
                float ay = landedY(panelBottom, vh, now);
                drawItem(pose, true, ax, ay, REST_SIZE, 0f);
            }
            case GOLD_DRAGGING, MAGMA_CREAM_DRAGGING -> {
                itemX = clamp(mx - grabDx, 8f, vw - 8f);
                itemY = clamp(my - grabDy, 8f, vh - 8f);
                reactTo(piglin, dt, move);
                drawHolding(pose, piglin, cream, itemX, itemY, now);
            }
            case PIGLIN_RECEIVING -> {
                // Example: with move true, at t=0.275 u=0.5 and easeOutCubic moves the item most
                // of the way into the hands. It arrives at t=0.55, then admiring begins.
                float dur = move ? 0.55f : 0.1f;
                float u = Math.min(1f, t / dur);
                float e = Fx.easeOutCubic(u);
                itemX = fromX + (piglin.holdX() - fromX) * e;
                itemY = fromY + (piglin.holdY() - fromY) * e;
                // The barter pose ramps from 0.7 to 1 as the gold arrives; the trailing NaN leaves
                // the arm argument unset, unlike the throw, which passes an angle.
                piglin.setBarter(0.7f + 0.3f * e, 0f, 1f, itemX, itemY, Float.NaN);
                drawItem(pose, false, itemX, itemY, DRAG_SIZE + (HELD_SIZE * sc - DRAG_SIZE) * e, 0f);
                if (u >= 1f) {
                    enter(State.PIGLIN_ADMIRING, now);
                }
            }
            case PIGLIN_ADMIRING -> {
                // The admire pose's second value reaches 1 after 0.35 s; with move true the ingot
                // bobs 0.8*sc px on a sine.
                float dur = move ? 1.8f : 1.2f;
                itemX = piglin.holdX();
                itemY = piglin.holdY() + (move ? (float) Math.sin(t * 2.2f) * 0.8f * sc : 0f);
                piglin.setBarter(1f, Math.min(1f, t / 0.35f), 1f, itemX, itemY, Float.NaN);
                drawItem(pose, false, itemX, itemY, HELD_SIZE * sc, 0f);
                if (t >= dur) {
                    // Endpoints are captured once: the launch sits 8*sc right of and 10*sc above
                    // the hold point, and the landing sits 20*sc right of the piglin, clamped
                    // inside the window.
                    launchX = piglin.holdX() + 8.0f * sc;
                    launchY = piglin.holdY() - 10.0f * sc;
                    landX = clamp(piglin.rightX() + 20.0f * sc, 10f, vw - 10f);
                    landY = clamp(piglin.seatY() - 7.0f * sc, 10f, vh - 10f);
                    enter(State.PIGLIN_THROWING, now);
                    play(class_3417.field_22264, 1.2f, 0.8f);
                }
            }
            case PIGLIN_THROWING -> renderThrow(pose, piglin, now, t, move, sc, panelX, panelBottom);
            case RESETTING -> {
                // One short smoothstep glide back to the socket.
                float dur = move ? 0.20f : 0.04f;
                float u = Math.min(1f, t / dur);
                // Smoothstep: u=0.25 gives e=0.15625, u=0.5 gives 0.5, so the glide starts and
                // ends slowly.
                float e = u * u * (3f - 2f * u);
                float tx = socketX(core);
                float ty = socketY(core);
                itemX = fromX + (tx - fromX) * e;
                itemY = fromY + (ty - fromY) * e;
                easeReaction(piglin, dt);
                // The item shrinks from 18 to 16 px as it glides; resetToGold false draws cream.
                drawItem(pose, !resetToGold, itemX, itemY, DRAG_SIZE - 2f * e, 0f);
                if (u >= 1f) {
                    // The gold path ends in GOLD_CREATED with the socket refilled. Otherwise react
                    // is zeroed, the pose is cleared and the interaction returns to ORIGINAL.
                    if (resetToGold) {
                        /* Restore a fresh core ingot only after the clone has landed. */
                        enter(State.GOLD_CREATED, now);
                        core.setSlot(NexusCore.Slot.GOLD);
                    } else {
                        core.setSlot(NexusCore.Slot.NORMAL);
                        react = 0f;
                        if (piglin != null) {
                            piglin.clearBarter();
                        }
                        enter(State.ORIGINAL, now);
                        play(class_3417.field_15197, 1.4f, 0.5f);
                    }
                }
            }
            default -> { }
        }
    }

    /** Polls the physical state of the left mouse button. */
    private static boolean leftButtonDown() {
        // Reads the button directly from the game window's GLFW handle, independent of which
        // screen receives events.
        long window = class_310.method_1551().method_22683().method_4490();
        return GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
    }

    // Held gold draws the piglin's attention as it nears the hands;
    // held cream only lets the piglin calm down.
    private void reactTo(PiglinDecor piglin, float dt, boolean move) {
        overHands = false;
        if (piglin == null || !piglin.ready()) {
            return;
        }
        if (cream) {
            easeReaction(piglin, dt);
            return;
        }
        float sc = piglin.scale();
        float dx = itemX - piglin.holdX();
        float dy = itemY - piglin.holdY();
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // Example with sc=1: a distance of 14 or less gives target 1, 49 gives 1 - 35/70 = 0.5,
        // and 84 or more gives 0.
        float target = clamp(1f - (dist - 14f * sc) / (70f * sc), 0f, 1f);
        overHands = piglin.handsContain(itemX, itemY);
        if (overHands) {
            target = 1f;
        }
        // Exponential approach: with move true and dt=0.016, react closes 14.4% of the gap per
        // frame; without move the factor is 64%.
        react += (target - react) * Math.min(1f, dt * (move ? 9f : 40f));
        applyReaction(piglin);
    }

    private void easeReaction(PiglinDecor piglin, float dt) {
        overHands = false;
        if (piglin == null || react <= 0f) {
            return;
        }
        // Drops 5 per second, so full attention fades to zero in 0.2 s.
        react = Math.max(0f, react - dt * 5f);
        applyReaction(piglin);
    }

    private void applyReaction(PiglinDecor piglin) {
        // Values below 0.01 snap to zero and clear the pose, so the piglin does not stay barely
        // reacting.
        if (react < 0.01f) {
            react = 0f;
            piglin.clearBarter();
        } else {
            piglin.setBarter(0.7f * react, 0f, react, itemX, itemY, Float.NaN);
        }
    }

    private void drawHolding(class_4587 pose, PiglinDecor piglin, boolean isCream, float x, float y, float now) {
        pose.method_22903();
        /* Drag duplicate lifts above piglin and slot. */
        pose.method_46416(0f, 0f, Z_FLOATING - 1f);
        Quads.beginColor(pose);
        // A translucent chip with a thin border behind the dragged item.
        float h = DRAG_SIZE / 2f + 2f;
        Quads.rect(x - h, y - h, x + h, y + h, 0x30FFE9A8);
        Quads.rect(x - h, y - h, x + h, y - h + 1f, 0x70FFE9A8);
        Quads.rect(x - h, y + h - 1f, x + h, y + h, 0x70FFE9A8);
        Quads.rect(x - h, y - h, x - h + 1f, y + h, 0x70FFE9A8);
        Quads.rect(x + h - 1f, y - h, x + h, y + h, 0x70FFE9A8);
        // Pulsing corner brackets around the piglin's hands while the item is over them.
        if (overHands && piglin != null) {
            // Bracket radius follows the piglin scale; the pulse swings the fade between 0.3 and
            // 1.0 about 1.3 times per second.
            float r = h * piglin.scale() + 3f;
            float pulse = 0.65f + 0.35f * (float) Math.sin(now * 8f);
            int c = Fx.fade(0xFFFFD84A, pulse);
            float cx = piglin.holdX();
            float cy = piglin.holdY();
            float L = 4f;
            // Eight 4 px by 1 px strips, two per corner, form L shapes around the hold point.
            Quads.rect(cx - r, cy - r, cx - r + L, cy - r + 1f, c);
            Quads.rect(cx - r, cy - r, cx - r + 1f, cy - r + L, c);
            Quads.rect(cx + r - L, cy - r, cx + r, cy - r + 1f, c);
            Quads.rect(cx + r - 1f, cy - r, cx + r, cy - r + L, c);
            Quads.rect(cx - r, cy + r - 1f, cx - r + L, cy + r, c);
            Quads.rect(cx - r, cy + r - L, cx - r + 1f, cy + r, c);
            Quads.rect(cx + r - L, cy + r - 1f, cx + r, cy + r, c);
            Quads.rect(cx + r - 1f, cy + r - L, cx + r, cy + r, c);
        }
        Quads.end();
        // The pose is popped before drawItem so the item gets its own Z_FLOATING translation
        // instead of stacking on this one.
        pose.method_22909();
        drawItem(pose, isCream, x, y, DRAG_SIZE, 0f);
    }

    private void renderThrow(class_4587 pose, PiglinDecor piglin, float now, float t, boolean move,
                             float sc, float panelX, float panelBottom) {
        float wind = move ? 0.34f : 0.05f;
        float swing = move ? 0.16f : 0.03f;
        float flight = move ? 0.50f : 0.12f;
        // With move true the throw is windup 0.34 s, swing 0.16 s, flight from 0.36 s to 0.86 s,
        // and settle 0.5 s; without move the flight runs from 0.07 s to 0.19 s.
        float settle = Math.min(0.5f, flight + 0.02f);
        float flyStart = wind + 0.02f;
        float armHold = -1.15f;
        float armUp = -2.50f;
        float armThrown = -0.40f;

        if (t < wind) {
            // Windup: the gold in the hand swaps to magma cream partway
            // through the charge, then lifts toward the shooting pose.
            float u = t / wind;
            float e = u * u * (3f - 2f * u);
            float arm = armHold + (armUp - armHold) * e;
            itemX = piglin.holdX() + 8f * sc * e;
            itemY = piglin.holdY() - 10f * sc * e;
            // Example: with wind 0.34 the hand shows cream from t of about 0.143 onward.
            cream = t >= 0.42f * wind;
            piglin.setBarter(1f, 1f - 0.5f * e, 1f, itemX, itemY, arm);
            drawItem(pose, cream, itemX, itemY, HELD_SIZE * sc, 0f);
            return;
        }

        float since = t - wind;
        float decay = Math.min(1f, since / settle);
        float d = decay * decay * (3f - 2f * decay);
        float arm;
        // The arm snaps from raised to thrown along v squared during the swing, then eases toward
        // -0.30 by the settle curve d.
        if (since < swing) {
            float v = since / swing;
            arm = armUp + (armThrown - armUp) * v * v;
        } else {
            arm = armThrown + (-0.30f - armThrown) * d;
        }
        // f is the flight fraction, clamped to [0, 1]; before flyStart the cream waits at the
        // launch point.
        float f = Math.min(1f, Math.max(0f, (t - flyStart) / flight));
        if (t < flyStart) {
            itemX = launchX;
            itemY = launchY;
        } else {
            float apex = 28f * sc;
            itemX = launchX + (landX - launchX) * f;
            // The parabola term is zero at both ends and equals apex at f=0.5, so the cream rises
            // 28*sc px above the straight line at mid-flight.
            itemY = launchY + (landY - launchY) * f - 4f * apex * f * (1f - f);
            angle = 260f * Fx.easeOutCubic(f);
        }
        // The piglin's barter pose eases off as the cream flies.
        piglin.setBarter(1f - d, 0.5f * (1f - d), 1f - 0.6f * d, itemX, itemY, arm);
        // Spin is shown only with move true; otherwise the cream flies upright.
        drawItem(pose, true, itemX, itemY, REST_SIZE, move ? angle : 0f);
        // Landing stores the point relative to the panel and stamps landedAt, which starts the
        // bounce in landedY.
        if (f >= 1f && t >= flyStart) {
            relX = landX - panelX;
            relY = landY - panelBottom;
            landedAt = now;
            angle = 0f;
            enter(State.MAGMA_CREAM_LANDED, now);
            play(class_3417.field_14749, 1.3f, 0.5f);
        }
    }

    private static float socketX(NexusCore core) {
        // Socket coordinates are the centre of the core's item square.
        return core.itemX() + core.itemSize() / 2f;
    }

    private static float socketY(NexusCore core) {
        return core.itemY() + core.itemSize() / 2f;
    }

    private static boolean overSocket(NexusCore core, double mx, double my) {
        return near(mx, my, socketX(core), socketY(core));
    }

    private static boolean near(double mx, double my, float x, float y) {
        double dx = mx - x;
        double dy = my - y;
        // Squared distances avoid a square root; a press exactly 12 px away still hits.
        return dx * dx + dy * dy <= HIT_RADIUS * HIT_RADIUS;
    }

    private float landedX(float panelX, int vw) {
        return clamp(panelX + relX, 10f, vw - 10f);
    }

    private float landedY(float panelBottom, int vh, float now) {
        float y = clamp(panelBottom + relY, 10f, vh - 10f);
        // Over 0.45 s after landing, |sin(2πu)| gives two hops that shrink with (1 - u); at u=0.25
        // the cream is 3.75 px up.
        float u = (now - landedAt) / 0.45f;
        if (Fx.movement() && u >= 0f && u < 1f) {
            y -= Math.abs((float) Math.sin(u * Math.PI * 2.0)) * (1f - u) * 5f;
        }
        return y;
    }

    private static void drawItem(class_4587 pose, boolean isCream, float cx, float cy, float size, float degrees) {
        pose.method_22903();
        // Translating to the centre before rotating spins the item about its middle, and drawing
        // at -size/2 keeps it centred.
        pose.method_46416(cx, cy, Z_FLOATING);
        if (degrees != 0f) {
            pose.method_22907(class_7833.field_40718.rotationDegrees(degrees));
        }
        GuiUtil.drawItem(pose, isCream ? GuiUtil.GuiItem.MAGMA_CREAM : GuiUtil.GuiItem.GOLD_INGOT,
                -size / 2f, -size / 2f, size);
        pose.method_22909();
    }

    private static float clamp(float v, float lo, float hi) {
        // If hi is below lo, as in a window narrower than the margins, the result is lo.
        return Math.max(lo, Math.min(hi, v));
    }

    private static void play(class_3414 sound, float pitch, float volume) {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(sound, pitch, volume));
    }
}
