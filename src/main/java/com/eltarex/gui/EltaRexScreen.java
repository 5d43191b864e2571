/*
 * Builds and runs the route panel: each (re)init rereads the config into cached texts, route cards
 * and buttons, and each frame derives the layout again from eased animation values before drawing
 * and collecting tooltips. Cards mirror the presets whose showInMenu flag is set. syncCards
 * matches them by id and turns vanished ones into fading ghosts, and rebuildNav must follow so
 * keyboard navigation sees the same widgets. Card actions arrive through the Host callbacks, edit
 * the preset found by id, save the config and refresh texts. Closing only starts an exit
 * animation; the frame that sees it nearly finished hands the client a null screen.
 */
package com.eltarex.gui;

import com.eltarex.client.KeyBindings;
import com.eltarex.client.NearestClient;
import com.eltarex.client.Notice;
import com.eltarex.command.TeleportCommandManager;
import com.eltarex.config.PanelConfig;
import com.eltarex.config.Preset;
import com.eltarex.config.PresetList;
import com.eltarex.player.PlayerListManager;
import com.eltarex.theme.Icon;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;
import com.eltarex.util.Lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;

/**
 * The main single-column panel: nearest helper, routes list, add/history/settings/close,
 * and a status area for the last notice.
 * <p>
 * The list grows with the number of routes up to three rows; past that it stops growing,
 * clips the list and scrolls instead, with a scrollbar on the right edge.
 * <p>
 * Keyboard navigation moves between the controls, and the list scrolls to follow the
 * focused control. Focused controls show their tooltip.
 */
public class EltaRexScreen extends ScaledScreen implements PresetCard.Host {

    // Core layout constants, in virtual scaled-GUI pixels.
    private static final int PANEL_W = 348;
    /**
     * PAD is the inner margin on both sides and below the footer; a full row is what the 348-wide
     * panel leaves after two margins.
     */
    private static final int PAD = 10;
    private static final int ROW_W = 328;      // PANEL_W - 2 * PAD
    /**
     * Cards are 10 px narrower than a row so the scrollbar fits beside them: the bar starts at rx
     * + 318 + 4 = rx + 322, still inside the 328 px row.
     */
    private static final int CARD_W = 318;
    private static final int NEAREST_H = 34;
    private static final int GAP = 4;
    private static final int TOP_H = 40;
    private static final int HEADER_H = 16;
    private static final int ADD_H = 18;
    private static final int STATUS_H = 22;
    private static final int FOOTER_H = 20;
    /**
     * The list viewport never grows past three card rows; with more routes the extra cards are
     * reached by scrolling.
     */
    private static final int MAX_ROWS = 3;

    private static final int SOCKET_OVERHANG = 14;
    private static final int PIGLIN_SEAT_INSET = 3;

    private static final int ICON_X = 8;
    private static final int CONTENT_X = 30;
    private static final int EXEC_W = 26;

    /**
     * Dynamic texts (nearest-player line, command preview, card texts) are rebuilt only on every
     * tenth tick, not every frame.
     */
    private static final int REFRESH_TICKS = 10; // 0.5 s
    /**
     * Used for the route counter once the limit is reached and as the pulse colour for error
     * notices.
     */
    private static final int WARNING_COLOR = 0xFFE05560;
    /**
     * How long, in milliseconds, a first remove press stays armed; a second press inside this
     * window removes the route.
     */
    private static final long ARM_MS = 2600L;
    /**
     * Marker stored in lastTriggered and resultRow for the nearest-player row, so the result pulse
     * can land there instead of on a card.
     */
    private static final String NEAREST = "nearest";

    /** A card that is being removed: keeps rendering while it fades out on its slot. */
    private static final class Ghost {
        final float contentY;          // frozen position inside the scrolled content
        /**
         * Starts at 1 and is aimed at 0 in the constructor; renderList drops the ghost once this
         * falls below 0.03.
         */
        final AnimatedValue visible = new AnimatedValue(1f, 13f);

        Ghost(float contentY) {
            this.contentY = contentY;
            visible.setTarget(0f);
        }
    }

    /**
     * Entrance and exit progress, 0 closed and 1 open: input is blocked below 0.9, tooltips need
     * more than 0.9, and a closing screen is dismissed below 0.03.
     */
    private final AnimatedValue open = new AnimatedValue(0f, 16f);
    private final AnimatedValue backdrop = new AnimatedValue(0f, 16f);
    /**
     * Set only by the close path and never cleared in this class; while set, hover, list input and
     * the piglin are off.
     */
    private boolean closing;
    private int tickCounter;
    /**
     * Counts init calls so that any non-resize call after the first replays the entrance
     * animation.
     */
    private int initCount;

    // panel geometry (recomputed for every window size)
    private int panelX, panelY, panelH;
    /**
     * Virtual y positions of each band, written by updateLayout every frame; listH is the eased
     * viewport height rounded to whole pixels.
     */
    private int nearestY, headerY, listY, listH, addY, statusY, footerY;
    /**
     * Eased viewport height, so the list grows or shrinks smoothly when rows are added or removed.
     */
    private final AnimatedValue viewH = new AnimatedValue(0f, 16f);
    /**
     * Makes the viewport snap only on the first init, so a later re-init does not cut a running
     * height animation short.
     */
    private boolean viewInit;
    private boolean nearestShown;

    // widgets
    private final List<UiButton> buttons = new ArrayList<>();
    /**
     * The same buttons as in buttons, seen as widgets for the tooltip pass; both lists are
     * refilled on every init.
     */
    private final List<UiWidget> staticWidgets = new ArrayList<>();
    private UiButton nearestExec;
    private UiButton addButton;
    private final KeyNav keyNav = new KeyNav();
    private final TooltipManager tooltips = new TooltipManager();

    // ---- decorative overlays --------------------------------------------------
    private NexusCore core;          // centre socket
    private PiglinDecor piglin;      // decorative bartering piglin, created on demand
    private final GoldBarter barter = new GoldBarter();

    // routes
    private final List<PresetCard> cards = new ArrayList<>();
    private final List<Ghost> ghosts = new ArrayList<>();
    private final PresetCard.Tips tips = new PresetCard.Tips();
    /**
     * False until the first syncCards; before that, cards appear at full opacity and removed cards
     * leave no ghost, so opening the panel does not animate every row in.
     */
    private boolean cardsSynced;

    // scrolling
    private final AnimatedValue scroll = new AnimatedValue(0f, 20f);
    /**
     * Scroll offset the list heads for, in content pixels, kept within 0 .. maxScroll; scroll
     * eases toward it, while a bar drag snaps scroll onto it.
     */
    private float scrollTarget;

    // scrollbar
    private final AnimatedValue barHot = new AnimatedValue(0f, 16f);
    /**
     * True from a press on the scrollbar strip until the next mouse release or close; while set,
     * drags move the list and card hover is off.
     */
    private boolean draggingBar;
    /**
     * Pointer distance from the thumb top at the press, so the thumb does not jump under the
     * cursor.
     */
    private float dragOffset;

    private UiWidget lastFocus;      // focused widget last frame, to follow with scroll
    /**
     * Id of the card whose remove button was pressed once, empty for none; armedUntil holds the
     * deadline as a class_156.method_658 time in milliseconds.
     */
    private String armedId = "";
    private long armedUntil;
    /**
     * Counts cards ever created on this screen; it only feeds the per-card value passed to the
     * PresetCard constructor.
     */
    private int cardCounter;

    // anims
    private final AnimatedValue nearestHover = new AnimatedValue(0f, 14f);
    private final AnimatedValue nearestPress = new AnimatedValue(0f, 9f);
    private final AnimatedValue addHover = new AnimatedValue(0f, 14f);

    // cached text & tooltips
    private class_2561 nearestTitle = class_2561.method_30163("");
    private String nearestCommand = "";
    private List<class_2561> nearestTip = List.of();
    private String nearestInfo = "";
    /**
     * True when a nearest player is known, which tints the info line with the accent.
     */
    private boolean nearestIsLoaded;
    private String titleText = "";
    private String routesText = "";
    private List<class_2561> closeTip = List.of();
    private List<class_2561> historyTip = List.of();
    private List<class_2561> addTip = List.of();
    private List<class_2561> addMaxTip = List.of();
    private List<class_2561> slotEmptyTip = List.of();
    private List<class_2561> slotSetTip = List.of();

    // result flash
    private String lastTriggered = "";
    /**
     * Start time of the notice already pulsed; a notice with a different start time counts as new.
     */
    private long seenNoticeAt;
    /**
     * Fades from 1 to 0 after each new notice and drives the card, nearest-row and status
     * highlights.
     */
    private final AnimatedValue resultPulse = new AnimatedValue(0f, 2.6f);
    private int resultColor = 0xFFFFFFFF;
    /**
     * The card id or NEAREST that was last triggered when the latest notice arrived; that row
     * receives the pulse.
     */
    private String resultRow = "";

    /**
     * Starts the entrance: open and backdrop are aimed at 1 from 0.
     */
    public EltaRexScreen() {
        super(Lang.tr("eltarex.title"));
        open.setTarget(1f);
        backdrop.setTarget(1f);
    }

    /**
     * Visible row count, at least one so an empty list still has room for its placeholder, at most
     * MAX_ROWS: 0 cards give 1, 5 cards give 3.
     */
    private static int rowsFor(int cards) {
        return Math.max(1, Math.min(MAX_ROWS, cards));
    }

    /**
     * Viewport height for a card count: its rows plus the gaps between them, so three rows give 3
     * * H + 2 * GAP.
     */
    private static int viewportFor(int cards) {
        int rows = rowsFor(cards);
        return rows * PresetCard.H + (rows - 1) * PresetCard.GAP;
    }

    /**
     * The fixed bands add up to 138 px (40 top, 16 header, 4 + 18 + 4 + 22 + 4 + 20 below the list
     * and 10 bottom pad); the nearest row adds 38 more, then the viewport.
     */
    private int panelHeightFor(int viewport) {
        return TOP_H + (nearestShown ? NEAREST_H + GAP : 0)
                + HEADER_H + viewport + GAP + ADD_H + GAP + STATUS_H + GAP + FOOTER_H + PAD;
    }

    /**
     * Total height of all cards with their gaps, 0 when there are none; unlike viewportFor it is
     * not capped at three rows.
     */
    private int contentHeight() {
        int n = cards.size();
        return n == 0 ? 0 : n * PresetCard.H + (n - 1) * PresetCard.GAP;
    }

    /**
     * Largest scroll offset for a viewport, never negative; when all cards fit, the result is 0.
     */
    private float maxScroll(int viewport) {
        return Math.max(0f, contentHeight() - viewport);
    }

    /**
     * Runs on every (re)init, including on resize and when a sub-screen returns here: it refreshes
     * the animation sync, localised texts, cards and all widgets, then restores focus and layout.
     * Widgets are created at 0,0 and placed by updateLayout.
     */
    @Override
    protected void method_25426() {
        PanelConfig cfg = PanelConfig.get();
        Fx.sync();
        // Because && short-circuits, initCount only advances when not resizing, and the first such
        // call, the opening one, is skipped since the constructor already started the entrance.
        if (!resizing && initCount++ > 0 && !closing) {
            // a re-init that is not a resize is a fresh open: restart the entrance
            open.snap(0f);
            open.setTarget(1f);
            // The backdrop stays fully shown, so only the panel replays its entrance.
            backdrop.snap(1f);
        }

        // Read once per init: a changed showInMenu takes effect at the next init, which also
        // rebuilds the navigation and the panel height.
        nearestShown = cfg.main.showInMenu;
        nearestTitle = Lang.tr("eltarex.button.main.name");
        titleText = Lang.str("eltarex.title").toUpperCase(Locale.ROOT);
        routesText = Lang.str("eltarex.menu.routes").toUpperCase(Locale.ROOT);
        closeTip = List.of(Lang.tr("eltarex.menu.close"));
        historyTip = List.of(Lang.tr("eltarex.menu.history"),
                Lang.tr("eltarex.menu.history.tip"));
        slotEmptyTip = List.of(Lang.tr("eltarex.menu.select_player"),
                Lang.tr("eltarex.tip.slot_empty"));
        slotSetTip = List.of(Lang.tr("eltarex.tip.slot_set"));
        tips.swap = List.of(Lang.tr("eltarex.tip.swap.t"),
                Lang.tr("eltarex.tip.swap.d"));
        tips.swapEmpty = List.of(Lang.tr("eltarex.tip.swap.t"),
                Lang.tr("eltarex.tip.swap_empty"));
        tips.clear = List.of(Lang.tr("eltarex.tip.clear.t"),
                Lang.tr("eltarex.tip.clear.d"));
        tips.remove = List.of(Lang.tr("eltarex.tip.remove.t"),
                Lang.tr("eltarex.tip.remove.d"));
        tips.removeConfirm = List.of(Lang.tr("eltarex.tip.remove_confirm.t"),
                Lang.tr("eltarex.tip.remove_confirm.d"));
        tips.lampOn = List.of(Lang.tr("eltarex.tip.lamp_on.t"),
                Lang.tr("eltarex.tip.lamp_on.d"));
        tips.lampOff = List.of(Lang.tr("eltarex.tip.lamp_off.t"),
                Lang.tr("eltarex.tip.lamp_off.d"));
        addTip = List.of(Lang.tr("eltarex.tip.add.t"),
                Lang.tr("eltarex.tip.add.d", PresetList.MAX_PRESETS));
        addMaxTip = List.of(Lang.tr("eltarex.tip.add_max.t"),
                Lang.tr("eltarex.tip.add_max.d", PresetList.MAX_PRESETS));

        // The core is rebuilt on each init with freshly localised tooltip lines.
        core = new NexusCore(List.of(Lang.tr("eltarex.nexus.title"),
                Lang.tr("eltarex.nexus.line1"), Lang.tr("eltarex.nexus.line2")));
        // Cards are synced before the viewport snap and rebuildNav below, which both read the card
        // list.
        syncCards();

        // The scale is fitted to the tallest possible panel (three rows, plus the nearest row when
        // shown) plus 14 px, so it does not change as routes are added or removed.
        int maxPanelH = panelHeightFor(viewportFor(MAX_ROWS));
        computeScale(PANEL_W, maxPanelH + 14);

        buttons.clear();
        staticWidgets.clear();
        // Records NEAREST as the row to pulse and restarts the press flash; the panel closes only
        // if triggerNearest returns true and closeAfterTeleport is set.
        nearestExec = new UiButton(0, 0, EXEC_W, 20, null, () -> {
            lastTriggered = NEAREST;
            nearestPress.snap(1f);
            nearestPress.setTarget(0f);
            if (TeleportCommandManager.triggerNearest(false) && cfg.closeAfterTeleport) {
                method_25419();
            }
        }).icon(Icon.PLAY).active(cfg::isNearestEnabled).tooltip(() -> nearestTip);

        // The add button turns inactive and shows the at-limit tooltip once the config holds
        // MAX_PRESETS presets; both checks count every preset, hidden ones included.
        addButton = new UiButton(0, 0, ROW_W, ADD_H, () -> Lang.tr("eltarex.menu.add_route"),
                this::addRoute)
                .icon(Icon.PLUS)
                .active(() -> cfg.presets.size() < PresetList.MAX_PRESETS)
                .tooltip(() -> cfg.presets.size() < PresetList.MAX_PRESETS ? addTip : addMaxTip);

        // History and settings share the 292 px left of the close button, 146 each, so the footer
        // fills the 328 px row as 146 + 4 + 146 + 4 + 28.
        int hw = 146;
        UiButton history = new UiButton(0, 0, hw, 20, () -> Lang.tr("eltarex.menu.history"),
                () -> class_310.method_1551().method_1507(new HistoryScreen(this)))
                .icon(Icon.HISTORY).tooltip(() -> historyTip);
        UiButton settings = new UiButton(0, 0, 292 - hw, 20,
                () -> Lang.tr("eltarex.menu.settings"),
                () -> class_310.method_1551().method_1507(new SettingsScreen(this)))
                .icon(Icon.GEAR);
        UiButton close = new UiButton(0, 0, 28, 20, null, this::method_25419)
                .icon(Icon.CLOSE).tooltip(() -> closeTip);
        // This order is both the draw order and the click-test order in the mouse handler.
        buttons.add(nearestExec);
        buttons.add(addButton);
        buttons.add(history);
        buttons.add(settings);
        buttons.add(close);
        staticWidgets.addAll(buttons);

        // footerButtons is filled here and read by rebuildNav and updateLayout, so both must run
        // after this point.
        footerButtons[0] = history;
        footerButtons[1] = settings;
        footerButtons[2] = close;

        // size the viewport once; later changes ease towards the target
        if (!viewInit) {
            viewH.snap(viewportFor(cards.size()));
            viewInit = true;
        }
        // An Enter that opened a sub-screen was released there, so the panel forgets it holds one.
        keyNav.keyReleased(GLFW.GLFW_KEY_ENTER);
        // keep the focused control across a re-init
        rebuildNav(keyNav.focusedIndex());
        // Texts come before layout: refreshDynamic fits the nearest texts and cards, and
        // updateLayout then places every widget for the current window.
        refreshDynamic();
        updateLayout();
    }

    /** The footer buttons: history, settings, close. */
    private final UiButton[] footerButtons = new UiButton[3];

    /** Rebuilds the keyboard navigation over the current controls, keeping the focus. */
    private void rebuildNav(int keep) {
        // Navigation order is the nearest button (only when its row is shown), each card's widgets
        // top to bottom, add, then the three footer buttons.
        keyNav.clear();
        if (nearestShown) {
            keyNav.add(nearestExec);
        }
        for (PresetCard card : cards) {
            keyNav.addAll(card.widgets());
        }
        keyNav.add(addButton);
        keyNav.add(footerButtons[0]);
        keyNav.add(footerButtons[1]);
        keyNav.add(footerButtons[2]);
        // A negative keep skips the restore; otherwise the old index is clamped to the new last
        // control, so index 11 in a list shrunk to 9 entries becomes 8.
        if (keep >= 0) {
            keyNav.restore(Math.min(keep, keyNav.size() - 1));
        }
        // Recording the focus here keeps followKeyboardFocus from taking the rebuild for a focus
        // move and scrolling.
        lastFocus = keyNav.focusedWidget();
    }

    // ---- card list maintenance ----------------------------------------------

    private void syncCards() {
        // Matches cards with presets by id: only presets with showInMenu count, kept cards keep
        // their animation state, and the list is rebuilt in config order.
        PanelConfig cfg = PanelConfig.get();
        List<Preset> visible = new ArrayList<>();
        for (Preset p : cfg.presets) {
            if (p.showInMenu) {
                visible.add(p);
            }
        }
        // cards whose preset vanished become ghosts that fade out on their slot
        for (int i = cards.size() - 1; i >= 0; i--) {
            PresetCard card = cards.get(i);
            boolean still = false;
            for (Preset p : visible) {
                if (p.id.equals(card.id)) {
                    still = true;
                    break;
                }
            }
            if (!still) {
                cards.remove(i);
                if (cardsSynced) {
                    // The ghost freezes the card's current animated y, so it fades where it was
                    // even while neighbours slide up.
                    ghosts.add(new Ghost(card.yAnim.get()));
                }
            }
        }
        // order by preset index; missing cards are created in their slot
        List<PresetCard> ordered = new ArrayList<>(visible.size());
        for (Preset p : visible) {
            PresetCard found = null;
            for (PresetCard card : cards) {
                if (card.id.equals(p.id)) {
                    found = card;
                    break;
                }
            }
            if (found == null) {
                // New cards get a fourth constructor value of cardCounter * 0.37 modulo 1: the
                // first four created get 0, 0.37, 0.74 and 0.11 (1.11 wrapped).
                found = new PresetCard(p.id, this, tips, (cardCounter++ * 0.37f) % 1f);
                // A new card starts already on its slot, so it fades in there instead of sliding
                // in from the top.
                found.yAnim.snap(ordered.size() * (PresetCard.H + PresetCard.GAP));
                // Only cards added after the first sync fade in; on the first sync every card is
                // shown at once.
                if (cardsSynced) {
                    found.appear.snap(0f);
                    found.appear.setTarget(1f);
                } else {
                    found.appear.snap(1f);
                }
            }
            // Each slot is its index times (H + GAP); kept cards ease from their old y to it, so
            // removing a middle card slides the ones below it up.
            found.targetY = ordered.size() * (PresetCard.H + PresetCard.GAP);
            found.yAnim.setTarget(found.targetY);
            ordered.add(found);
        }
        cards.clear();
        cards.addAll(ordered);
        cardsSynced = true;
        // Clamps the scroll target to the new list; when all cards fit it becomes 0.
        scrollTarget = Math.max(0f, Math.min(scrollTarget, maxScroll(viewportFor(cards.size()))));
    }

    // ---- layout --------------------------------------------------------------

    private void updateLayout() {
        // Runs every frame from render as well as from init, so viewport, panel height and
        // centring follow viewH while it eases.
        viewH.setTarget(viewportFor(cards.size()));
        listH = Math.round(viewH.get());
        panelH = panelHeightFor(listH);
        panelX = (vw - PANEL_W) / 2;
        // The panel is centred vertically and shifted 7 px down; centring it again each frame
        // makes it grow evenly up and down.
        panelY = (vh - panelH) / 2 + 7;

        int rx = panelX + PAD;
        int y = panelY + TOP_H;
        nearestY = y;
        if (nearestShown) {
            y += NEAREST_H + GAP;
        }
        headerY = y;
        listY = y + HEADER_H;
        addY = listY + listH + GAP;
        statusY = addY + ADD_H + GAP;
        // The footer is pinned to the panel bottom, so it moves with the eased panel height.
        footerY = panelY + panelH - PAD - FOOTER_H;

        // The run button sits 6 px inside the right end of the nearest row, at rx + 328 - 6 - 26 =
        // rx + 296, 7 px below the row top.
        nearestExec.x = rx + ROW_W - 6 - EXEC_W;
        nearestExec.y = nearestY + 7;

        addButton.x = rx;
        addButton.y = addY;

        footerButtons[0].x = rx;
        footerButtons[0].y = footerY;
        footerButtons[1].x = rx + footerButtons[0].w + GAP;
        footerButtons[1].y = footerY;
        // Close is right-aligned at rx + 300, 4 px after settings, which ends at rx + 296.
        footerButtons[2].x = rx + ROW_W - 28;
        footerButtons[2].y = footerY;

        // cards follow their eased targets inside the (clipped) viewport
        float off = scroll.get();
        for (PresetCard card : cards) {
            // While a swap animates, cards get a sideways offset of up to 129 px scaled by
            // swapAnim; with movement effects off the offset is 0.
            float swapDx = Fx.movement() ? card.swapAnim.get() * 129f : 0f;
            // A card's y is its eased content position minus the eased scroll, below listY; cards
            // outside the viewport are still laid out and left to the clip.
            card.layout(rx, listY + Math.round(card.yAnim.get() - off), CARD_W, swapDx);
        }
    }

    // ---- dynamic texts ---------------------------------------------------------

    private int configIndex(String id) {
        // Position of the preset in the full config list, hidden presets included; an unknown id
        // falls back to 0.
        List<Preset> list = PanelConfig.get().presets;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Rebuilds the texts of the nearest row and of each card; called on init, every REFRESH_TICKS
     * ticks, after adding a route and after most card actions.
     */
    private void refreshDynamic() {
        // Nothing can be measured without the font field, so the refresh is skipped while it is
        // null.
        if (field_22793 == null) {
            return;
        }
        PanelConfig cfg = PanelConfig.get();

        int maxInfo = 256;
        NearestClient.refreshForMenu();
        // Three cases for the info line: a known nearest player with name and rounded distance,
        // other players present but none nearest (fallback text), or nobody else.
        PlayerListManager.Nearest nearest = PlayerListManager.peekNearest();
        String info;
        if (nearest != null) {
            info = Lang.str("eltarex.menu.nearest", nearest.entry().name(),
                    Math.round(nearest.distance()));
            nearestIsLoaded = true;
        } else if (PlayerListManager.otherPlayerCount() > 0) {
            info = Lang.str("eltarex.menu.random_fallback");
            nearestIsLoaded = false;
        } else {
            info = Lang.str("eltarex.menu.no_players");
            nearestIsLoaded = false;
        }
        // fit the info line and the command preview to their space
        nearestInfo = GuiUtil.fit(field_22793, info, maxInfo);
        String preview = TeleportCommandManager.previewNearest();
        nearestCommand = GuiUtil.fit(field_22793, preview, 128);

        List<class_2561> nearestTipLines = new ArrayList<>(3);
        nearestTipLines.add(Lang.tr("eltarex.menu.teleport"));
        // The tooltip's second line is the command preview when the nearest action is enabled,
        // otherwise the disabled notice.
        nearestTipLines.add(cfg.isNearestEnabled()
                ? class_2561.method_43470(preview)
                : Lang.tr("eltarex.menu.action_disabled"));
        nearestTip = nearestTipLines;

        for (PresetCard card : cards) {
            // Cards receive their index in the full config, not in the visible list, so hidden
            // presets still count.
            card.refreshTexts(field_22793, slotEmptyTip, slotSetTip, CARD_W, configIndex(card.id));
        }
    }

    /**
     * Refreshes texts on every tenth tick and disarms a pending remove once its deadline has
     * passed.
     */
    @Override
    public void method_25393() {
        if (++tickCounter % REFRESH_TICKS == 0) {
            refreshDynamic();
        }
        // isArmed checks the deadline too, so an expired arm is never honoured even before this
        // reset runs.
        if (!armedId.isEmpty() && class_156.method_658() > armedUntil) {
            armedId = "";
        }
    }

    // ---- interaction with routes -------------------------------------------------

    /** Adds an empty preset and keeps the card widgets in sync. */
    private void addRoute() {
        // A null result means no preset was added, and nothing changes.
        PanelConfig cfg = PanelConfig.get();
        if (cfg.addPreset() == null) {
            return;
        }
        // Adding disarms any pending remove, so a later remove press asks for confirmation again.
        armedId = "";
        syncCards();
        // The new preset is last in config order, so the target moves to the bottom of the list.
        scrollTarget = maxScroll(viewportFor(cards.size()));
        // The navigation is rebuilt because the new card brings widgets; the focused index is
        // kept.
        rebuildNav(keyNav.focusedIndex());
        refreshDynamic();
    }

    /**
     * Opens the player picker for one slot of the card's preset with the current and the other
     * slot's names; first selects player1, otherwise player2.
     */
    @Override
    public void select(PresetCard card, boolean first) {
        PanelConfig cfg = PanelConfig.get();
        Preset p = cfg.findPreset(card.id);
        if (p == null) {
            return;
        }
        String id = card.id; // re-resolve by id after the screen round-trip (deletion safety)
        String current = first ? p.player1 : p.player2;
        String other = first ? p.player2 : p.player1;
        class_310.method_1551().method_1507(new PlayerSelectScreen(this, current, other,
                name -> {
                    // The callback looks the preset up again by id, since the route can be removed
                    // while the picker is open; a missing preset drops the choice.
                    Preset target = cfg.findPreset(id);
                    if (target == null) {
                        return;
                    }
                    if (first) {
                        target.player1 = name;
                    } else {
                        target.player2 = name;
                    }
                    cfg.save();
                },
                () -> {
                    // The second callback empties the same slot, with the same lookup by id.
                    Preset target = cfg.findPreset(id);
                    if (target == null) {
                        return;
                    }
                    if (first) {
                        target.player1 = "";
                    } else {
                        target.player2 = "";
                    }
                    cfg.save();
                }));
    }

    /**
     * Empties one slot at once, without arming, and disarms any pending remove.
     */
    @Override
    public void clear(PresetCard card, boolean first) {
        PanelConfig cfg = PanelConfig.get();
        Preset p = cfg.findPreset(card.id);
        if (p == null) {
            return;
        }
        if (first) {
            p.player1 = "";
        } else {
            p.player2 = "";
        }
        cfg.save();
        armedId = "";
        refreshDynamic();
    }

    /**
     * Swaps both players, then starts swapAnim at 1 heading to 0, which updateLayout turns into a
     * sideways offset.
     */
    @Override
    public void swap(PresetCard card) {
        PanelConfig cfg = PanelConfig.get();
        Preset p = cfg.findPreset(card.id);
        if (p == null) {
            return;
        }
        p.swapPlayers();
        cfg.save();
        card.swapAnim.snap(1f);
        card.swapAnim.setTarget(0f);
        refreshDynamic();
    }

    /**
     * Flips the preset's enabled flag and saves; the card shows the change after the refresh.
     */
    @Override
    public void toggle(PresetCard card) {
        PanelConfig cfg = PanelConfig.get();
        Preset p = cfg.findPreset(card.id);
        if (p == null) {
            return;
        }
        p.enabled = !p.enabled;
        cfg.save();
        refreshDynamic();
    }

    /**
     * Two-step removal: a preset with players needs a second press within ARM_MS; an empty preset,
     * or an already armed card, is removed at once.
     */
    @Override
    public void remove(PresetCard card) {
        PanelConfig cfg = PanelConfig.get();
        Preset p = cfg.findPreset(card.id);
        if (p == null) {
            return;
        }
        if (!p.isEmpty() && !isArmed(card)) {
            armedId = card.id;
            armedUntil = class_156.method_658() + ARM_MS;
        } else {
            armedId = "";
            // The focus index is read before removal, so rebuildNav can clamp it to the shorter
            // list.
            int keep = keyNav.focusedIndex();
            cfg.removePreset(card.id);
            syncCards(); // converts the card into a fading ghost
            rebuildNav(keep);
            refreshDynamic();
        }
    }

    /**
     * Marks this card as the row to pulse and flashes its press effect; the panel closes only when
     * triggerPreset returns true and closeAfterTeleport is set.
     */
    @Override
    public void run(PresetCard card) {
        PanelConfig cfg = PanelConfig.get();
        lastTriggered = card.id;
        card.pressed.snap(1f);
        card.pressed.setTarget(0f);
        if (TeleportCommandManager.triggerPreset(card.id, false) && cfg.closeAfterTeleport) {
            method_25419();
        }
    }

    /**
     * Armed only for the card whose id matches and only until armedUntil; an empty armedId never
     * matches.
     */
    @Override
    public boolean isArmed(PresetCard card) {
        return !armedId.isEmpty() && armedId.equals(card.id) && class_156.method_658() <= armedUntil;
    }

    // ---- rendering ----------------------------------------------------------------

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        // Each frame: checks for the end of closing, resolves the pointer, updates scroll and
        // layout, draws the panel inside the scaled pose, then draws tooltips in real screen
        // pixels.
        class_4587 pose = graphics.method_51448();
        Gfx.begin(graphics);
        Fx.sync();
        float progress = open.get();
        // Once closing and the exit animation is nearly done, the client is given a null screen
        // and this frame draws nothing.
        if (closing && progress < 0.03f) {
            class_310.method_1551().method_1507(null);
            return;
        }
        renderBackdrop(pose, backdrop.get());

        // Mouse coordinates are converted to the virtual space all layout uses.
        int rawMx = (int) toVirtual(mouseX);
        int rawMy = (int) toVirtual(mouseY);
        // While the pointer is on the decorative piglin (or a barter drag runs), hand it
        // the pointer exclusively so nothing else in the GUI reacts underneath.
        boolean coverActive = barter.dragging()
                || (piglin != null && piglinActive() && piglin.contains(rawMx, rawMy));
        // Parking the pointer at -10000 makes every hover and hit test in the panel miss while the
        // piglin owns the pointer.
        int mx = coverActive ? -10000 : rawMx;
        int my = coverActive ? -10000 : rawMy;
        PanelConfig cfg = PanelConfig.get();
        Theme theme = ThemeManager.theme();

        // The notice is polled before drawing so a fresh result pulses on this frame.
        pollResult();
        tooltips.begin();
        // scroll eases toward scrollTarget, which the wheel, focus following and syncCards set.
        scroll.setTarget(scrollTarget);
        updateLayout();
        // Focus following runs after layout, so a new scrollTarget shows from the next frame.
        followKeyboardFocus();

        pushScale(pose);
        // The entrance and exit transform is centred on the panel.
        applyTransition(pose, progress, panelX + PANEL_W / 2f, panelY + panelH / 2f);
        ThemeManager.drawPanel(pose, panelX, panelY, PANEL_W, panelH);

        // Panel-relative parallax: position inside the panel, normalized to [-1, 1].
        float nx = Math.max(-1f, Math.min(1f, (rawMx - (panelX + PANEL_W / 2f)) / (PANEL_W / 2f)));
        float ny = Math.max(-1f, Math.min(1f, (rawMy - (panelY + panelH / 2f)) / (panelH / 2f)));

        // The core is drawn centred on the panel's top edge.
        int coreX = panelX + PANEL_W / 2;
        core.render(pose, coreX, panelY, mx, my, nx, ny);

        renderTitle(pose, cfg, theme);

        int rx = panelX + PAD;
        if (nearestShown) {
            renderNearest(pose, cfg, theme, mx, my, rx);
        }
        renderHeader(pose, cfg, theme, rx);
        renderList(pose, cfg, theme, mx, my, rx, progress);
        renderScrollbar(pose, mx, my, rx);
        renderAdd(pose, theme, mx, my);
        renderStatus(pose, theme);

        // The add button is skipped because renderAdd already drew it with its glow, and the
        // nearest button is only drawn with its row.
        for (UiButton b : buttons) {
            if (b == addButton || (b == nearestExec && !nearestShown)) {
                continue;
            }
            b.render(pose, field_22793, mx, my);
        }

        // The piglin and the gold barter take the raw pointer; the cover is for the GUI.
        renderPiglin(pose, rawMx, rawMy);
        // The barter is drawn only once a piglin exists, since it needs one.
        if (piglin != null) {
            barter.render(pose, piglin, core, vw, vh, panelX, panelY + panelH,
                    rawMx, rawMy);
        }

        // The veil is drawn last inside the scaled pose, over everything in the panel.
        ThemeManager.drawTransitionVeil(pose, panelX, panelY, PANEL_W, panelH);
        popScale(pose);

        // Tooltips are collected only once the panel is nearly open, while not closing and while
        // the piglin does not own the pointer.
        if (progress > 0.9f && !closing && !coverActive) {
            collectTooltips(mx, my, mouseX, mouseY, coreX);
        }
        tooltips.render(pose, field_22793, field_22789, field_22790);
    }

    /** Virtual y the piglin stands on: just above the frame bottom. */
    private int piglinBaseline() {
        return panelY + panelH - 3;
    }

    /** Fraction of its full size the piglin is drawn at (0 hides it). */
    private float piglinScale() {
        return PiglinDecor.scaleFor(panelX, piglinBaseline());
    }

    /**
     * The piglin is shown only while not closing, enabled in the config, under the CINDERFORGE
     * theme, and while the panel leaves room for a scale above 0.
     */
    private boolean piglinActive() {
        return !closing && PanelConfig.get().decorativePiglin
                && ThemeManager.theme() == Theme.CINDERFORGE
                && piglinScale() > 0f;
    }

    /** Draws the decorative piglin, evicting it again as soon as its gate turns off. */
    private void renderPiglin(class_4587 pose, int mx, int my) {
        // Losing any of those conditions releases the piglin and resets the barter on the frame it
        // happens.
        if (!piglinActive()) {
            releasePiglin();
            return;
        }
        // The piglin is created on the first frame its conditions hold.
        if (piglin == null) {
            piglin = new PiglinDecor();
        }
        float scale = piglinScale();
        piglin.render(pose, field_22793, vw, PiglinDecor.rightEdgeFor(panelX, scale),
                piglinBaseline(), scale, mx, my);
    }

    /** Resets the barter and releases the decorative piglin. */
    private void releasePiglin() {
        // The barter is reset with the current piglin before that piglin is dropped; core is null
        // only before the first init.
        if (core != null) {
            barter.reset(core, piglin);
        }
        if (piglin != null) {
            piglin.release();
            piglin = null;
        }
    }

    @Override
    public void method_25432() {
        // never leave a barter running or the piglin loaded once the screen is removed
        releasePiglin();
        super.method_25432();
    }

    // ---- header & list --------------------------------------------------------------

    private boolean pointerInList(int mx, int my) {
        // Virtual-space test for the card viewport, false while closing; card clicks and hover
        // outside it are ignored.
        int rx = panelX + PAD;
        return !closing && mx >= rx && mx < rx + CARD_W && my >= listY
                && my < listY + listH;
    }

    private void renderHeader(class_4587 pose, PanelConfig cfg, Theme theme, int rx) {
        int y = headerY + 1;
        Gfx.draw(field_22793, pose, routesText, rx + 2, y, theme.accent);
        // The counter shows every preset, hidden ones too, against MAX_PRESETS and turns
        // WARNING_COLOR at the limit.
        String count = cfg.presets.size() + " / " + PresetList.MAX_PRESETS;
        int cw = field_22793.method_1727(count);
        boolean full = cfg.presets.size() >= PresetList.MAX_PRESETS;
        Gfx.draw(field_22793, pose, count, rx + ROW_W - 2 - cw, y, full ? WARNING_COLOR : theme.mutedText);
        ThemeManager.drawDivider(pose, rx, headerY + HEADER_H - 7, ROW_W);
    }

    private void renderList(class_4587 pose, PanelConfig cfg, Theme theme, int mx, int my,
                            int rx, float progress) {
        // Cards get hover (view) only when the pointer is in the viewport, the panel is nearly
        // open and the scrollbar is not being dragged.
        boolean view = pointerInList(mx, my) && progress > 0.9f && !draggingBar;
        // During the entrance the clip box shifts down by up to 10 px with the panel, through
        // Fx.slide.
        float slide = Fx.slide((1f - Fx.easeOutCubic(progress)) * 10f);
        // clip the list to the viewport
        GuiUtil.beginClip(Math.round((rx - 1) * uiScale), Math.round((listY + slide) * uiScale),
                Math.round((CARD_W + 2) * uiScale), Math.round(listH * uiScale));

        // An empty list shows a route icon and the wrapped no-routes text centred in its single
        // row.
        if (cards.isEmpty()) {
            int cy = listY + listH / 2;
            GuiUtil.drawIcon(pose, Icon.ROUTE, rx + 151, cy - 14, 16, theme.mutedText);
            class_2561 empty = Lang.tr("eltarex.menu.no_routes");
            int ty = cy + 4;
            for (class_5481 line : field_22793.method_1728(empty, CARD_W - 20)) {
                Gfx.draw(field_22793, pose, line, rx + (CARD_W - field_22793.method_30880(line)) / 2f, ty,
                        theme.mutedText);
                ty += 9;
            }
        }

        // ghosts: cards in the middle of their fade-out, pinned to their old slot
        float off = scroll.get();
        // Ghosts are pruned here, backwards so removal is safe, once their visibility drops under
        // 0.03; each is drawn at its frozen content y minus the current scroll.
        for (int i = ghosts.size() - 1; i >= 0; i--) {
            Ghost g = ghosts.get(i);
            float v = g.visible.get();
            if (v < 0.03f) {
                ghosts.remove(i);
                continue;
            }
            PresetCard.renderGhost(pose, rx, listY + Math.round(g.contentY - off), CARD_W, v);
        }

        // the result pulses on the card that ran it
        float pulse = resultPulse.get();
        int pulseCol = pulseColor(resultColor, theme);

        for (int i = 0; i < cards.size(); i++) {
            PresetCard card = cards.get(i);
            // Cards wholly above or below the viewport are skipped; partly visible ones are drawn
            // and cut by the clip.
            if (card.y + PresetCard.H < listY || card.y > listY + listH) {
                continue; // off-viewport while scrolling
            }
            // Accents cycle through three theme colours starting at index 1, so cards get 1, 2, 0,
            // 1, ...; index 0 belongs to the nearest row.
            int accent = theme.routeAccents[(i + 1) % 3];
            // Only the row that triggered the latest notice gets the pulse value.
            boolean mine = card.id.equals(resultRow);
            card.render(pose, field_22793, theme, accent, mx, my, view,
                    mine ? pulse : 0f, pulseCol);
        }
        GuiUtil.endClip();
    }

    /**
     * Thumb length is the visible share of the track, listH * listH / content, kept between 14 px
     * and listH; listH 120 and content 300 give 14400 / 300 = 48.
     */
    private int thumbHeight() {
        int content = Math.max(1, contentHeight());
        return Math.min(listH, Math.max(14, listH * listH / content));
    }

    /**
     * The thumb position maps scroll / maxScroll onto the free track; at half scroll with listH
     * 120 and a 48 px thumb it sits 36 px below listY.
     */
    private int thumbY() {
        float max = maxScroll(listH);
        if (max <= 0f) {
            return listY;
        }
        float ratio = Math.max(0f, Math.min(1f, scroll.get() / max));
        return listY + Math.round((listH - thumbHeight()) * ratio);
    }

    /**
     * Scrollable only when content exceeds the current viewport by more than half a pixel, which
     * ignores rounding while viewH eases.
     */
    private boolean scrollable() {
        return maxScroll(listH) > 0.5f;
    }

    private void renderScrollbar(class_4587 pose, int mx, int my, int rx) {
        if (!scrollable()) {
            return;
        }
        // The hit box reaches 3 px past each side of the 6 px bar, the same box the mouse handler
        // tests.
        int barX = rx + CARD_W + 4;
        boolean over = draggingBar || (mx >= barX - 3 && mx <= barX + 6 + 3
                && my >= listY && my <= listY + listH);
        barHot.setTarget(over ? 1f : 0f);
        // The track and thumb are drawn by the theme.
        ThemeManager.drawScrollbar(pose, barX, listY, listH, thumbY(), thumbHeight(), barHot.get());
    }

    private void renderAdd(class_4587 pose, Theme theme, int mx, int my) {
        boolean enabled = addButton.isActive();
        boolean over = !closing && addButton.contains(mx, my);
        addHover.setTarget(over && enabled ? 1f : 0f);
        float hv = addHover.get();
        // The glow is skipped until hover passes 0.02; it overhangs the button by 14 px sideways
        // and 10 px up and down, at up to 35% accent alpha.
        if (hv > 0.02f) {
            Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
            Quads.sprite(addButton.x - 14, addButton.y - 10, addButton.w + 28, addButton.h + 20,
                    Fx.GLOW_U, Fx.GLOW_V, Fx.GLOW_S, Fx.GLOW_S, Fx.fade(theme.accent, hv * 0.35f));
            Quads.end();
        }
        addButton.render(pose, field_22793, mx, my);
    }

    // ---- tooltips -------------------------------------------------------------------

    private void collectTooltips(int mx, int my, int mouseX, int mouseY, int coreX) {
        // The first match wins, tried in order: static buttons, card parts inside the viewport, a
        // card keycap, the keyboard focus, then the nexus core.
        boolean inList = pointerInList(mx, my);

        for (UiWidget w : staticWidgets) {
            if (w == nearestExec && !nearestShown) {
                continue;
            }
            if (w.contains(mx, my)) {
                List<class_2561> tip = w.tooltipAt(mx, my);
                if (tip != null) {
                    tooltips.request(w, tip, mouseX, mouseY);
                    return;
                }
            }
        }

        if (inList && !draggingBar) {
            for (PresetCard card : cards) {
                List<UiWidget> parts = card.widgets();
                // Parts are checked from last to first, so a later widget wins where two overlap.
                for (int i = parts.size() - 1; i >= 0; i--) {
                    UiWidget w = parts.get(i);
                    if (w.contains(mx, my)) {
                        List<class_2561> tip = w.tooltipAt(mx, my);
                        if (tip != null) {
                            tooltips.request(w, tip, mouseX, mouseY);
                            return;
                        }
                    }
                }
                // a keycap shows its shortcut
                List<class_2561> key = card.keycapTooltipAt(mx, my);
                if (key != null) {
                    tooltips.request(card, key, mouseX, mouseY);
                    return;
                }
            }
        }

        // keyboard-focused control: show its tooltip just under it
        UiWidget focused = keyNav.focusedWidget();
        if (focused != null) {
            // A focused card widget shows its tooltip only while it lies within 2 px of the
            // viewport; focus outside the cards always shows.
            boolean visible = true;
            for (PresetCard card : cards) {
                if (card.owns(focused)) {
                    visible = focused.y >= listY - 2 && focused.y + focused.h <= listY + listH + 2;
                }
            }
            List<class_2561> tip = visible ? focused.tooltipAt(focused.x, focused.y) : null;
            if (tip != null) {
                // The tip is anchored 2 px below the focused control, converted back to real
                // pixels, instead of following the mouse.
                tooltips.request(focused, tip,
                        toScreen(focused.x), toScreen(focused.y + focused.h + 2));
                return;
            }
        }

        // nothing interactive: the nexus core explains itself
        if (core.contains(mx, my, coreX, panelY)) {
            tooltips.request(core, core.tooltipLines(), mouseX, mouseY);
        }
    }

    // ---- status area & result pulse ---------------------------------------------------

    /** Snapshots a fresh notice so the matching row pulses once. */
    private void pollResult() {
        // Each notice is recognised by its start time, so each one pulses once; the credited row
        // is lastTriggered at that moment, which is never cleared.
        if (Notice.message() != null && Notice.startedAt() != seenNoticeAt) {
            seenNoticeAt = Notice.startedAt();
            resultColor = Notice.color();
            resultRow = lastTriggered;
            resultPulse.snap(1f);
            resultPulse.setTarget(0f);
        }
    }

    private void renderTitle(class_4587 pose, PanelConfig cfg, Theme theme) {
        // The title is centred 18 px below the panel top, with a divider 11 px lower that leaves
        // 56 px on each side.
        int titleY = panelY + 14 + 4;
        float tx = panelX + (PANEL_W - field_22793.method_1727(titleText)) / 2f;
        if (theme.bodyShadow) {
            Gfx.shadow(field_22793, pose, titleText, tx, titleY, theme.titleText);
        } else {
            Gfx.draw(field_22793, pose, titleText, tx, titleY, theme.titleText);
        }
        ThemeManager.drawDivider(pose, panelX + 56, titleY + 11, PANEL_W - 112);
        // When the mod is disabled in the config, a red notice is right-aligned in the top corner.
        if (!cfg.modEnabled) {
            class_2561 off = Lang.tr("eltarex.menu.mod_disabled");
            Gfx.draw(field_22793, pose, off, panelX + PANEL_W - PAD - 4 - field_22793.method_27525(off),
                    panelY + 8, 0xFFFF5555);
        }
    }

    /** Pulse colour for the last teleport's result, matched to the message colour. */
    private static int pulseColor(int noticeColor, Theme theme) {
        // Success uses the theme accent, error uses WARNING_COLOR, and any other notice colour
        // falls back to the theme's iconOnButton colour.
        if (noticeColor == Notice.SUCCESS) {
            return theme.accent;
        }
        if (noticeColor == Notice.ERROR) {
            return WARNING_COLOR;
        }
        return theme.iconOnButton;
    }

    /**
     * Draws the nearest row in layers: frame, hover tint, press flash, result pulse, border glow,
     * accent bar, compass, title, lamp, then the disabled notice or command preview, and the info
     * line.
     */
    private void renderNearest(class_4587 pose, PanelConfig cfg, Theme theme, int mx, int my, int rx) {
        int y = nearestY;
        int h = NEAREST_H;
        boolean enabled = cfg.isNearestEnabled();
        int accent = theme.routeAccents[0];
        boolean over = !closing && mx >= rx && mx < rx + ROW_W && my >= y && my < y + h;
        // Hover is 1 over an enabled row, 0.4 over a disabled one, else 0; the disabled case still
        // tints but never shows the command preview.
        nearestHover.setTarget(over && enabled ? 1f : (over ? 0.4f : 0f));
        float hv = nearestHover.get();
        float pv = nearestPress.get();
        float pulse = NEAREST.equals(resultRow) ? resultPulse.get() : 0f;
        int pulseCol = pulseColor(resultColor, theme);

        ThemeManager.drawRoute(pose, rx, y, ROW_W, h);
        if (hv > 0.01f) {
            // Tint, press and pulse alphas reach at most 34, 40 and 70 of 255, each filled 2 px
            // inside the row frame.
            Gfx.fill(pose, rx + 2, y + 2, rx + ROW_W - 2, y + h - 2, AnimatedValue.withAlpha(accent, (int) (hv * 34)));
        }
        if (pv > 0.01f) {
            Gfx.fill(pose, rx + 2, y + 2, rx + ROW_W - 2, y + h - 2, AnimatedValue.withAlpha(0xFFFFFFFF, (int) (pv * 40)));
        }
        if (pulse > 0.01f) {
            Gfx.fill(pose, rx + 2, y + 2, rx + ROW_W - 2, y + h - 2, AnimatedValue.withAlpha(pulseCol, (int) (pulse * 70)));
        }
        // The border glow runs only with movement effects on; a live pulse replaces the accent
        // colour and sets the strength when it is the larger value.
        if (Fx.movement() && (hv > 0.02f || pulse > 0.05f)) {
            ThemeManager.drawBorderGlow(pose, rx + 1, y + 1, ROW_W - 2, h - 2,
                    (Fx.seconds() * 0.45f) % 1f, pulse > 0.05f ? pulseCol : accent, Math.max(hv * 0.9f, pulse));
        }
        Quads.beginColor(pose);
        Quads.rect(rx + 4, y + 6, rx + 6, y + h - 6, Fx.fade(accent, enabled ? 0.55f + 0.4f * hv : 0.2f));
        Quads.end();

        // The icon grows from 16 to 18.5 px with hover; subtracting half the size keeps its centre
        // at rx + 16, it lifts up to 0.8 px on hover and drops with the press value.
        float size = 16f + 2.5f * hv;
        float ix = rx + 8 + 8f - size / 2f;
        float iy = y + (h - 16) / 2f + 8f - size / 2f - hv * 0.8f + pv;
        // The nearest shortcut wears a compass.
        GuiUtil.drawItem(pose, GuiUtil.GuiItem.COMPASS, ix, iy, size);

        int tx = rx + 30;
        if (enabled) {
            ThemeManager.drawBody(pose, field_22793, nearestTitle, tx, y + 5);
        } else {
            Gfx.draw(field_22793, pose, nearestTitle, tx, y + 5, theme.mutedText);
        }
        int lampX = tx + field_22793.method_27525(nearestTitle) + 6;
        // The lamp breathes between 0.5 and 1 alpha with animations on; a disabled row shows it
        // muted and a pulse shows it in the result colour.
        float wave = Fx.animations() ? 0.75f + 0.25f * (float) Math.sin(Fx.seconds() * 2.4f) : 1f;
        int lamp = !enabled ? Fx.fade(theme.mutedText, 0.6f)
                : (pulse > 0.05f ? Fx.fade(pulseCol, 0.6f + 0.4f * pulse) : Fx.fade(accent, wave));
        Quads.beginSprite(pose, Fx.ATLAS, Fx.ATLAS_W, Fx.ATLAS_H);
        Quads.sprite(lampX, y + 6, 5f, 5f, Fx.LAMP_U, Fx.LAMP_V, Fx.LAMP_S, Fx.LAMP_S, lamp);
        Quads.end();

        if (!enabled) {
            Gfx.draw(field_22793, pose, Lang.tr("eltarex.menu.action_disabled"),
                    lampX + 10, y + 5, 0xFFFF5555);
        } else if (hv > 0.05f) {
            // The command preview is right-aligned to rx + 288, 8 px left of the run button, and
            // fades in with hover.
            int cmdRight = rx + ROW_W - 6 - EXEC_W - 8;
            Gfx.draw(field_22793, pose, nearestCommand, cmdRight - field_22793.method_1727(nearestCommand), y + 5,
                    Fx.fade(theme.mutedText, hv));
        }
        int infoColor = enabled && nearestIsLoaded ? theme.accent : theme.mutedText;
        Gfx.draw(field_22793, pose, nearestInfo, tx, y + 18, infoColor);
    }

    /**
     * The status slot appears only while a notice has a message; its text wraps to 320 px and
     * stops after two lines.
     */
    private void renderStatus(class_4587 pose, Theme theme) {
        class_2561 message = Notice.message();
        if (message == null) {
            return;
        }
        int rx = panelX + PAD;
        ThemeManager.drawSlot(pose, rx, statusY, ROW_W, STATUS_H);
        float pulse = resultPulse.get();
        if (pulse > 0.05f && Fx.movement()) {
            ThemeManager.drawBorderGlow(pose, rx + 1, statusY + 1, ROW_W - 2, STATUS_H - 2,
                    (Fx.seconds() * 0.9f) % 1f, pulseColor(resultColor, theme), pulse);
        }
        // Alpha is kept at 5 or more, so a fading notice never drops to fully transparent.
        int alpha = Math.max(5, (int) (Notice.opacity() * 255f));
        int color = AnimatedValue.withAlpha(Notice.color(), alpha);
        int ly = statusY + 3;
        int count = 0;
        for (class_5481 line : field_22793.method_1728(message, ROW_W - 8)) {
            if (count++ == 2) {
                break;
            }
            Gfx.shadow(field_22793, pose, line, rx + 4, ly, color);
            ly += 9;
        }
    }

    // ---- scrolling & input -------------------------------------------------------------

    /** Scrolls the list so the keyboard-focused widget stays inside the viewport. */
    private void followKeyboardFocus() {
        // Acts once per focus change: the card owning the focused widget is scrolled just enough
        // to be fully inside the viewport, using its target slot rather than its animated y.
        UiWidget focused = keyNav.focusedWidget();
        if (focused == lastFocus) {
            return;
        }
        lastFocus = focused;
        if (focused == null) {
            return;
        }
        for (PresetCard card : cards) {
            if (!card.owns(focused)) {
                continue;
            }
            int viewport = viewportFor(cards.size());
            float top = card.targetY;
            float bottom = card.targetY + PresetCard.H;
            // Example: with three rows, a card in the fifth slot has its bottom past the viewport,
            // so scrollTarget becomes its bottom minus the viewport and the card lines up with the
            // viewport bottom.
            if (top < scrollTarget) {
                scrollTarget = top;
            } else if (bottom > scrollTarget + viewport) {
                scrollTarget = bottom - viewport;
            }
            scrollTarget = Math.max(0f, Math.min(scrollTarget, maxScroll(viewport)));
            return;
        }
    }

    /**
     * Maps the pointer to a scroll position: (my - dragOffset - listY) / travel is the thumb's
     * share of its travel; with travel 72 and the grab point 36 px down, ratio 0.5 gives half of
     * maxScroll.
     */
    private void dragScrollbar(double my) {
        float max = maxScroll(listH);
        int travel = listH - thumbHeight();
        if (max <= 0f || travel <= 0) {
            return;
        }
        float ratio = (float) ((my - dragOffset - listY) / travel);
        scrollTarget = Math.max(0f, Math.min(max, ratio * max));
        scroll.snap(scrollTarget); // dragging the bar is direct manipulation
    }

    /**
     * Input is ignored while closing and until the entrance passes 0.9.
     */
    private boolean inputBlocked() {
        return closing || open.get() < 0.9f;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // While blocked, presses are still reported as handled, so nothing else receives them.
        if (inputBlocked()) {
            return true;
        }
        // a mouse interaction always releases the keyboard focus
        keyNav.clearFocus();
        double mx = toVirtual(mouseX);
        double my = toVirtual(mouseY);

        // the gold barter takes priority while the piglin is on stage
        if (piglin != null && piglinActive()
                && barter.mouseClicked(mx, my, button, core, panelX,
                        panelY + panelH, vw, vh)) {
            return true;
        }

        // clicking the piglin makes it react
        if (button == 0 && piglin != null && piglinActive() && piglin.contains(mx, my)) {
            piglin.click(field_22793);
            return true;
        }

        // scrollbar drag before the buttons and cards
        if (button == 0 && scrollable()) {
            int rx = panelX + PAD;
            int barX = rx + CARD_W + 4;
            if (mx >= barX - 3 && mx <= barX + 6 + 3 && my >= listY && my <= listY + listH) {
                int thumbY = thumbY();
                int thumbH = thumbHeight();
                // Grabbing the thumb keeps the grab point; pressing the track centres the thumb on
                // the pointer and jumps there at once.
                dragOffset = (my >= thumbY && my <= thumbY + thumbH) ? (float) (my - thumbY) : thumbH / 2f;
                draggingBar = true;
                dragScrollbar(my);
                return true;
            }
        }

        // Both lists are copied because an action can change them, as a removal rebuilds the cards
        // and a sub-screen return re-inits the buttons.
        for (UiButton b : new ArrayList<>(buttons)) {
            if (b == nearestExec && !nearestShown) {
                continue;
            }
            if (b.mouseClicked(mx, my, button)) {
                return true;
            }
        }
        // Cards are only tested while the pointer is in the viewport, so clipped parts cannot be
        // clicked.
        if (pointerInList((int) mx, (int) my)) {
            for (PresetCard card : new ArrayList<>(cards)) {
                if (card.mouseClicked(mx, my, button)) {
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While a barter drag runs it takes every drag event.
        if (barter.dragging()) {
            return true;
        }
        if (draggingBar) {
            dragScrollbar(toVirtual(mouseY));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // a running barter drag handles its own release
        if (barter.dragging() && barter.mouseReleased(toVirtual(mouseX), toVirtual(mouseY),
                button, core, piglin, panelX, panelY + panelH, vw, vh)) {
            return true;
        }
        // Any release the barter does not take ends a scrollbar drag.
        draggingBar = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Each wheel step moves the target 24 px, up for a positive delta, clamped to 0 ..
        // maxScroll; when the list cannot scroll the event goes to the superclass.
        if (!inputBlocked() && scrollable()) {
            float max = maxScroll(viewportFor(cards.size()));
            scrollTarget = Math.max(0f, Math.min(max, scrollTarget - (float) delta * 24f));
            return true;
        }
        return super.method_25401(mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape and the open-menu binding both close the panel.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || KeyBindings.OPEN_MENU.method_1417(keyCode, scanCode)) {
            method_25419();
            return true;
        }
        // Navigation keys reach keyNav only while input is not blocked; the close keys above work
        // even during the entrance.
        if (!inputBlocked() && keyNav.keyPressed(keyCode, modifiers)) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        // Every release is forwarded so keyNav drops any key it still holds as pressed.
        keyNav.keyReleased(keyCode);
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Closing only starts the exit: open and backdrop head to 0, and the render pass replaces
        // the screen once open falls below 0.03; repeated calls do nothing.
        if (!closing) {
            closing = true;
            draggingBar = false;
            open.setTarget(0f);
            backdrop.setTarget(0f);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
