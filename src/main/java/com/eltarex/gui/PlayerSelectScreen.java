/*
 * Shows a modal panel that lists online players and hands one chosen name to onSelect, or runs
 * onClear, and then animates itself away. method_25426 computes the layout once from the virtual
 * size. The list state (all, players, selectableCount) is rebuilt by refreshPlayers on open and on
 * every tenth tick, and by queryChanged on every edit. Each frame the render pass reads that state
 * and records hoveredRow, which the press handler later uses, so a click acts on the row drawn
 * under the cursor in the previous frame. Closing only drives the open animation toward zero; the
 * render method switches to parent once it has nearly faded out.
 */
package com.eltarex.gui;

import com.eltarex.player.PlayerListManager;
import com.eltarex.theme.Icon;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;
import com.eltarex.util.Lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_155;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import org.lwjgl.glfw.GLFW;

/** Player picker: skin-face list with a type-ahead search bar, "Selected"/"You" tags, hover and
 *  keyboard highlight, a scrollbar and an optional Clear button. Typing filters by name
 *  (case-insensitive substring); arrows, Tab, Page Up/Down, Home and End move the highlight,
 *  stepping past rows that cannot be chosen. Enter picks the highlighted row — or, with a query
 *  typed and no highlight, the first selectable match. The search is focused on open; Esc clears
 *  the text first and only then closes. */
public class PlayerSelectScreen extends ScaledScreen {
    /**
     * Row pitch in virtual pixels. Scroll limits, hover bands, hit-testing and keyboard scrolling
     * all multiply or divide by it, so changing it moves every row calculation together.
     */
    private static final int ROW_HEIGHT = 22;
    private static final int PANEL_W = 220;
    private static final int PANEL_H = 226;
    private static final int SEARCH_H = 16;
    /**
     * Both typing and pasting stop appending once the query holds 32 characters, and a paste drops
     * the rest of the clipboard.
     */
    private static final int MAX_QUERY = 32;

    private final class_437 parent;
    private final String current;       // currently selected name, "" = none
    private final String excluded;      // name that must not be picked
    private final Consumer<String> onSelect;
    private final Runnable onClear;

    /**
     * Unfiltered snapshot from the last refresh; players is its filtered subset in the same order.
     * hoveredRow, keyboardRow and pickedRow all index into players, not into all.
     */
    private List<PlayerListManager.Entry> all = new ArrayList<>();
    private List<PlayerListManager.Entry> players = new ArrayList<>();

    // Search query: matches anywhere in a name, ignoring case.
    private final StringBuilder query = new StringBuilder();
    /**
     * String copy of query, read by the search bar each frame; queryChanged refreshes it after
     * every edit.
     */
    private String queryText = "";
    private boolean searchActive = true;            // focus: auto on open, or click
    /**
     * Starts at 1 to match searchActive, so the bar is drawn focused from the first frame.
     */
    private final AnimatedValue searchFocus = new AnimatedValue(1.0F, 14.0F);
    private int searchX;                            // virtual px, set in init
    private int searchY;
    private int searchW;

    private int listX;
    private int listY;
    private int listW;
    private int listH;

    /**
     * Targeted to 1 in the constructor. Input is accepted only above 0.95, and below 0.03 while
     * closing the screen hands over to parent.
     */
    private final AnimatedValue open = new AnimatedValue(0.0F, 18.0F);
    private final AnimatedValue scroll = new AnimatedValue(0.0F, 22.0F);
    private final AnimatedValue hoverTop = new AnimatedValue(0.0F, 24.0F);
    private final AnimatedValue hoverAlpha = new AnimatedValue(0.0F, 16.0F);
    private final AnimatedValue barHot = new AnimatedValue(0.0F, 16.0F);
    /**
     * Snapped to 1 on a pick and then eased to 0. Since a pick also starts closing, the flash
     * plays during the fade-out.
     */
    private final AnimatedValue pickFlash = new AnimatedValue(0.0F, 9.0F);

    private int selectableCount;       // rows that can actually be chosen
    private float scrollTarget = 0.0F; // virtual pixels; the animated scroll chases this
    private int hoveredRow = -1;
    private int keyboardRow = -1;      // keyboard-highlighted row, -1 = none; the scroll follows it
    /**
     * Used only to place the pick flash.
     */
    private int pickedRow = -1;
    private boolean enterHeld;         // ignores an autorepeating Enter/Space after a pick
    private boolean closing;
    private boolean draggingBar;
    /**
     * Distance from the thumb's top to the grab point, so dragging does not make the thumb jump.
     * It is half the thumb height when the press lands on the track instead.
     */
    private float dragOffset;
    private int tickCounter;

    /** Name of the local player, "" when unknown — its row gets the "You" tag. */
    private String selfName = "";

    // Derived from the screen size in init.
    private String headerText = "";
    private int panelX;
    private int panelY;

    private UiButton cancelButton;
    private UiButton clearButton;

    public PlayerSelectScreen(class_437 parent, String current, String excluded, Consumer<String> onSelect) {
        this(parent, current, excluded, onSelect, null);
    }

    public PlayerSelectScreen(class_437 parent, String current, String excluded, Consumer<String> onSelect, Runnable onClear) {
        super(Lang.tr("eltarex.select.title"));
        this.parent = parent;
        // Null becomes "" here, so the isEmpty and equalsIgnoreCase checks later never see null.
        this.current = current == null ? "" : current;
        this.excluded = excluded == null ? "" : excluded;
        this.onSelect = onSelect;
        this.onClear = onClear;
        // Setting the target here makes the panel grow in from 0 on the first frame.
        this.open.setTarget(1.0F);
    }

    @Override
    protected void method_25426() {
        Fx.sync();
        // Runs before the layout below because the centring reads vw and vh.
        computeScale(PANEL_W, PANEL_H);

        panelX = (vw - PANEL_W) / 2;
        panelY = (vh - PANEL_H) / 2;

        searchX = panelX + 10;
        searchY = panelY + 27;
        searchW = PANEL_W - 20;

        listX = panelX + 10;
        // Worked layout: listY = panelY + 27 + 16 + 6 = panelY + 49. listW is 192, leaving 8 px
        // for the scrollbar. listH = 226 - 49 - 44 = 133, which shows about six 22-px rows.
        listY = searchY + SEARCH_H + 6;
        listW = PANEL_W - 20 - 8;
        listH = PANEL_H - (listY - panelY) - 44;

        headerText = Lang.str("eltarex.select.header").toUpperCase(Locale.ROOT);

        // Clear is offered only when a clear callback exists and something is currently selected.
        // Two 100-wide buttons then sit 4 px either side of centre; otherwise a single 110-wide
        // Cancel button is centred.
        boolean canClear = onClear != null && !current.isEmpty();
        int buttonW = canClear ? 100 : 110;
        int rowY = panelY + PANEL_H - 28;
        if (canClear) {
            clearButton = new UiButton(panelX + PANEL_W / 2 - buttonW - 4, rowY, buttonW, 20,
                    () -> Lang.tr("eltarex.select.clear"), this::clearSelection)
                    .icon(Icon.TRASH);
            cancelButton = new UiButton(panelX + PANEL_W / 2 + 4, rowY, buttonW, 20,
                    () -> Lang.tr("eltarex.button.cancel"), this::method_25419).icon(Icon.CLOSE);
        } else {
            clearButton = null;
            cancelButton = new UiButton(panelX + (PANEL_W - buttonW) / 2, rowY, buttonW, 20,
                    () -> Lang.tr("eltarex.button.cancel"), this::method_25419).icon(Icon.CLOSE);
        }

        class_310 mc = class_310.method_1551();
        // When field_1724 is null, selfName stays empty and the "You" tag only appears on a row
        // whose name is empty.
        selfName = mc.field_1724 != null ? mc.field_1724.method_7334().getName() : "";
        // Fills the lists before the first frame, so the render and input code never start from
        // empty placeholders.
        refreshPlayers();
    }

    private void clearSelection() {
        // Runs the clear callback instead of onSelect, then starts the close animation.
        if (onClear != null) onClear.run();
        method_25419();
    }

    /** Applies the current query to the full list (case-insensitive substring match on the name). */
    private void applyFilter() {
        // An empty query keeps every entry. Lowercasing with Locale.ROOT keeps the match
        // independent of the user's locale. For example, "ste" matches "Steve" and "Kristen".
        String q = query.toString().toLowerCase(Locale.ROOT);
        List<PlayerListManager.Entry> filtered = new ArrayList<>(all.size());
        for (PlayerListManager.Entry e : all) {
            if (!q.isEmpty() && !e.name().toLowerCase(Locale.ROOT).contains(q)) continue;
            filtered.add(e);
        }
        players = filtered;
    }

    /** Re-reads the online players, re-applies the active filter and keeps the scroll and the
     *  keyboard cursor within the new list. Called on open and every 10th tick. */
    private void refreshPlayers() {
        // Replaces the snapshot, then filters it with the query still typed. hoveredRow is not
        // touched here; the next frame recomputes it.
        all = PlayerListManager.getOnlinePlayers();
        applyFilter();
        int n = 0;
        // Same recount as in queryChanged. selectableCount drives the "none suitable" hint.
        for (PlayerListManager.Entry e : players) if (isSelectable(e)) n++;
        selectableCount = n;
        // Pulls the scroll back if the list shrank. For example, 10 rows give 220 px of content
        // and a maximum of 220 - 133 = 87.
        scrollTarget = Math.max(0.0F, Math.min(scrollTarget, maxScroll()));
        // The list may have shrunk past the keyboard cursor.
        if (keyboardRow >= players.size()) keyboardRow = players.size() - 1;
    }

    /** A row can be chosen unless it names the excluded player. Such rows stay visible. */
    private boolean isSelectable(PlayerListManager.Entry entry) {
        // The comparison ignores case, and with no excluded name every row can be chosen.
        return excluded.isEmpty() || !entry.name().equalsIgnoreCase(excluded);
    }

    private int contentHeight() {
        return players.size() * ROW_HEIGHT;
    }

    private float maxScroll() {
        // Zero whenever all rows fit, which hides the scrollbar and disables dragging.
        return Math.max(0.0F, contentHeight() - listH);
    }

    private int thumbHeight() {
        int content = Math.max(1, contentHeight());
        // The thumb is sized by the visible fraction, at least 14 px and at most the whole track.
        // For example, 20 rows give 440 px of content, and 133 * 133 / 440 = 40 px after integer
        // division. Math.max(1, ...) keeps an empty list from dividing by zero.
        return Math.min(listH, Math.max(14, listH * listH / content));
    }

    private int thumbY() {
        float max = maxScroll();
        if (max <= 0.0F) return listY;
        // Maps the eased scroll position onto the track. With a 40-px thumb the travel is 93 px,
        // and halfway through the scroll range the thumb sits at listY + round(46.5) = listY + 47.
        return listY + Math.round((listH - thumbHeight()) * (scroll.get() / max));
    }

    @Override
    public void method_25393() {
        // The counter is incremented first, so the first refresh after opening happens on the
        // tenth call.
        if (++tickCounter % 10 == 0) refreshPlayers();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        class_4587 pose = graphics.method_51448();
        Gfx.begin(graphics);
        Fx.sync();

        float progress = open.get();
        // Once the close animation is nearly done, parent is passed to method_1507 and nothing
        // more is drawn this frame.
        if (closing && progress < 0.03F) {
            class_310.method_1551().method_1507(parent);
            return;
        }

        renderBackdrop(pose, 1.0F);
        // The mouse is converted to the same virtual coordinates the layout uses, so all hit tests
        // below compare like with like.
        int mx = (int) toVirtual(mouseX);
        int my = (int) toVirtual(mouseY);
        Theme theme = ThemeManager.theme();
        pushScale(pose);
        applyTransition(pose, progress, panelX + PANEL_W / 2.0F, panelY + PANEL_H / 2.0F);
        // Shrinks to zero as the opening animation finishes. It only offsets the list's clip
        // rectangle.
        float slideY = Fx.slide((1.0F - Fx.easeOutCubic(progress)) * 10.0F);

        ThemeManager.drawPanel(pose, panelX, panelY, PANEL_W, PANEL_H);

        // Header: player icon + title + count.
        GuiUtil.drawIcon(pose, Icon.PLAYER,
                panelX + 11, panelY + 9, 12, theme.accent);
        if (theme.bodyShadow) Gfx.shadow(this.field_22793, pose, headerText, panelX + 27, panelY + 11, theme.titleText);
        else Gfx.draw(this.field_22793, pose, headerText, panelX + 27, panelY + 11, theme.titleText);
        // With a query typed, the count shows matches out of all online players; otherwise it
        // shows the plain total.
        class_2561 count = query.length() > 0
                ? Lang.tr("eltarex.select.count_filtered", players.size(), all.size())
                : Lang.tr("eltarex.select.count", players.size());
        ThemeManager.drawMuted(pose, this.field_22793, count,
                panelX + PANEL_W - 12 - this.field_22793.method_27525(count), panelY + 11);

        // Search bar.
        renderSearch(pose, mx, my, theme);

        // List slot + rows.
        ThemeManager.drawSlot(pose, listX - 2, listY - 2, listW + 14, listH + 4);
        renderList(pose, mx, my, slideY, theme);
        renderScrollbar(pose, mx, my);

        // Shown only when rows exist, none can be chosen and no query is typed, meaning every
        // listed player is the excluded one.
        if (!players.isEmpty() && selectableCount == 0 && query.length() == 0) {
            class_2561 hint = Lang.tr("eltarex.select.none_suitable");
            Gfx.draw(this.field_22793, pose, hint, panelX + (PANEL_W - this.field_22793.method_27525(hint)) / 2.0F, listY + listH + 6, 0xFFE05560);
        }

        if (clearButton != null) clearButton.render(pose, this.field_22793, mx, my);
        cancelButton.render(pose, this.field_22793, mx, my);

        ThemeManager.drawTransitionVeil(pose, panelX, panelY, PANEL_W, PANEL_H);
        popScale(pose);
    }

    private void renderSearch(class_4587 pose, int mx, int my, Theme theme) {
        // Half-open bounds, the same test used on press to decide searchActive.
        boolean over = mx >= searchX && mx < searchX + searchW && my >= searchY && my < searchY + SEARCH_H;
        // The highlight shows while typing is active or while the mouse is over the bar. An
        // inactive bar that is only hovered gets half strength below.
        searchFocus.setTarget(searchActive || over ? 1.0F : 0.0F);
        float f = searchFocus.get();

        ThemeManager.drawSlot(pose, searchX, searchY, searchW, SEARCH_H);
        if (f > 0.01F) {
            Gfx.fill(pose, searchX + 1, searchY + 1, searchX + searchW - 1, searchY + SEARCH_H - 1,
                    Fx.fade(theme.hoverOverlay, f * 0.8F));
            // With movement enabled, an animated border glow circles every two seconds. Otherwise
            // two static accent lines are drawn at the top and bottom edges.
            if (Fx.movement()) {
                ThemeManager.drawBorderGlow(pose, searchX + 1, searchY + 1,
                        searchW - 2, SEARCH_H - 2, (Fx.seconds() * 0.5F) % 1.0F, theme.accent, f * 0.8F * (searchActive ? 1.0F : 0.5F));
            } else {
                int line = Fx.fade(theme.accent, f * (searchActive ? 0.8F : 0.4F));
                Quads.beginColor(pose);
                Quads.rect(searchX + 1, searchY + 1, searchX + searchW - 1, searchY + 2, line);
                Quads.rect(searchX + 1, searchY + SEARCH_H - 2, searchX + searchW - 1, searchY + SEARCH_H - 1, line);
                Quads.end();
            }
        }
        GuiUtil.drawIcon(pose, Icon.SEARCH, searchX + 4, searchY + 3, 10,
                AnimatedValue.lerpColor(theme.mutedText, theme.accent, f));

        int tx = searchX + 18;
        // Text width budget: 200 - 18 - 8 = 174 virtual px after the icon and right padding.
        int avail = searchW - 18 - 8;
        float ty = searchY + 4;
        if (query.length() == 0) {
            Gfx.draw(this.field_22793, pose, GuiUtil.fit(this.field_22793, Lang.str("eltarex.select.search"), avail),
                    tx, ty, theme.mutedText);
        } else {
            String text = GuiUtil.fit(this.field_22793, queryText, avail);
            Gfx.draw(this.field_22793, pose, text, tx, ty, theme.bodyText);
            // Advances tx by the drawn width, so the caret sits right after the visible text.
            tx += this.field_22793.method_1727(text);
        }
        // Caret blinks while focused; steady when animations are off.
        boolean blink = (((long) (Fx.seconds() * 2.0F)) & 1L) == 0L || !Fx.animations();
        if (searchActive && blink) {
            // Placed flush at tx on an empty query, one pixel past the text otherwise.
            Gfx.fill(pose, tx + (query.length() == 0 ? 0 : 1), searchY + 3,
                    tx + (query.length() == 0 ? 1 : 2), searchY + SEARCH_H - 3, theme.bodyText);
        }
    }

    private void renderList(class_4587 pose, int mx, int my, float slide, Theme theme) {
        // Wheel, keyboard and drag all write scrollTarget; this is the one place the animation is
        // told to chase it.
        scroll.setTarget(scrollTarget);
        float offset = scroll.get();

        hoveredRow = -1;
        // Hover is tracked only while the panel is fully open, not closing and not dragging. The
        // row comes from the mouse y plus the scroll: my - listY = 30 with offset 22 gives 52 / 22
        // = row 2. Rows that cannot be chosen never become hovered, so they can never be clicked.
        if (!closing && open.get() > 0.95F && !draggingBar
                && mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
            int row = (int) (((my - listY) + offset) / ROW_HEIGHT);
            if (row >= 0 && row < players.size() && isSelectable(players.get(row))) {
                hoveredRow = row;
            }
        }
        if (hoveredRow >= 0) {
            // Snapping while the band is invisible makes it appear on the new row instead of
            // sliding in from a stale position.
            if (hoverAlpha.get() < 0.05F) hoverTop.snap(hoveredRow * ROW_HEIGHT);
            hoverTop.setTarget(hoveredRow * ROW_HEIGHT);
        }
        hoverAlpha.setTarget(hoveredRow >= 0 ? 1.0F : 0.0F);

        // The clip works in real pixels, so the virtual rectangle is scaled by uiScale and shifted
        // by the opening slide.
        GuiUtil.beginClip(Math.round(listX * uiScale), Math.round((listY + slide) * uiScale),
                Math.round(listW * uiScale), Math.round(listH * uiScale));

        if (players.isEmpty()) {
            // If all has entries but players is empty, the filter removed everything, so the
            // no-match text and hint are shown; otherwise nobody is online.
            boolean filtered = !all.isEmpty();
            class_2561 empty = Lang.tr(filtered ? "eltarex.select.no_match" : "eltarex.select.empty");
            int cy = listY + listH / 2;
            GuiUtil.drawIcon(pose, filtered ? Icon.SEARCH : Icon.PLAYER,
                    listX + (listW - 16) / 2, cy - 18, 16, theme.mutedText);
            Gfx.draw(this.field_22793, pose, empty, listX + (listW - this.field_22793.method_27525(empty)) / 2.0F, cy + 4, theme.mutedText);
            if (filtered) {
                class_2561 hint = Lang.tr("eltarex.select.no_match_hint");
                Gfx.draw(this.field_22793, pose, hint, listX + (listW - this.field_22793.method_27525(hint)) / 2.0F, cy + 15, Fx.fade(theme.mutedText, 0.8F));
            }
        }

        float ha = hoverAlpha.get();
        if (ha > 0.01F) {
            // The band follows the animated hoverTop minus the eased scroll, so it moves with both
            // hover changes and scrolling.
            int top = listY + Math.round(hoverTop.get() - offset);
            Gfx.fill(pose, listX, top, listX + listW, top + ROW_HEIGHT, Fx.fade(theme.hoverOverlay, ha * 1.4F));
        }

        for (int i = 0; i < players.size(); i++) {
            int rowY = listY + i * ROW_HEIGHT - Math.round(offset);
            // Skips rows entirely outside the viewport. Partly visible rows are drawn and cut off
            // by the clip.
            if (rowY + ROW_HEIGHT < listY || rowY > listY + listH) continue;
            renderRow(pose, theme, players.get(i), i, rowY);
        }

        GuiUtil.endClip();
    }

    private void renderRow(class_4587 pose, Theme theme,
                           PlayerListManager.Entry entry, int index, int rowY) {
        boolean selectable = isSelectable(entry);
        boolean isCurrent = !current.isEmpty() && entry.name().equalsIgnoreCase(current);
        boolean hot = index == hoveredRow;
        float now = Fx.seconds();

        if (isCurrent) {
            // The pulse swings the overlay between 0.7 and 1.0 opacity, and holds steady at 1.0
            // when animations are off.
            float pulse = Fx.animations() ? 0.85F + 0.15F * (float) Math.sin(now * 2.6F) : 1.0F;
            Gfx.fill(pose, listX, rowY, listX + listW, rowY + ROW_HEIGHT, Fx.fade(theme.selectOverlay, pulse));
            Gfx.fill(pose, listX, rowY, listX + 2, rowY + ROW_HEIGHT, theme.accent);
            // Idle shimmer sweep (off in low-motion modes); clipped to the row by the scissor.
            if (Fx.movement()) {
                // s repeats every 2.2 / 0.45, about 4.9 s. The 26-px band is inside the row only
                // while s is between about 0.075 and 1.2, which leaves a pause between sweeps.
                float s = (now * 0.45F) % 2.2F;
                float bx = listX + (s - 0.2F) * listW;
                float x0 = Math.max(listX + 2, bx);
                float x1 = Math.min(listX + listW, bx + 26);
                if (x1 > x0) {
                    Quads.beginColor(pose);
                    Quads.rect(x0, rowY + 1, x1, rowY + ROW_HEIGHT - 1, Fx.fade(theme.iconOnButton, 0.14F));
                    Quads.end();
                }
            }
        }
        if (index == pickedRow && pickFlash.get() > 0.01F) {
            // -1 is 0xFFFFFFFF, faded to at most 35% by the flash value.
            Gfx.fill(pose, listX, rowY, listX + listW, rowY + ROW_HEIGHT, Fx.fade(-1, pickFlash.get() * 0.35F));
        }
        Gfx.fill(pose, listX + 4, rowY + ROW_HEIGHT - 1, listX + listW - 4, rowY + ROW_HEIGHT, Fx.fade(theme.mutedText, 0.16F));

        int hx = listX + 6;
        int hy = rowY + 3;
        GuiUtil.drawHeadSlot(pose, entry.skin(), hx, hy, 16);
        // Draws a 1-px outline with a 1-px gap around the 16-px head for hover or keyboard focus:
        // four rects spanning hx-2 to hx+18.
        if (hot || index == keyboardRow) {
            Quads.beginColor(pose);
            int c = Fx.fade(theme.accent, 0.95F);
            Quads.rect(hx - 2, hy - 2, hx + 18, hy - 1, c);
            Quads.rect(hx - 2, hy + 17, hx + 18, hy + 18, c);
            Quads.rect(hx - 2, hy - 1, hx - 1, hy + 17, c);
            Quads.rect(hx + 17, hy - 1, hx + 18, hy + 17, c);
            Quads.end();
        }

        // "Selected" takes priority over the other tags.
        class_2561 tag = null;
        if (isCurrent) {
            tag = Lang.tr("eltarex.select.selected");
        } else if (!selectable) {
            tag = Lang.tr("eltarex.select.other");
        } else if (entry.name().equalsIgnoreCase(selfName)) {
            tag = Lang.tr("eltarex.select.you");
        }
        // The 8 px in tagW is the gap kept between the name and the tag. The name then gets 192 -
        // 32 - 6 - tagW px.
        int tagW = tag == null ? 0 : this.field_22793.method_27525(tag) + 8;
        String name = GuiUtil.fit(this.field_22793, entry.name(), listW - 32 - 6 - tagW);
        float textY = rowY + (ROW_HEIGHT - 8) / 2.0F;
        // Colour priority: an unchoosable row is always muted, then hover or keyboard focus, then
        // the current selection, then plain body text.
        int nameColor = !selectable ? theme.mutedText
                : (hot || index == keyboardRow) ? theme.iconOnButton
                : isCurrent ? theme.titleText : theme.bodyText;
        // Only choosable rows get the theme's text shadow; muted rows are drawn flat.
        if (selectable && theme.bodyShadow) Gfx.shadow(this.field_22793, pose, name, listX + 31, textY, nameColor);
        else Gfx.draw(this.field_22793, pose, name, listX + 31, textY, nameColor);
        if (tag != null) {
            Gfx.draw(this.field_22793, pose, tag, listX + listW - 6 - this.field_22793.method_27525(tag),
                    textY, isCurrent ? theme.titleText : theme.mutedText);
        }
        if (index == keyboardRow) {
            ThemeManager.drawFocusRing(pose, listX + 3, rowY + 1, listW - 6, ROW_HEIGHT - 2, 1.0F);
        }
    }

    private void renderScrollbar(class_4587 pose, int mx, int my) {
        // Same geometry as the press handler: barX = listX + listW + 3, with 2 px of slack on each
        // side, and no bar when the content fits.
        if (maxScroll() <= 0.0F) return;
        int barX = listX + listW + 3;
        boolean over = draggingBar
                || (mx >= barX - 2 && mx <= barX + 6 + 2 && my >= listY && my <= listY + listH);
        barHot.setTarget(over ? 1.0F : 0.0F);
        ThemeManager.drawScrollbar(pose, barX, listY, listH, thumbY(), thumbHeight(), barHot.get());
    }

    // -- row activation ----------------------------------------------------

    private void pick(int row) {
        // Callers pass an index already checked against players.size(). An unchoosable row returns
        // silently without a click sound.
        PlayerListManager.Entry entry = players.get(row);
        if (!isSelectable(entry)) return;
        GuiUtil.playClick();
        pickedRow = row;
        pickFlash.snap(1.0F);
        pickFlash.setTarget(0.0F);
        // onSelect runs before the close starts, so the callback sees the screen still open.
        onSelect.accept(entry.name());
        method_25419();
    }

    // -- input -------------------------------------------------------------

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Presses during the open or close animation are consumed and do nothing.
        if (closing || open.get() < 0.95F) return true;
        keyboardRow = -1;  // a click hands control back to the mouse
        double mx = toVirtual(mouseX);
        double my = toVirtual(mouseY);

        // Every accepted press resets focus, so clicking anywhere outside the bar unfocuses it.
        // Typing does not check this flag, and queryChanged sets it true again.
        searchActive = mx >= searchX && mx < searchX + searchW && my >= searchY && my < searchY + SEARCH_H;

        // Buttons are tested before the scrollbar and rows, so they win when areas overlap.
        if (clearButton != null && clearButton.mouseClicked(mx, my, button)) return true;
        if (cancelButton.mouseClicked(mx, my, button)) return true;

        if (button == 0) {
            int barX = listX + listW + 3;
            if (maxScroll() > 0.0F && mx >= barX - 2 && mx <= barX + 6 + 2
                    && my >= listY && my <= listY + listH) {
                int thumbY = thumbY();
                int thumbH = thumbHeight();
                // On the thumb, the grab point is kept. On the track, the thumb jumps so its
                // centre lands under the cursor.
                dragOffset = (my >= thumbY && my <= thumbY + thumbH) ? (float) (my - thumbY) : thumbH / 2.0F;
                draggingBar = true;
                dragScrollbar(my);
                return true;
            }
            // hoveredRow comes from the last rendered frame and is already limited to choosable
            // rows inside the list.
            if (hoveredRow >= 0 && hoveredRow < players.size() && mx >= listX && mx < listX + listW) {
                pick(hoveredRow);
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private void dragScrollbar(double my) {
        float max = maxScroll();
        int travel = listH - thumbHeight();
        // Zero travel means the thumb fills the track, which would divide by zero below.
        if (max <= 0.0F || travel <= 0) return;
        // The inverse of thumbY. With a 93-px travel and a maximum of 307 (20 rows), a thumb top
        // 46.5 px below listY gives a ratio of 0.5 and a scroll of 153.5. Snapping makes the list
        // track the cursor without easing.
        float ratio = (float) ((my - dragOffset - listY) / travel);
        scrollTarget = Math.max(0.0F, Math.min(max, ratio * max));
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
        // Any release ends a drag, whichever button was pressed.
        draggingBar = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // One wheel notch scrolls one row, and a positive delta scrolls up: from 44, delta 1 gives
        // 22. The result is clamped and the event is always consumed.
        scrollTarget = Math.max(0.0F, Math.min(maxScroll(), scrollTarget - (float) delta * ROW_HEIGHT));
        return true;
    }

    /** Moves the keyboard cursor by dir rows (or to an end of the list when toEdge), clamped to
     *  the list, and scrolls just enough to keep it visible. Rows that cannot be chosen are
     *  skipped, turning around at a list end; when no row can be chosen the cursor stays put. */
    private void moveKeyboard(int dir, boolean toEdge) {
        int n = players.size();
        if (n == 0) return;
        int want;
        if (toEdge) {
            want = dir < 0 ? 0 : n - 1;
        } else if (keyboardRow < 0) {
            want = dir > 0 ? 0 : n - 1; // first Down / Up enters at the near end
        } else {
            want = keyboardRow + dir;
        }

        // Clamps overshoot, such as Page Down near the end, to the last row before the skip loop.
        int row = Math.max(0, Math.min(n - 1, want));
        int step = dir < 0 ? -1 : 1;
        // Walks at most n steps past unchoosable rows and reverses at a list end. For example,
        // with rows [A, X] where X is excluded, Down onto X hits the end, turns around and lands
        // back on A.
        for (int i = 0; i < n && !isSelectable(players.get(row)); i++) {
            int next = row + step;
            if (next < 0 || next >= n) {
                step = -step;
                next = Math.max(0, Math.min(n - 1, row + step));
            }
            row = next;
        }
        // Still unchoosable after n steps means no row qualifies, so cursor and scroll are left
        // unchanged.
        if (!isSelectable(players.get(row))) return;

        keyboardRow = row;
        float top = row * ROW_HEIGHT;
        // Scrolls only as far as needed. Row 7 has top 154; with scrollTarget 0 and listH 133, 176
        // > 133, so scrollTarget becomes 176 - 133 = 43.
        if (top < scrollTarget) {
            scrollTarget = top;
        } else if (top + ROW_HEIGHT > scrollTarget + listH) {
            scrollTarget = top + ROW_HEIGHT - listH;
        }
        scrollTarget = Math.max(0.0F, Math.min(maxScroll(), scrollTarget));
    }

    private void queryChanged() {
        // The old cursor and scroll refer to the previous filtered list, so both reset. The player
        // snapshot is reused, not re-read.
        queryText = query.toString();
        searchActive = true;
        keyboardRow = -1;
        scrollTarget = 0.0F;
        applyFilter();
        int n = 0;
        for (PlayerListManager.Entry e : players) if (isSelectable(e)) n++;
        selectableCount = n;
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        if (closing) return super.method_25400(codePoint, modifiers);
        // Whitespace is rejected along with anything method_643 refuses, so a space never enters
        // the query.
        if (class_155.method_643(codePoint)
                && !Character.isWhitespace(codePoint) && query.length() < MAX_QUERY) {
            query.append(codePoint);
            queryChanged();
            return true;
        }
        return super.method_25400(codePoint, modifiers);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Esc clears the query first, then closes.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Checked before the closing guard, so Esc is always consumed, even during the
            // fade-out.
            if (query.length() > 0) {
                query.setLength(0);
                queryChanged();
            } else {
                method_25419();
            }
            return true;
        }
        // Every other key is swallowed while closing.
        if (closing) return true;
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE || keyCode == GLFW.GLFW_KEY_DELETE) {
            if (query.length() > 0) {
                // Ctrl+Backspace or Delete empties the query; plain Backspace drops the last
                // character. On an empty query the key is still consumed and nothing changes.
                if (ctrl || keyCode == GLFW.GLFW_KEY_DELETE) query.setLength(0);
                else query.setLength(query.length() - 1);
                queryChanged();
            }
            return true;
        }
        // Ctrl+V pastes into the query.
        if (ctrl && keyCode == GLFW.GLFW_KEY_V) {
            // Pasted text goes through the same character filter and length cap as typing.
            // queryChanged runs even when nothing was appended, which still resets the cursor and
            // scroll.
            String clip = class_310.method_1551().field_1774.method_1460();
            if (clip != null) {
                for (int i = 0; i < clip.length() && query.length() < MAX_QUERY; i++) {
                    char c = clip.charAt(i);
                    if (class_155.method_643(c) && !Character.isWhitespace(c)) query.append(c);
                }
                queryChanged();
            }
            return true;
        }
        // A page is the visible rows minus one, at least 1: 133 / 22 = 6, so 5 rows.
        int page = Math.max(1, listH / ROW_HEIGHT - 1);
        switch (keyCode) {
            // Tab (Shift+Tab backwards), Down/Up, Home/End and Page Up/Down move the keyboard
            // highlight; the auto-focused caret stays live for typing regardless.
            case GLFW.GLFW_KEY_TAB:
                moveKeyboard((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1, false);
                return true;
            case GLFW.GLFW_KEY_DOWN:
                moveKeyboard(1, false);
                return true;
            case GLFW.GLFW_KEY_UP:
                moveKeyboard(-1, false);
                return true;
            case GLFW.GLFW_KEY_HOME:
                // Home starts at row 0 heading up, so when row 0 is excluded the skip loop turns
                // around and searches downward.
                moveKeyboard(-1, true);
                return true;
            case GLFW.GLFW_KEY_END:
                moveKeyboard(1, true);
                return true;
            case GLFW.GLFW_KEY_PAGE_UP:
                moveKeyboard(-page, false);
                return true;
            case GLFW.GLFW_KEY_PAGE_DOWN:
                moveKeyboard(page, false);
                return true;
            case GLFW.GLFW_KEY_ENTER:
            case GLFW.GLFW_KEY_KP_ENTER:
            case GLFW.GLFW_KEY_SPACE:
                // Enter/Space pick the highlighted row. Without one, Enter with a query typed
                // picks the first selectable match; Space does not.
                if (keyboardRow >= 0 && keyboardRow < players.size()) {
                    if (!enterHeld) {
                        enterHeld = true;
                        pick(keyboardRow);
                    }
                    return true;
                }
                // With no highlight, Enter takes the first choosable row in the filtered list, in
                // display order.
                if (keyboardRow < 0 && query.length() > 0 && keyCode != GLFW.GLFW_KEY_SPACE && !enterHeld) {
                    for (int i = 0; i < players.size(); i++) {
                        if (isSelectable(players.get(i))) {
                            enterHeld = true;
                            pick(i);
                            return true;
                        }
                    }
                }
                // Reports the key as unhandled when no row is highlighted and the fallback found
                // nothing.
                return keyboardRow >= 0;
            default:
                return super.method_25404(keyCode, scanCode, modifiers);
        }
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        // Re-arm Enter/Space so a deliberate new press can pick once more.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE) {
            // Any of the three keys re-arms the others, since they share the flag.
            enterHeld = false;
        }
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Repeat calls do nothing, so the animation is not restarted. Any scrollbar drag is also
        // cancelled. The actual screen switch happens later in the render method.
        if (!closing) {
            closing = true;
            draggingBar = false;
            open.setTarget(0.0F);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
