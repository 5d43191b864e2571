/*
 * Shows the history store's entries as a scrollable list of rows and lets the user delete one
 * entry, a selected group, or everything. The row list is a snapshot that is rebuilt when the
 * store's revision differs from the last built one; this check runs both in the periodic
 * method_25393 and at the start of each draw. Mouse and key handlers check the layers from top to
 * bottom: the confirmation dialog first, then the context menu, then the footer buttons, the
 * scrollbar and the rows. A layer that is open consumes the input. Closing first animates the open
 * value down to 0. Only once it falls below 0.03 does the draw method flush the store and hand
 * control back to the parent screen.
 */
package com.eltarex.gui;

import com.eltarex.history.ContextMenuModel;
import com.eltarex.history.HistoryEntry;
import com.eltarex.history.HistorySelection;
import com.eltarex.history.HistoryStore;
import com.eltarex.player.PlayerListManager;
import com.eltarex.theme.Icon;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;
import com.eltarex.util.Lang;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;

/**
 * Teleport Panel history screen: themed in/out transition, selection mode,
 * interactive rows (tooltip, hover, keyboard focus), per-row delete via a
 * right-click context menu, delete-all with a confirmation dialog, a
 * recording banner, a themed scrollbar, animated feedback, and full
 * keyboard/mouse support.
 *
 * <p>All geometry is computed in virtual 320x244 units through a centred
 * scale. Rows are a snapshot of the store, rebuilt only when
 * {@link HistoryStore#revision()} changes.
 */
public class HistoryScreen extends ScaledScreen {

    /**
     * Virtual panel size; computeScale fits this 320x244 box to the window, and every position
     * below is in these units.
     */
    private static final int PANEL_W = 320;
    private static final int PANEL_H = 244;
    /**
     * Fixed height of each row, so a row index and its content-space y convert with a single
     * multiply or divide.
     */
    private static final int ROW_H = 36;
    private static final int BANNER_H = 14;
    /**
     * Length of the feedback message in method_25393 calls; renderHintLine starts fading it over
     * the last 12.
     */
    private static final int FEEDBACK_TICKS = 70;
    private static final int DIALOG_W = 236;
    private static final int DIALOG_H = 96;
    /**
     * How far row content slides right in selection mode to make room for the checkbox.
     */
    private static final int SELECT_SHIFT = 18;
    private static final int MENU_MARGIN = 4;

    /** One display row. The entry id is the stable key (never an index). */
    private static final class Row {
        final long id;
        final String title;
        final String when;
        final String detail;
        final String status;
        /**
         * Set by makeRow from the entry status and read only by statusColor.
         */
        final int statusKind; // 0=unknown 1=confirmed 2=rejected 3=not_found
        final String source;
        final String destination;
        /**
         * Skin handles are mutable because resolveSkins refreshes them in place every 40 calls of
         * method_25393 and after every rebuild.
         */
        class_2960 srcSkin;
        class_2960 dstSkin;
        /** Cached tooltip lines; cleared whenever the rows change or selection
         *  mode flips the click hint. */
        List<class_2561> tip;

        Row(long id, String title, String when, String detail, String status, int statusKind,
            String source, String destination) {
            this.id = id;
            this.title = title;
            this.when = when;
            this.detail = detail;
            this.status = status;
            this.statusKind = statusKind;
            this.source = source;
            this.destination = destination;
        }
    }

    private final class_437 parent;
    /**
     * The screen holds no history data of its own; every delete, clear and flush goes through this
     * shared store.
     */
    private final HistoryStore store = HistoryStore.get();
    private final HistorySelection selection = new HistorySelection();
    private final ContextMenuModel menu = new ContextMenuModel();
    /**
     * The footer buttons in keyboard order; rebuildButtonNav keeps this list in the same order as
     * footer, so an index from focusedIndex() is also valid in footer.
     */
    private final KeyNav buttonNav = new KeyNav();
    private final TooltipManager tooltips = new TooltipManager();

    /**
     * Replaced as a whole by rebuildRows, never edited in place; positions in it are display
     * indexes, while Row.id identifies the entry.
     */
    private List<Row> rows = new ArrayList<>();
    /**
     * -1 matches no store revision, so the first check always builds the rows.
     */
    private int builtRevision = -1;
    private DateTimeFormatter dateFormat;
    private final ZoneId zone = ZoneId.systemDefault();

    // animation state
    private final AnimatedValue open = new AnimatedValue(0f, 18f);
    private final AnimatedValue scroll = new AnimatedValue(0f, 22f);
    private final AnimatedValue hoverTop = new AnimatedValue(0f, 24f);
    private final AnimatedValue hoverAlpha = new AnimatedValue(0f, 16f);
    private final AnimatedValue barHot = new AnimatedValue(0f, 16f);
    private final AnimatedValue selectAnim = new AnimatedValue(0f, 14f);
    private final AnimatedValue menuAnim = new AnimatedValue(0f, 22f);
    private final AnimatedValue menuHover = new AnimatedValue(0f, 18f);
    private final AnimatedValue dialogAnim = new AnimatedValue(0f, 20f);

    /**
     * Where the list should scroll to; the scroll animation chases it, and it is kept within
     * 0..maxScroll() by every writer.
     */
    private float scrollTarget;
    /**
     * Row under the pointer, recomputed on every renderList call; -1 when none.
     */
    private int hoveredRow = -1;
    /**
     * Row with keyboard focus, also moved by mouse clicks so keys continue from there; -1 when no
     * row has focus.
     */
    private int keyboardRow = -1;
    /**
     * Set when Enter, Space or Delete acts and cleared only in method_16803, so a held key that
     * repeats acts once per press.
     */
    private boolean enterHeld;
    /**
     * Once true, input is ignored and rendering counts down to the switch back to the parent.
     */
    private boolean closing;
    private boolean draggingBar;
    /**
     * Distance from the thumb's top to the grab point, so the thumb does not jump under the
     * pointer while dragging.
     */
    private float dragOffset;
    private int tickCounter;

    // dialog
    private boolean dialogOpen;
    /**
     * Dialog body pre-wrapped to the dialog width; it is rebuilt when the dialog opens or the
     * layout is recomputed.
     */
    private List<class_5481> dialogLines = List.of();
    private class_2561 feedback = class_2561.method_43473();
    /**
     * Counts down in method_25393; while above zero the hint line shows feedback instead of the
     * usage hint.
     */
    private int feedbackTicks;

    // layout
    private int panelX, panelY;
    private int listX, listY, listW, listH;
    private int hintY;
    private UiButton clearButton;
    private UiButton backButton;
    /**
     * The two buttons currently in the footer, which depend on whether selection mode is on.
     */
    private UiButton[] footer = new UiButton[0];
    private UiButton deleteSelectedButton;
    private UiButton cancelSelectionButton;
    private UiButton dialogConfirm;
    private UiButton dialogCancel;
    private final KeyNav dialogNav = new KeyNav();

    /** Cached labels, so they are not re-fetched every frame. The count label
     *  still re-formats, but only when the number changes. */
    private String headerText = "";
    /**
     * Text of the delete-selected button, rebuilt only when the selected count changes.
     */
    private class_2561 deleteSelectedLabel = class_2561.method_43473();
    private int labelCount = -1;
    private class_2561 countText = class_2561.method_43473();
    /**
     * -1 never matches a count, so setting it forces updateCountText to re-format on the next
     * frame.
     */
    private int countShown = -1;
    // The count row changes between the live "N entries" line and the selection
    // headline ("N selected"), so the cache must notice a mode flip, not just a
    // changed number.
    private int countMode = -1;
    /**
     * Delete label fetched once per layout; openMenuFor also measures it to size the menu.
     */
    private String menuLabel = "";
    /** True when the open context menu was opened from the keyboard; its item
     *  then shows a focus ring. */
    private boolean menuFromKeyboard;

    /**
     * The open animation targets 1 from construction, so the panel starts animating in on the
     * first frame.
     */
    public HistoryScreen(class_437 parent) {
        super(Lang.tr("eltarex.history.title"));
        this.parent = parent;
        this.open.setTarget(1f);
    }

    /**
     * Recomputes every position from the current scale. dateFormat and listH must be set before
     * rebuildRows at the end, because makeRow formats dates and rebuildRows clamps the scroll
     * against maxScroll().
     */
    @Override
    protected void method_25426() {
        Fx.sync();
        computeScale(PANEL_W, PANEL_H);
        panelX = (vw - PANEL_W) / 2;
        panelY = (vh - PANEL_H) / 2;
        listX = panelX + 10;
        // The list starts 16 units lower while recording is off, to fit the warning banner. listH
        // then comes to 170 when recording and 154 when not.
        listY = panelY + 30 + bannerHeight();
        listW = PANEL_W - 28;
        hintY = panelY + PANEL_H - 41;
        listH = hintY - 3 - listY;
        headerText = Lang.str("eltarex.history.title").toUpperCase(Locale.ROOT);
        menuLabel = Lang.str("eltarex.history.menu.delete");
        dateFormat = makeFormatter();

        int by = panelY + PANEL_H - 28;
        // Two 146-wide buttons plus an 8 gap fill the 300 units between the 10-unit side margins.
        int half = 146;
        int bx = panelX + 10;
        // The clear-all button is inactive on an empty history, so its action only runs when there
        // is something to clear.
        clearButton = new UiButton(bx, by, half, 20, () -> Lang.tr("eltarex.history.clear_all"), this::askClearAll)
                .icon(Icon.TRASH)
                .active(() -> historySize() > 0)
                .tooltip(() -> List.of(
                        Lang.tr("eltarex.history.clear_all"),
                        Lang.tr("eltarex.history.clear_all.tip")));
        backButton = new UiButton(bx + half + 8, by, half, 20, () -> Lang.tr("eltarex.history.back"), this::method_25419)
                .icon(Icon.BACK);
        // Selection-mode buttons share positions with the normal pair; only one pair is ever in
        // footer.
        deleteSelectedButton = new UiButton(bx, by, half, 20, () -> deleteSelectedLabel, this::deleteSelected)
                .icon(Icon.TRASH)
                .active(() -> selection.count() > 0)
                .tooltip(() -> List.of(Lang.tr("eltarex.history.delete_selected.tip")));
        cancelSelectionButton = new UiButton(bx + half + 8, by, half, 20, () -> Lang.tr("eltarex.history.cancel_selection"), this::cancelSelection)
                .icon(Icon.CLOSE);

        // Dialog buttons. Cancel gets the initial focus, so a stray Enter on
        // the open dialog never confirms the delete.
        int dx = panelX + (PANEL_W - DIALOG_W) / 2;
        int dy = panelY + 74;
        int dbw = 102;
        dialogConfirm = new UiButton(dx + 12, dy + DIALOG_H - 28, dbw, 20, () -> Lang.tr("eltarex.history.dialog.confirm"), this::confirmClearAll)
                .icon(Icon.TRASH).warning(() -> true);
        dialogCancel = new UiButton(dx + 12 + dbw + 8, dy + DIALOG_H - 28, dbw, 20, () -> Lang.tr("eltarex.button.cancel"), this::closeDialog)
                .icon(Icon.CLOSE);
        dialogNav.clear();
        dialogNav.add(dialogConfirm);
        dialogNav.add(dialogCancel);
        // A dialog that was open before the layout pass keeps its open state, so its text is
        // re-wrapped and the safe button is focused again.
        if (dialogOpen) {
            prepareDialogText();
            dialogNav.focus(dialogCancel);   // safe default after a rebuild
        }

        rebuildButtonNav();
        builtRevision = -1;   // force a fresh snapshot after any size change
        rebuildRows();
    }

    /**
     * Reads the date pattern from the language file. If the pattern is malformed, ofPattern throws
     * and a fixed pattern is used instead, so a bad translation never breaks the screen.
     */
    private DateTimeFormatter makeFormatter() {
        String pattern = Lang.str("eltarex.history.datetime");
        try {
            return DateTimeFormatter.ofPattern(pattern, Locale.ROOT);
        } catch (IllegalArgumentException e) {
            return DateTimeFormatter.ofPattern("yyyy-MM-dd | HH:mm", Locale.ROOT);
        }
    }

    /**
     * Called whenever selection mode flips; footer and buttonNav are filled in the same order,
     * which cycleZone relies on.
     */
    private void rebuildButtonNav() {
        buttonNav.clear();
        if (selection.isSelectionMode()) {
            buttonNav.add(deleteSelectedButton);
            buttonNav.add(cancelSelectionButton);
            footer = new UiButton[]{deleteSelectedButton, cancelSelectionButton};
        } else {
            buttonNav.add(clearButton);
            buttonNav.add(backButton);
            footer = new UiButton[]{clearButton, backButton};
        }
    }

    private int historySize() {
        return store.size();
    }

    private int bannerHeight() {
        // The banner shows only while recording is off, and it takes its height plus a 2-unit gap.
        return store.isRecording() ? 0 : BANNER_H + 2;
    }

    /** Rebuild the snapshot rows from the store's current revision. */
    private void rebuildRows() {
        // The revision is read before the snapshot is taken, so a change that lands in between
        // leaves a stale revision and the next check rebuilds again.
        int rev = store.revision();
        List<HistoryEntry> entries = store.snapshot();
        List<Row> built = new ArrayList<>(entries.size());
        List<Long> ids = new ArrayList<>(entries.size());
        for (HistoryEntry e : entries) {
            built.add(makeRow(e));
            ids.add(e.id);
        }
        rows = built;
        builtRevision = rev;
        // Hands the live ids to the selection, so selected ids of deleted entries do not linger.
        selection.retain(ids);
        // A menu opened for an entry that no longer exists is closed.
        if (menu.isOpen() && !ids.contains(menu.entryId())) {
            menu.close();
        }
        // Keeps keyboard focus inside the shorter list; on an empty list this yields -1.
        if (keyboardRow >= rows.size()) {
            keyboardRow = rows.size() - 1;
        }
        // The content may have shrunk, so the scroll target is pulled back into 0..maxScroll().
        scrollTarget = Math.max(0f, Math.min(scrollTarget, maxScroll()));
        resolveSkins();
        countShown = -1;        // refresh the cached count next frame
    }

    private Row makeRow(HistoryEntry e) {
        // The stored time is epoch milliseconds, shown in the system time zone with the localized
        // pattern.
        String when = dateFormat.format(Instant.ofEpochMilli(e.time).atZone(zone));
        String routeLabel;
        String methodLabel;
        // Route entries show their route number; random and any other method get short fixed
        // labels. For the default case, the detail line says whether the server detected the
        // target.
        switch (e.method()) {
            case ROUTE -> {
                routeLabel = Lang.str("eltarex.history.route_n", e.routeNumber);
                methodLabel = Lang.str("eltarex.history.method.route");
            }
            case RANDOM -> {
                routeLabel = Lang.str("eltarex.history.method.random_short");
                methodLabel = Lang.str("eltarex.history.method.random");
            }
            default -> {
                routeLabel = Lang.str("eltarex.history.method.nearest_short");
                methodLabel = Lang.str(e.serverDetected
                        ? "eltarex.history.method.nearest_server"
                        : "eltarex.history.method.nearest");
            }
        }
        StringBuilder detail = new StringBuilder(methodLabel);
        String dim = dimensionName(e.dimension);
        // An empty dimension name, from a null or blank id, adds no separator.
        if (!dim.isEmpty()) {
            detail.append("  ·  ").append(dim);
        }
        // A negative distance means none was recorded and is left out; otherwise it is rounded, so
        // 123.6 shows as 124.
        if (e.distance >= 0f) {
            detail.append("  ·  ").append(Lang.str("eltarex.history.distance", Math.round(e.distance)));
        }
        int kind;
        String statusText;
        switch (e.status()) {
            case CONFIRMED -> { kind = 1; statusText = Lang.str("eltarex.history.status.confirmed"); }
            case REJECTED -> { kind = 2; statusText = Lang.str("eltarex.history.status.rejected"); }
            case NOT_FOUND -> { kind = 3; statusText = Lang.str("eltarex.history.status.not_found"); }
            default -> { kind = 0; statusText = Lang.str("eltarex.history.status.unknown"); }
        }
        // Builds the title "source → destination" and the second line "date  /  route label", for
        // example "2 min date / Route 3" style text joined by the spaced slash.
        return new Row(e.id, e.source + " → " + e.destination, when + "  /  " + routeLabel,
                detail.toString(), statusText, kind, e.source, e.destination);
    }

    /**
     * Only the three standard dimension ids have names; any other non-empty id gets the generic
     * "other" label.
     */
    private static String dimensionName(String id) {
        if (id == null || id.isEmpty()) return "";
        switch (id) {
            case "minecraft:overworld": return Lang.str("eltarex.history.dim.overworld");
            case "minecraft:the_nether": return Lang.str("eltarex.history.dim.nether");
            case "minecraft:the_end": return Lang.str("eltarex.history.dim.end");
            default: return Lang.str("eltarex.history.dim.other");
        }
    }

    private void resolveSkins() {
        for (Row r : rows) {
            r.srcSkin = PlayerListManager.skinFor(r.source);
            r.dstSkin = PlayerListManager.skinFor(r.destination);
        }
    }

    /**
     * Built once per row and cached. The last line depends on selection mode, so callers clear the
     * cache with clearRowTips whenever the mode flips.
     */
    private List<class_2561> tipFor(Row r) {
        if (r.tip == null) {
            List<class_2561> lines = new ArrayList<>(5);
            lines.add(class_2561.method_43470(r.title));
            lines.add(class_2561.method_43470(r.when));
            lines.add(class_2561.method_43470(r.detail));
            lines.add(Lang.tr("eltarex.history.result", r.status));
            lines.add(Lang.tr(selection.isSelectionMode()
                    ? "eltarex.history.tip.select" : "eltarex.history.tip.row"));
            r.tip = lines;
        }
        return r.tip;
    }

    /**
     * Linear search by stable id; used to check that an entry still exists before deleting it.
     */
    private int indexOfId(long id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).id == id) return i;
        }
        return -1;
    }

    private int contentHeight() {
        return rows.size() * ROW_H;
    }

    /**
     * With listH 170 and 10 rows, the content is 360 tall, so the list can scroll by 190.
     */
    private float maxScroll() {
        return Math.max(0, contentHeight() - listH);
    }

    /**
     * Proportional thumb, at least 14 tall and at most the track. With listH 170 and 360 of
     * content: 170*170/360 = 80. The max(1, …) guards the division when there are no rows.
     */
    private int thumbHeight() {
        int content = Math.max(1, contentHeight());
        return Math.min(listH, Math.max(14, listH * listH / content));
    }

    private int thumbY() {
        float max = maxScroll();
        if (max <= 0) return listY;
        // The thumb moves over the track minus its own height. With 190 of scroll at 95, that is
        // listY + round(90 * 0.5) = listY + 45.
        return listY + Math.round((listH - thumbHeight()) * (scroll.get() / max));
    }

    /**
     * Scrolls as little as needed to show the row. A row above the view aligns to the top and a
     * row below aligns to the bottom; a row already visible leaves the target unchanged.
     */
    private void scrollTo(int row) {
        float top = row * ROW_H;
        if (top < scrollTarget) {
            scrollTarget = top;
        } else if (top + ROW_H > scrollTarget + listH) {
            scrollTarget = top + ROW_H - listH;
        }
        scrollTarget = Math.max(0f, Math.min(maxScroll(), scrollTarget));
    }

    private void showFeedback(class_2561 text) {
        feedback = text;
        feedbackTicks = FEEDBACK_TICKS;
    }

    // ----- destructive actions -----------------------------------------

    private void deleteOne(long id) {
        // Feedback appears only if the store reports a deletion, but the rows are rebuilt either
        // way.
        if (store.delete(id)) {
            showFeedback(Lang.tr("eltarex.history.deleted_one"));
        }
        afterChange();
    }

    private void deleteSelected() {
        // takeSelected hands over the ids; the store is not called for an empty list. The message
        // reports the count the store actually deleted.
        List<Long> ids = selection.takeSelected();
        int n = ids.isEmpty() ? 0 : store.delete(ids);
        if (n > 0) {
            showFeedback(Lang.tr("eltarex.history.deleted_many", n));
        }
        afterChange();
    }

    private void cancelSelection() {
        selection.cancel();
        rebuildButtonNav();
        clearRowTips();
    }

    /**
     * Closes the menu without animation, restores the footer to match the selection state,
     * rebuilds the rows at once rather than waiting for the revision check, and drops cached
     * tooltips.
     */
    private void afterChange() {
        menu.close();
        menuAnim.snap(0f);
        rebuildButtonNav();
        rebuildRows();
        clearRowTips();
    }

    private void clearRowTips() {
        for (Row r : rows) {
            r.tip = null;
        }
    }

    private void askClearAll() {
        // Nothing to confirm on an empty history, so no dialog opens.
        if (historySize() == 0) return;
        menu.close();
        dialogOpen = true;
        dialogAnim.setTarget(1f);
        prepareDialogText();
        dialogNav.clearFocus();
        dialogNav.focus(dialogCancel);      // default to the safe action
        // Footer focus is dropped so no key reaches a footer button behind the dialog.
        buttonNav.clearFocus();
    }

    private void prepareDialogText() {
        class_2561 text = Lang.tr("eltarex.history.dialog.text", historySize());
        // Wrapped to the dialog width minus its 12-unit side padding on each side; renderDialog
        // shows at most three of these lines.
        dialogLines = field_22793.method_1728(text, DIALOG_W - 24);
    }

    private void closeDialog() {
        dialogOpen = false;
        dialogAnim.setTarget(0f);
        dialogNav.clearFocus();
    }

    private void confirmClearAll() {
        // The count that the store returns is shown in the feedback message.
        int n = store.clear();
        closeDialog();
        selection.cancel();
        // Focus and scroll go back to the top because no rows remain.
        keyboardRow = -1;
        scrollTarget = 0f;
        showFeedback(Lang.tr("eltarex.history.cleared", n));
        afterChange();
    }

    // ----- context menu ------------------------------------------------

    private void openMenuFor(int row, int clickX, int clickY) {
        if (row < 0 || row >= rows.size()) return;
        // The menu is at least 60 wide, or the label width plus 34 for the icon and padding.
        int w = Math.max(60, field_22793.method_1727(menuLabel) + 34);
        // The menu is keyed by the row's entry id, not its index, so a rebuild that shifts rows
        // still deletes the right entry.
        menu.open(rows.get(row).id, clickX, clickY, w, vw, vh, MENU_MARGIN);
        // Restarts the open animation from 0 each time, even if a menu was already showing.
        menuAnim.snap(0f);
        menuAnim.setTarget(1f);
        menuHover.snap(0f);
    }

    // ----- ticking ------------------------------------------------------

    @Override
    public void method_25393() {
        // The skins are re-read every 40 calls so heads can update after they load. A store
        // revision change triggers a rebuild here even when nothing is being drawn.
        tickCounter++;
        if (feedbackTicks > 0) feedbackTicks--;
        if (tickCounter % 40 == 0) resolveSkins();   // periodically re-resolve skins
        if (store.revision() != builtRevision) {
            rebuildRows();
        }
    }

    // ----- rendering ----------------------------------------------------

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Draws everything in virtual units inside pushScale/popScale. Tooltips are collected and
        // drawn after the scale is popped, using real mouse coordinates.
        class_4587 pose = graphics.method_51448();
        Gfx.begin(graphics);
        Fx.sync();

        float progress = open.get();
        // Switching away only happens once the close animation has nearly finished, so the
        // fade-out is always seen.
        if (closing && progress < 0.03f) {
            store.flush();
            class_310.method_1551().method_1507(parent);
            return;
        }
        if (store.revision() != builtRevision) {
            rebuildRows();
        }
        renderBackdrop(pose, 1f);

        int mx = (int) toVirtual(mouseX);
        int my = (int) toVirtual(mouseY);
        Theme theme = ThemeManager.theme();
        // The dialog counts as modal until its fade-out finishes, not just while dialogOpen is
        // true.
        boolean modal = dialogOpen || dialogAnim.get() > 0.02f;
        // While modal, widgets beneath get a pointer far off screen, so nothing behind the dialog
        // hovers or lights up.
        int pmx = modal ? -10000 : mx;
        int pmy = modal ? -10000 : my;
        selectAnim.setTarget(selection.isSelectionMode() ? 1f : 0f);

        tooltips.begin();
        pushScale(pose);
        applyTransition(pose, progress, panelX + PANEL_W / 2f, panelY + PANEL_H / 2f);
        // The list clip slides with the panel during the open and close transition.
        float slideY = Fx.slide((1f - Fx.easeOutCubic(progress)) * 10f);

        ThemeManager.drawPanel(pose, panelX, panelY, PANEL_W, PANEL_H);
        GuiUtil.drawIcon(pose, Icon.HISTORY, panelX + 11, panelY + 9, 12, theme.accent);
        if (theme.bodyShadow) {
            Gfx.shadow(field_22793, pose, headerText, panelX + 27, panelY + 11, theme.titleText);
        } else {
            Gfx.draw(field_22793, pose, headerText, panelX + 27, panelY + 11, theme.titleText);
        }
        updateCountText();
        int countRight = panelX + PANEL_W - 12;
        // The count text is cut to fit the space right of x 150 (at least 20 units) and drawn
        // right-aligned. It uses the accent colour in selection mode.
        String countShownText = GuiUtil.fit(field_22793, countText.getString(), Math.max(20, countRight - (panelX + 150)));
        int cw = field_22793.method_1727(countShownText);
        if (selection.isSelectionMode()) {
            Gfx.draw(field_22793, pose, countShownText, countRight - cw, panelY + 11, theme.accent);
        } else {
            Gfx.draw(field_22793, pose, countShownText, countRight - cw, panelY + 11, theme.mutedText);
        }

        if (!store.isRecording()) {
            renderBanner(pose, theme);
        }

        ThemeManager.drawSlot(pose, listX - 2, listY - 2, listW + 14, listH + 4);
        renderList(pose, pmx, pmy, slideY, theme);
        renderScrollbar(pose, pmx, pmy);
        renderHintLine(pose, theme);
        renderButtons(pose, pmx, pmy);
        ThemeManager.drawTransitionVeil(pose, panelX, panelY, PANEL_W, PANEL_H);

        // Overlays above every widget while keeping the backdrop below.
        pose.method_22903();
        pose.method_22904(0, 0, 200);
        if (menu.isOpen()) {
            renderMenu(pose, mx, my, theme);
        }
        if (modal) {
            renderDialog(pose, mx, my, theme);
        }
        pose.method_22909();

        popScale(pose);
        collectTooltips(mx, my, mouseX, mouseY);
        tooltips.render(pose, field_22793, field_22789, field_22790);
    }

    /** Rebuild the changing labels only while their inputs change. */
    private void updateCountText() {
        // Mode 1 shows the selected count and mode 0 the row count. Going from 3 rows to 3
        // selected keeps n at 3, so the mode check is what triggers the re-format.
        int mode = selection.isSelectionMode() ? 1 : 0;
        int n = mode == 1 ? selection.count() : rows.size();
        if (n != countShown || mode != countMode) {
            countShown = n;
            countMode = mode;
            countText = Lang.tr(mode == 1
                    ? "eltarex.history.count_selected" : "eltarex.history.count", n);
        }
        int sel = selection.count();
        if (sel != labelCount) {
            labelCount = sel;
            deleteSelectedLabel = Lang.tr("eltarex.history.delete_selected", sel);
        }
    }

    private void renderBanner(class_4587 pose, Theme theme) {
        int bx = panelX + 10;
        int by = panelY + 28;
        int bw = PANEL_W - 20;
        // A faint fill with a solid 2-unit strip on the left edge, using the same colour constant
        // as the warning icon.
        Gfx.fill(pose, bx, by, bx + bw, by + BANNER_H, Fx.fade(0xFFE0A040, 0.16f));
        Gfx.fill(pose, bx, by, bx + 2, by + BANNER_H, 0xFFE0A040);
        GuiUtil.drawIcon(pose, Icon.WARNING, bx + 5, by + 1, 12, 0xFFE0A040);
        String text = GuiUtil.fit(field_22793, Lang.str("eltarex.history.recording_off"), bw - 26);
        Gfx.draw(field_22793, pose, text, bx + 20, by + 3, theme.bodyText);
    }

    private void renderHintLine(class_4587 pose, Theme theme) {
        class_2561 text;
        int color;
        if (feedbackTicks > 0) {
            text = feedback;
            // The feedback stays fully opaque until its last 12 calls, then fades out; at 6 left
            // it is at half alpha.
            color = Fx.fade(0xFF55DD55, Math.min(1f, feedbackTicks / 12f));
        } else if (selection.isSelectionMode()) {
            text = Lang.tr("eltarex.history.hint.select");
            color = theme.mutedText;
        } else {
            text = Lang.tr("eltarex.history.hint.normal");
            color = theme.mutedText;
        }
        String shown = GuiUtil.fit(field_22793, text.getString(), PANEL_W - 20);
        Gfx.draw(field_22793, pose, shown,
                panelX + (PANEL_W - field_22793.method_1727(shown)) / 2f, hintY + 4, color);
    }

    private void renderButtons(class_4587 pose, int mx, int my) {
        for (UiButton b : footer) {
            b.render(pose, field_22793, mx, my);
        }
    }

    /** True while the context menu is open and the pointer is on it, so the
     *  rows beneath it get no hover. */
    private boolean menuHides(int mx, int my) {
        return menu.isOpen() && menu.hit(mx, my) != ContextMenuModel.Hit.OUTSIDE;
    }

    private void renderList(class_4587 pose, int mx, int my, float slide, Theme theme) {
        // The scroll animation follows scrollTarget, and its current value offsets both the hit
        // test and the drawing in this frame.
        scroll.setTarget(scrollTarget);
        float offset = scroll.get();

        hoveredRow = -1;
        // Hover is only tracked once the panel is almost fully open, and not while the scrollbar
        // is dragged or the menu covers the pointer.
        if (!closing && open.get() > 0.95f && !draggingBar && !menuHides(mx, my)
                && mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
            // Converts the pointer to content space. For example, 50 below listY with an offset of
            // 40 is 90, which is row 2.
            int row = (int) ((my - listY + offset) / ROW_H);
            if (row >= 0 && row < rows.size()) {
                hoveredRow = row;
            }
        }
        if (hoveredRow >= 0) {
            // When the highlight has faded out, it jumps straight to the new row instead of
            // sliding from wherever it was last.
            if (hoverAlpha.get() < 0.05f) hoverTop.snap(hoveredRow * ROW_H);
            hoverTop.setTarget(hoveredRow * ROW_H);
        }
        hoverAlpha.setTarget(hoveredRow >= 0 ? 1f : 0f);

        // The clip rectangle is in real pixels, so the virtual list bounds are multiplied by
        // uiScale.
        GuiUtil.beginClip(Math.round(listX * uiScale), Math.round((listY + slide) * uiScale),
                Math.round(listW * uiScale), Math.round(listH * uiScale));
        if (rows.isEmpty()) {
            renderEmpty(pose, theme);
        }
        float ha = hoverAlpha.get();
        if (ha > 0.01f && !rows.isEmpty()) {
            int top = listY + Math.round(hoverTop.get() - offset);
            Gfx.fill(pose, listX, top, listX + listW, top + ROW_H, Fx.fade(theme.hoverOverlay, ha * 1.4f));
        }
        float shift = selectAnim.get() * SELECT_SHIFT;
        for (int i = 0; i < rows.size(); i++) {
            int rowY = listY + i * ROW_H - Math.round(offset);
            // Rows lying wholly outside the visible band are skipped.
            if (rowY + ROW_H < listY || rowY > listY + listH) continue;
            renderRow(pose, theme, rows.get(i), i, rowY, shift);
        }
        GuiUtil.endClip();
    }

    private void renderEmpty(class_4587 pose, Theme theme) {
        int lineH = field_22793.field_2000 + 1;
        int maxW = Math.max(40, listW - 16);
        class_2561 title = Lang.tr("eltarex.history.empty");
        class_2561 hint = Lang.tr(store.isRecording()
                ? "eltarex.history.empty.hint" : "eltarex.history.empty.off");
        List<class_5481> titleLines = field_22793.method_1728(title, maxW);
        List<class_5481> hintLines = field_22793.method_1728(hint, maxW);

        int iconSize = 20;
        int iconGap = 6;
        int textGap = 3;
        int textH = titleLines.size() * lineH + textGap + hintLines.size() * lineH;
        boolean showIcon = textH + iconSize + iconGap <= listH - 4;
        int blockH = textH + (showIcon ? iconSize + iconGap : 0);
        int y = listY + Math.max(2, (listH - blockH) / 2);

        if (showIcon) {
            GuiUtil.drawIcon(pose, Icon.HISTORY, listX + (listW - iconSize) / 2, y, iconSize, theme.mutedText);
            y += iconSize + iconGap;
        }
        for (class_5481 line : titleLines) {
            Gfx.draw(field_22793, pose, line, listX + (listW - field_22793.method_30880(line)) / 2f, y, theme.bodyText);
            y += lineH;
        }
        y += textGap;
        for (class_5481 line : hintLines) {
            Gfx.draw(field_22793, pose, line, listX + (listW - field_22793.method_30880(line)) / 2f, y, theme.mutedText);
            y += lineH;
        }
    }

    private int statusColor(Row r, Theme theme) {
        switch (r.statusKind) {
            case 1: return 0xFF55DD55;
            case 2: return 0xFFE05560;
            case 3: return 0xFFE0A040;
            default: return theme.mutedText;
        }
    }

    private void renderRow(class_4587 pose, Theme theme, Row row, int index, int rowY, float shift) {
        // A row can be picked, hovered, keyboard-focused and the menu target at once. Picked takes
        // priority over menu target for the background.
        boolean picked = selection.isSelected(row.id);
        boolean hot = index == hoveredRow;
        // The row focus ring is hidden while a footer button holds focus, so only one focus ring
        // shows at a time.
        boolean kb = index == keyboardRow && !buttonFocused();
        boolean menuTarget = menu.isOpen() && menu.entryId() == row.id;
        float now = Fx.seconds();

        int left = listX + Math.round(shift);
        if (picked) {
            // Selected rows pulse between 0.76 and 1.0 alpha when animations are enabled, and stay
            // steady when they are not.
            float pulse = Fx.animations() ? 0.88f + 0.12f * (float) Math.sin(now * 2.6f) : 1f;
            Gfx.fill(pose, listX, rowY, listX + listW, rowY + ROW_H, Fx.fade(theme.selectOverlay, pulse));
            Gfx.fill(pose, listX, rowY, listX + 2, rowY + ROW_H, theme.accent);
        } else if (menuTarget) {
            Gfx.fill(pose, listX, rowY, listX + listW, rowY + ROW_H, Fx.fade(theme.hoverOverlay, 1.2f));
        }
        Gfx.fill(pose, listX + 4, rowY + ROW_H - 1, listX + listW - 4, rowY + ROW_H,
                Fx.fade(theme.mutedText, 0.16f));

        // selection checkbox, shown while the row content is shifted right
        if (shift > 0.5f) {
            // The checkmark fades in with the slide, reaching full alpha at the full SELECT_SHIFT
            // of 18.
            float a = Fx.clamp01(shift / SELECT_SHIFT);
            int cx = listX + 5;
            int cyy = rowY + 12;
            ThemeManager.drawSlot(pose, cx, cyy, 12, 12);
            if (picked) {
                GuiUtil.drawIcon(pose, Icon.SELECT, cx, cyy, 12, Fx.fade(theme.accent, a));
            }
        }

        // skin heads: source → destination
        int hy = rowY + 10;
        int sx = left + 6;
        GuiUtil.drawHeadSlot(pose, row.srcSkin, sx, hy, 16);
        GuiUtil.drawIcon(pose, Icon.ARROW, sx + 20, hy + 2, 12, theme.mutedText);
        int dx = sx + 36;
        GuiUtil.drawHeadSlot(pose, row.dstSkin, dx, hy, 16);
        if (hot || kb) {
            Quads.beginColor(pose);
            int c = Fx.fade(theme.accent, 0.95f);
            headFrame(sx, hy, c);
            headFrame(dx, hy, c);
            Quads.end();
        }

        // The text starts 66 units right of the row's content edge. With no shift, avail is 292 -
        // 6 - 66 = 220.
        int tx = dx + 24;
        int statusW = field_22793.method_1727(row.status);
        int avail = listX + listW - 6 - tx;
        // The title gets whatever space the right-aligned status text leaves, minus an 8-unit gap.
        String title = GuiUtil.fit(field_22793, row.title, avail - statusW - 8);
        int nameColor = (hot || kb) ? theme.iconOnButton : picked ? theme.titleText : theme.bodyText;
        float ty = rowY + 5;
        if (theme.bodyShadow) {
            Gfx.shadow(field_22793, pose, title, tx, ty, nameColor);
        } else {
            Gfx.draw(field_22793, pose, title, tx, ty, nameColor);
        }
        Gfx.draw(field_22793, pose, row.status, listX + listW - 6 - statusW, ty, statusColor(row, theme));
        Gfx.draw(field_22793, pose, GuiUtil.fit(field_22793, row.when, avail), tx, rowY + 15, theme.bodyText);
        Gfx.draw(field_22793, pose, GuiUtil.fit(field_22793, row.detail, avail), tx, rowY + 25, theme.mutedText);

        if (kb) {
            ThemeManager.drawFocusRing(pose, listX + 3, rowY + 1, listW - 6, ROW_H - 2, 1f);
        }
    }

    /** One ring around a 16 px head slot, drawn in the current Quads batch. */
    private static void headFrame(int hx, int hy, int c) {
        // Four 1-unit strips 2 units outside the 16-unit slot, from hx-2 to hx+18, which form a
        // frame 20 units wide.
        Quads.rect(hx - 2, hy - 2, hx + 18, hy - 1, c);
        Quads.rect(hx - 2, hy + 17, hx + 18, hy + 18, c);
        Quads.rect(hx - 2, hy - 1, hx - 1, hy + 17, c);
        Quads.rect(hx + 17, hy - 1, hx + 18, hy + 17, c);
    }

    private void renderScrollbar(class_4587 pose, int mx, int my) {
        // No bar is drawn when everything fits.
        if (maxScroll() <= 0) return;
        int barX = listX + listW + 3;
        // The hover zone extends 2 units on each side of the 6-unit bar, and a drag keeps it lit
        // even when the pointer wanders off.
        boolean over = draggingBar
                || (mx >= barX - 2 && mx <= barX + 6 + 2 && my >= listY && my <= listY + listH);
        barHot.setTarget(over ? 1f : 0f);
        ThemeManager.drawScrollbar(pose, barX, listY, listH, thumbY(), thumbHeight(), barHot.get());
    }

    private void renderMenu(class_4587 pose, int mx, int my, Theme theme) {
        float a = menuAnim.get();
        int x = menu.x();
        // The menu eases down into place by up to 4 units as it opens.
        int y = menu.y() + Math.round(Fx.slide((1f - a) * 4f));
        ThemeManager.drawTooltipFrame(pose, x, y, menu.width(), menu.height(), Math.max(0.05f, a));

        // Only the delete item counts as hovered; the rest of the frame does not light the item.
        boolean over = menu.hit(mx, my) == ContextMenuModel.Hit.DELETE;
        menuHover.setTarget(over ? 1f : 0f);
        int ix = menu.itemX();
        int iy = y + 3;
        float h = menuHover.get();
        if (h > 0.01f) {
            Gfx.fill(pose, ix, iy, ix + menu.itemW(), iy + 18, Fx.fade(theme.hoverOverlay, h * 1.6f * a));
        }
        // transparent item, red icon + label
        GuiUtil.drawIcon(pose, Icon.TRASH, ix + 3, iy + 3, 12,
                Fx.fade(AnimatedValue.lerpColor(0xFFE05560, 0xFFFF8088, h), a));
        Gfx.draw(field_22793, pose, menuLabel, ix + 19, iy + 5,
                Fx.fade(AnimatedValue.lerpColor(theme.bodyText, theme.iconOnButton, h), a));
        if (menuFromKeyboard) {
            ThemeManager.drawFocusRing(pose, ix, iy, menu.itemW(), 18, a);
        }
    }

    private void renderDialog(class_4587 pose, int mx, int my, Theme theme) {
        // Skipped once the fade-out is nearly done; this matches the modal threshold in the draw
        // method.
        float a = dialogAnim.get();
        if (a < 0.02f) return;
        Gfx.fill(pose, panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, Fx.fade(0xFF000000, 0.55f * a));
        int dx = panelX + (PANEL_W - DIALOG_W) / 2;
        int dy = panelY + 74 + Math.round(Fx.slide((1f - a) * 6f));
        pose.method_22903();
        pose.method_22904(0, Fx.slide((1f - a) * 6f), 0);
        // The frame is drawn through a temporary translation, while the text below offsets dy by
        // the same slide, so both move together.
        ThemeManager.drawPanel(pose, dx, panelY + 74, DIALOG_W, DIALOG_H);
        pose.method_22909();

        GuiUtil.drawIcon(pose, Icon.WARNING, dx + 12, dy + 9, 12, 0xFFE0A040);
        String title = GuiUtil.fit(field_22793,
                Lang.str("eltarex.history.dialog.title").toUpperCase(Locale.ROOT),
                DIALOG_W - 48);
        Gfx.shadow(field_22793, pose, title, dx + 28, dy + 11, theme.titleText);

        int ty = dy + 28;
        // At most three wrapped lines fit above the buttons, at 10 units apart.
        for (int i = 0; i < dialogLines.size() && i < 3; i++) {
            Gfx.draw(field_22793, pose, dialogLines.get(i), dx + 12, ty, theme.bodyText);
            ty += 10;
        }
        dialogConfirm.render(pose, field_22793, mx, my);
        dialogCancel.render(pose, field_22793, mx, my);
    }

    // ----- tooltips ------------------------------------------------------

    private void collectTooltips(int mx, int my, int mouseX, int mouseY) {
        // Tooltips are suppressed while an overlay or drag is active, or when closing. Otherwise
        // the order of preference is: the footer button under the pointer, the keyboard-focused
        // button, then the hovered row.
        if (dialogOpen || menu.isOpen() || closing || draggingBar) {
            return;
        }
        for (UiButton b : footer) {
            List<class_2561> tip = b.contains(mx, my) ? b.tooltipAt(mx, my) : null;
            if (tip != null) {
                tooltips.request(b, tip, mouseX, mouseY);
                return;
            }
        }
        UiWidget focused = buttonNav.focusedWidget();
        if (focused != null) {
            List<class_2561> tip = focused.tooltipAt(focused.x, focused.y);
            if (tip != null) {
                // A keyboard-focused button's tooltip is anchored just below the button, converted
                // to screen coordinates, rather than at the pointer.
                tooltips.request(focused, tip, toScreen(focused.x), toScreen(focused.y + focused.h + 2));
                return;
            }
        }
        if (hoveredRow >= 0 && hoveredRow < rows.size()) {
            tooltips.request(rows.get(hoveredRow), tipFor(rows.get(hoveredRow)), mouseX, mouseY);
        }
    }

    // ----- input ---------------------------------------------------------

    private boolean buttonFocused() {
        return buttonNav.focusedWidget() != null;
    }

    /**
     * The list area, without the scrollbar column to its right.
     */
    private boolean overList(double mx, double my) {
        return mx >= listX && mx < listX + listW && my >= listY && my < listY + listH;
    }

    private int rowAt(double my) {
        // Uses the current animated scroll, so the click maps to the row drawn under the pointer.
        int row = (int) ((my - listY + scroll.get()) / ROW_H);
        return row >= 0 && row < rows.size() ? row : -1;
    }

    /**
     * Mouse presses. Clicks are consumed and ignored while closing or before the panel is 95%
     * open, so nothing fires during the transition.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (closing || open.get() < 0.95f) return true;
        double mx = toVirtual(mouseX);
        double my = toVirtual(mouseY);

        // While the dialog is open, only its two buttons can react and every click is consumed.
        // Keyboard focus is cleared so the focus ring does not linger.
        if (dialogOpen) {
            dialogNav.clearFocus();
            if (!dialogConfirm.mouseClicked(mx, my, button)) {
                dialogCancel.mouseClicked(mx, my, button);
            }
            return true;
        }

        buttonNav.clearFocus();
        menuFromKeyboard = false;
        // With the menu open, a left-click on its item deletes that entry, any
        // other click on the menu is consumed, and a click off it closes it.
        if (menu.isOpen()) {
            ContextMenuModel.Hit hit = menu.hit((int) mx, (int) my);
            if (hit == ContextMenuModel.Hit.DELETE && button == 0) {
                long id = menu.entryId();
                menu.close();
                GuiUtil.playClick();
                // The entry may already have been removed by a rebuild, so deleteOne only runs if
                // the id is still present.
                if (indexOfId(id) >= 0) {
                    deleteOne(id);
                }
                return true;
            }
            if (hit == ContextMenuModel.Hit.INSIDE || hit == ContextMenuModel.Hit.DELETE) {
                return true;
            }
            menu.close();
            // A right-click on a row outside the menu closes it AND opens a new
            // one at the click; anything else just closes.
            if (button != 1 || !overList(mx, my) || rowAt(my) < 0) {
                return true;
            }
        }

        for (UiButton b : footer) {
            if (b.mouseClicked(mx, my, button)) {
                return true;
            }
        }

        if (button == 0) {
            int barX = listX + listW + 3;
            // The click zone runs from 2 units left of the bar to 8 units right of its x position.
            if (maxScroll() > 0 && mx >= barX - 2 && mx <= barX + 8 && my >= listY && my <= listY + listH) {
                int thumbY = thumbY();
                int thumbH = thumbHeight();
                // When the click lands on the thumb, the grab point is kept. When it lands on the
                // track, the thumb centres on the pointer and jumps there at once.
                dragOffset = (my >= thumbY && my <= thumbY + thumbH) ? (float) (my - thumbY) : thumbH / 2f;
                draggingBar = true;
                dragScrollbar(my);
                return true;
            }
        }

        if (overList(mx, my)) {
            int row = rowAt(my);
            if (row >= 0) {
                if (button == 0) {
                    leftClickRow(row);
                    return true;
                }
                if (button == 1) {
                    keyboardRow = row;
                    GuiUtil.playClick();
                    openMenuFor(row, (int) mx, (int) my);
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private void leftClickRow(int row) {
        keyboardRow = row;
        // The selection decides the outcome from the id and the value of class_156.method_658(); a
        // click sounds for any result other than NONE.
        HistorySelection.Result r = selection.leftClick(rows.get(row).id, class_156.method_658());
        if (r != HistorySelection.Result.NONE) {
            GuiUtil.playClick();
        }
        // Entering selection mode changes the footer buttons and the tooltip hint line.
        if (r == HistorySelection.Result.ENTERED) {
            rebuildButtonNav();
            clearRowTips();
        }
    }

    private void dragScrollbar(double my) {
        float max = maxScroll();
        // Maps the thumb top to a scroll ratio over the free track. With listH 170 and an 80-tall
        // thumb, the travel is 90, so 45 into it gives ratio 0.5 and a scroll of 95 out of 190.
        int travel = listH - thumbHeight();
        if (max <= 0 || travel <= 0) return;
        float ratio = (float) ((my - dragOffset - listY) / travel);
        scrollTarget = Math.max(0, Math.min(max, ratio * max));
        // The scroll snaps instead of easing, so the thumb tracks the pointer exactly.
        scroll.snap(scrollTarget);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingBar) {
            dragScrollbar(toVirtual(mouseY));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any button release ends a scrollbar drag.
        draggingBar = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        if (dialogOpen) return true;
        if (menu.isOpen()) {
            menu.close();
        }
        // One wheel step scrolls one row height: a delta of 1 moves up 36, clamped to the scroll
        // range.
        scrollTarget = Math.max(0f, Math.min(maxScroll(), scrollTarget - (float) delta * ROW_H));
        return true;
    }

    /**
     * absolute jumps to the first or last row. Otherwise, with no focused row, a forward step
     * starts at row 0 and a backward step at the last row; the result is clamped, so PageDown near
     * the end stops on the last row.
     */
    private void moveRow(int step, boolean absolute) {
        int n = rows.size();
        if (n == 0) return;
        int row = absolute ? (step < 0 ? 0 : n - 1)
                : keyboardRow < 0 ? (step > 0 ? 0 : n - 1) : keyboardRow + step;
        keyboardRow = Math.max(0, Math.min(n - 1, row));
        scrollTo(keyboardRow);
    }

    /** Tab cycle: list row → buttons → list row … wrapping both ways. */
    private void cycleZone(int step) {
        // Index -1 stands for the row list. With two buttons, Tab from -1 goes to 0, from 1 wraps
        // to -1, and Shift+Tab from -1 wraps to 1.
        int n = buttonNav.size();
        int zone = buttonNav.focusedIndex();        // -1 = no button focused
        int next = zone + step;
        if (next >= n) next = -1;
        else if (next < -1) next = n - 1;
        // An inactive button is passed over, so Back stays reachable while Clear all is off.
        while (next >= 0 && !footer[next].isNavigable()) {
            next += step;
            if (next >= n) next = -1;
        }
        // Landing on -1 focuses the first row if none had focus, which makes the rows reachable by
        // Tab.
        buttonNav.clearFocus();
        if (next >= 0) {
            buttonNav.restore(next);
        } else if (keyboardRow < 0 && !rows.isEmpty()) {
            keyboardRow = 0;
            scrollTo(0);
        }
    }

    /**
     * Key presses. Escape is handled before the closing check, and it undoes one layer at a time:
     * menu, then dialog, then selection mode, then the screen itself.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (menu.isOpen()) {
                menu.close();
                menuFromKeyboard = false;
            } else if (dialogOpen) {
                closeDialog();
            // ESC leaves selection mode first; a second press closes.
            } else if (selection.isSelectionMode()) {
                cancelSelection();
            } else {
                method_25419();
            }
            return true;
        }
        if (closing) return true;
        if (dialogOpen) {
            // Left/Right step the focus like Tab; every other key goes to the
            // dialog buttons and is consumed, so it never reaches the list or
            // footer behind the dialog.
            if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
                // Left and Right are sent to the dialog as Tab, so either arrow moves focus
                // to the other button.
                dialogNav.keyPressed(GLFW.GLFW_KEY_TAB, 0);
                return true;
            }
            // Every other key goes to the dialog's navigation and is consumed, even if nothing
            // reacts to it.
            dialogNav.keyPressed(keyCode, modifiers);
            return true;
        }
        // While the menu is open, Enter/Space/Delete deletes its entry once per
        // press and every other key is swallowed.
        if (menu.isOpen()) {
            // Each of these keys acts once per press, guarded by enterHeld, and the entry is
            // re-checked because the rows may have been rebuilt.
            if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_DELETE) && !enterHeld) {
                enterHeld = true;
                long id = menu.entryId();
                menu.close();
                menuFromKeyboard = false;
                GuiUtil.playClick();
                if (indexOfId(id) >= 0) {
                    deleteOne(id);
                }
            }
            return true;
        }
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            cycleZone((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1);
            return true;
        }
        if (buttonFocused()) {
            // Left/Right move between the buttons; Up returns to the rows
            if (keyCode == GLFW.GLFW_KEY_LEFT) { buttonNav.keyPressed(GLFW.GLFW_KEY_UP, 0); return true; }
            if (keyCode == GLFW.GLFW_KEY_RIGHT) { buttonNav.keyPressed(GLFW.GLFW_KEY_DOWN, 0); return true; }
            if (keyCode == GLFW.GLFW_KEY_UP) { buttonNav.clearFocus(); return true; }
            if (buttonNav.keyPressed(keyCode, modifiers)) return true;
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        // A page is one row fewer than fits in the view: 170 / 36 = 4 rows, so a page is 3 rows,
        // with a minimum of 1.
        int page = Math.max(1, listH / ROW_H - 1);
        switch (keyCode) {
            case GLFW.GLFW_KEY_UP -> moveRow(-1, false);
            case GLFW.GLFW_KEY_DOWN -> moveRow(1, false);
            case GLFW.GLFW_KEY_PAGE_UP -> moveRow(-page, false);
            case GLFW.GLFW_KEY_PAGE_DOWN -> moveRow(page, false);
            case GLFW.GLFW_KEY_HOME -> moveRow(-1, true);
            case GLFW.GLFW_KEY_END -> moveRow(1, true);
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_SPACE -> {
                // Needs a focused row still in range; the activation result decides whether
                // selection mode was just entered.
                if (keyboardRow >= 0 && keyboardRow < rows.size() && !enterHeld) {
                    enterHeld = true;
                    GuiUtil.playClick();
                    HistorySelection.Result r = selection.keyboardActivate(rows.get(keyboardRow).id);
                    if (r == HistorySelection.Result.ENTERED) {
                        rebuildButtonNav();
                        clearRowTips();
                    }
                }
            }
            case GLFW.GLFW_KEY_A -> { // Ctrl+A selects all — only inside selection mode
                // Outside selection mode, or without Ctrl, the key goes to the superclass instead
                // of selecting.
                if (ctrl && selection.isSelectionMode()) {
                    List<Long> ids = new ArrayList<>(rows.size());
                    for (Row r : rows) {
                        ids.add(r.id);
                    }
                    selection.selectAll(ids);
                } else {
                    return super.method_25404(keyCode, scanCode, modifiers);
                }
            }
            case GLFW.GLFW_KEY_DELETE -> { // deletes selection, or opens the focused row's menu
                if (selection.isSelectionMode()) {
                    if (selection.count() > 0 && !enterHeld) {
                        enterHeld = true;
                        deleteSelected();
                    }
                } else if (keyboardRow >= 0 && keyboardRow < rows.size() && !enterHeld) {
                    enterHeld = true;
                    // The same content-to-screen conversion as renderList, so the menu opens at
                    // the centre of the focused row.
                    int rowY = listY + keyboardRow * ROW_H - Math.round(scroll.get());
                    openMenuFor(keyboardRow, listX + listW / 2, rowY + ROW_H / 2);
                    menuFromKeyboard = true;
                }
            }
            default -> {
                return super.method_25404(keyCode, scanCode, modifiers);
            }
        }
        return true;
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        // Releasing any key that can act re-arms enterHeld. Both navigation helpers also see every
        // release.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_DELETE) {
            enterHeld = false;
        }
        buttonNav.keyReleased(keyCode);
        dialogNav.keyReleased(keyCode);
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    /**
     * Only the first call acts: it stops any drag, closes the menu, and starts the fade-out. The
     * actual switch happens in the draw method.
     */
    @Override
    public void method_25419() {
        if (!closing) {
            closing = true;
            draggingBar = false;
            menu.close();
            open.setTarget(0f);
        }
    }

    /**
     * Flushes the store here as well, so the data is written even when the screen goes away
     * without completing the fade-out.
     */
    @Override
    public void method_25432() {
        // Persist only through the store.
        store.flush();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
