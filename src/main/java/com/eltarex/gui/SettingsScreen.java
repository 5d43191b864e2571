/*
 * Builds a settings panel with a left rail of eight tabs and a content area that is rebuilt for
 * whichever tab is open. method_25426 lays out the panel and the rail, then buildContent fills the
 * per-tab lists of buttons, toggles, labels and notes. Each of those widgets reads and writes the
 * PanelConfig instance through suppliers and callbacks. The render method paints the panel, rail,
 * gliding marker, sliding content and fading status line, then one tooltip. Mouse, key and
 * key-release handlers route input to those widgets, to a key-capture mode for the mod's bindings,
 * and to keyboard navigation. Layout fields must be set by method_25426 before the first paint,
 * because the render and click paths read them.
 */
package com.eltarex.gui;

import com.eltarex.client.KeyBindings;
import com.eltarex.config.LanguageMode;
import com.eltarex.config.PanelConfig;
import com.eltarex.config.Preset;
import com.eltarex.config.PresetList;
import com.eltarex.config.WheelCenter;
import com.eltarex.theme.DimensionDetector;
import com.eltarex.theme.DimensionKind;
import com.eltarex.theme.Icon;
import com.eltarex.theme.NineSlice;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeManager;
import com.eltarex.util.AnimatedValue;
import com.eltarex.util.Lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.class_1074;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;

public class SettingsScreen extends ScaledScreen {
    /**
     * Virtual panel size handed to computeScale; every coordinate in this class is in those
     * virtual units, and mouse positions are converted with toVirtual.
     */
    private static final int PANEL_W = 344;
    private static final int PANEL_H = 246;
    private static final int TAB_W = 84;
    private static final int CONTENT_W = 226;
    /**
     * Two theme tiles per row with a 4 unit gap: (226 - 4) / 2 = 111 units each.
     */
    private static final int TILE_W = (CONTENT_W - 4) / 2;
    private static final int TILE_H = 28;
    /**
     * Status line lifetime; its last 600 ms are a fade out in renderFeedback.
     */
    private static final long FEEDBACK_MS = 4500L;
    /**
     * Length of the window in which a second reset click confirms the first.
     */
    private static final long CONFIRM_MS = 3000L;
    /**
     * Tab buttons are 20 high with a 2 unit gap; method_25426 and tabY both step by this, so they
     * stay aligned.
     */
    private static final int TAB_STEP = 22;

    /**
     * Declaration order sets both the rail order and the index into tabButtons that switchTab
     * uses. Each constant sets exactly one of icon or item; method_25426 uses the item when it is
     * non-null and the icon otherwise.
     */
    private enum Tab {
        GENERAL("general", Icon.SLIDERS, null), BUTTONS("buttons", null, GuiUtil.GuiItem.ENDER_PEARL),
        ROUTES("routes", Icon.ROUTE, null), WHEEL("wheel", null, GuiUtil.GuiItem.CLOCK),
        APPEARANCE("appearance", Icon.PALETTE, null), LANGUAGE("language", null, GuiUtil.GuiItem.BOOK),
        CONTROLS("controls", Icon.KEYBOARD, null), CONFIG("config", null, GuiUtil.GuiItem.CHEST);

        final String key;
        final Icon icon;
        final GuiUtil.GuiItem item;

        Tab(String key, Icon icon, GuiUtil.GuiItem item) {
            this.key = key;
            this.icon = icon;
            this.item = item;
        }
    }

    /**
     * Display tables for the steppers, indexed by (value - minimum) / 10 and clamped to 0..7.
     */
    private static final String[] PERCENT_20_90 = {"20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%"};
    private static final String[] PERCENT_70_140 = {"70%", "80%", "90%", "100%", "110%", "120%", "130%", "140%"};

    /**
     * Static, so a newly built screen starts on the tab the player last opened while the game
     * keeps running.
     */
    private static Tab lastTab = Tab.GENERAL; // the tab to reopen on next time, for this session

    private final class_437 parent;
    /**
     * Starts at 0 and targets 1 from the constructor; drives the open transition and gates
     * tooltips once it passes 0.7.
     */
    private final AnimatedValue open = new AnimatedValue(0f, 18f);
    /**
     * Starts at 1 so the first paint shows no slide; switchTab snaps it to 0 to replay the slide.
     */
    private final AnimatedValue reveal = new AnimatedValue(1f, 14f); // slide-in of the content

    private Tab tab = lastTab;

    // Layout.
    private int panelX;
    private int panelY;
    private int cx; // content area origin x
    private int cy; // content area origin y

    // Widgets of the current tab; rebuilt on tab switch and on resize.
    private final List<UiButton> tabButtons = new ArrayList<>();
    /**
     * Content buttons of the current tab, in build order; clicks and paint go through this list.
     */
    private final List<UiButton> contentButtons = new ArrayList<>();
    /**
     * Wrapped text blocks built once per rebuild, so their text is fixed in the language in use at
     * that moment.
     */
    private final List<Note> notes = new ArrayList<>();
    /**
     * Switch widgets of the current tab; addSwitch pairs each switch with one ToggleLabel, while
     * the Buttons and Routes grids add bare toggles.
     */
    private final List<UiToggle> toggles = new ArrayList<>();
    private final List<ToggleLabel> toggleLabels = new ArrayList<>();
    private UiButton backButton;

    private final TooltipManager tooltips = new TooltipManager();
    private final KeyNav keyNav = new KeyNav();
    private final AnimatedValue indicator = new AnimatedValue(0f, 16f); // active-tab rail, glides
    /**
     * False until the first paint snaps the marker onto the active tab, so it does not glide in
     * from 0.
     */
    private boolean indicatorInit;
    /**
     * Content buttons and toggles merged and sorted by position; keyboard navigation and tooltip
     * lookup both walk this order.
     */
    private final List<UiWidget> contentWidgets = new ArrayList<>();
    // Controls tab capture: the binding being (re)assigned, which bindings are in conflict.
    private class_304 listening;
    /**
     * One flag per entry of KeyBindings.all(), at the same index; addKeyRow reads it for the
     * warning look.
     */
    private final boolean[] conflicts = new boolean[KeyBindings.all().length];
    // Transient status line (config saved / key assigned / ...).
    private class_2561 feedback;
    private int feedbackColor;
    private long feedbackAt;
    // Y of the first feedback line, set per tab.
    private int feedbackY;
    // Reset is a two step action: the first click arms, the second confirms within a window.
    private long confirmResetUntil;

    /**
     * Only the title and parent are set here; the layout waits for method_25426. Targeting open at
     * 1 makes the panel animate in from 0.
     */
    public SettingsScreen(class_437 parent) {
        super(Lang.tr("eltarex.settings.title"));
        this.parent = parent;
        this.open.setTarget(1f);
    }

    @Override
    protected void method_25426() {
        computeScale(PANEL_W, PANEL_H);
        // Example: with vw = 400, panelX = (400 - 344) / 2 = 28 and cx = 28 + 84 + 20 = 132, just
        // right of the rail separator.
        panelX = (vw - PANEL_W) / 2;
        panelY = (vh - PANEL_H) / 2;
        cx = panelX + TAB_W + 20;
        cy = panelY + 30;

        tabButtons.clear();
        int ty = panelY + 30;
        for (Tab t : Tab.values()) {
            // Label, click action and selected state are closures over t, so every button keeps
            // pointing at its own tab.
            UiButton tb = new UiButton(panelX + 10, ty, TAB_W, 20,
                            () -> Lang.tr("eltarex.settings.tabshort." + t.key),
                            () -> switchTab(t))
                    .selected(() -> tab == t);
            if (t.item != null) tb.item(t.item);
            else tb.icon(t.icon);
            // The two-line tooltip is translated once here and reused on every hover.
            List<class_2561> tip = List.of(Lang.tr("eltarex.settings.tab." + t.key),
                    Lang.tr("eltarex.settings.tabtip." + t.key));
            tb.tooltip(() -> tip);
            tabButtons.add(tb);
            ty += TAB_STEP;
        }
        // The back button sits at the foot of the rail, 30 units above the panel's bottom edge.
        backButton = new UiButton(panelX + 10, panelY + PANEL_H - 30, TAB_W, 20,
                () -> Lang.tr("eltarex.settings.back"), this::method_25419).icon(Icon.BACK);

        // Conflict flags are computed before the content is built, so the key buttons show their
        // warning state on the first paint.
        recomputeConflicts();
        Fx.sync();
        buildContent();
    }

    /** Y of tile {@code i} in the two row tile layout on the Appearance tab. */
    private int tileY(int i) {
        // Tiles 0 and 1 form the first row and every later index uses the second row's y; the
        // column comes from i % 2 in the callers.
        return i < 2 ? cy + 27 : cy + 68;
    }

    /** Y of the tab ordinal {@code t} in the left rail. */
    private int tabY(Tab t) {
        // Same formula as the ty loop in method_25426; for example, ordinal 3 gives panelY + 30 +
        // 66 = panelY + 96.
        return panelY + 30 + TAB_STEP * t.ordinal();
    }

    /** Rebuild the keyboard navigation order after each rebuild, restoring the focus. */
    private void rebuildNav(int keepIndex) {
        // Focus is restored by position in the new order, not by widget, because every widget
        // object was just replaced.
        keyNav.clear();
        contentWidgets.clear();
        contentWidgets.addAll(contentButtons);
        contentWidgets.addAll(toggles);
        // Sorting top to bottom, then left to right, means arrow keys follow screen order; two
        // widgets at y 40 are ordered by their x.
        contentWidgets.sort((a, b) -> a.y != b.y ? Integer.compare(a.y, b.y) : Integer.compare(a.x, b.x));
        keyNav.addAll(contentWidgets);
        // The rail and the back button come after the content, so stepping past the last content
        // widget reaches the tabs.
        keyNav.addAll(tabButtons);
        keyNav.add(backButton);
        keyNav.restore(keepIndex);
    }

    private void switchTab(Tab newTab) {
        // Clicking the open tab again does nothing, which keeps the slide and the status line as
        // they are.
        if (newTab == tab) return;
        boolean viaKeyboard = false;
        // Keyboard use is detected by a focused tab button, because a mouse click clears focus
        // before it reaches switchTab.
        for (UiButton b : tabButtons) viaKeyboard |= b.isFocused();
        tab = newTab;
        lastTab = newTab; // remember where the player left off
        // A pending key capture, status line or armed reset belongs to the old tab and is dropped
        // here.
        listening = null;
        feedback = null;
        confirmResetUntil = 0;
        // Snapping to 0 and then targeting 1 replays the content slide on every switch.
        reveal.snap(0f);
        reveal.setTarget(1f);
        buildContent();
        // keep the keyboard on the newly opened tab, so arrows can walk into its content right away
        if (viaKeyboard) keyNav.focus(tabButtons.get(newTab.ordinal()));
    }

    /** Rebuild the content widgets of the current tab, keeping Tab/arrow focus. */
    private void buildContent() {
        // The focus index is read before the lists are cleared, while it still refers to the
        // current order.
        int keep = keyNav.focusedIndex();
        buildContentInner();
        rebuildNav(keep);
    }

    private void buildContentInner() {
        contentButtons.clear();
        toggles.clear();
        toggleLabels.clear();
        notes.clear();
        // keyLabels and valueLabels are declared further down, but they are rebuilt here like the
        // other per-tab lists.
        keyLabels.clear();
        valueLabels.clear();
        // Every closure below captures this cfg object, so widgets keep pointing at it until the
        // next rebuild.
        PanelConfig cfg = PanelConfig.get();
        // Default status line position; some tabs move it below their last row.
        feedbackY = cy + 150;

        switch (tab) {
            case GENERAL -> {
                // Each boolean is one full width switch row with a note under it.
                addSwitch(cx, cy + 4, () -> cfg.modEnabled,
                        () -> { cfg.modEnabled = !cfg.modEnabled; cfg.save(); },
                        () -> Lang.tr(cfg.modEnabled ? "eltarex.settings.general.mod_on"
                                : "eltarex.settings.general.mod_off"), "mod", null);
                addNote(cy + 25, "eltarex.settings.general.mod_note");

                addSwitch(cx, cy + 64, () -> cfg.closeAfterTeleport,
                        () -> { cfg.closeAfterTeleport = !cfg.closeAfterTeleport; cfg.save(); },
                        () -> Lang.tr(cfg.closeAfterTeleport ? "eltarex.settings.general.close_on"
                                : "eltarex.settings.general.close_off"), "close", null);
                addNote(cy + 85, "eltarex.settings.general.close_note");

                // Open-menu binding as a labeled row, same capture as on the Controls tab.
                addKeyRow(0, cx, cy + 120, 122, 104, 20, "eltarex.settings.general.open_key", null);

                String[] modeLabels = {"eltarex.settings.nearest.automatic",
                        "eltarex.settings.nearest.client",
                        "eltarex.settings.nearest.server"};
                String[] modeTips = {"eltarex.settings.nearest.tip.automatic",
                        "eltarex.settings.nearest.tip.client",
                        "eltarex.settings.nearest.tip.server"};
                // Built in the same order as modeLabels, so one ordinal indexes both the label and
                // its tooltip.
                List<List<class_2561>> tipLists = new ArrayList<>();
                for (String tipKey : modeTips)
                    tipLists.add(List.of(Lang.tr("eltarex.settings.nearest.tip.title"),
                            Lang.tr(tipKey)));
                // The label and tooltip are both looked up through nearestMode().ordinal() on each
                // paint; a click moves to next().
                contentButtons.add(new UiButton(cx, cy + 146, CONTENT_W, 20,
                        () -> Lang.tr(modeLabels[cfg.nearestMode().ordinal()]),
                        () -> cfg.setNearestMode(cfg.nearestMode().next()))
                        .icon(Icon.ROUTE)
                        .tooltip(() -> tipLists.get(cfg.nearestMode().ordinal())));

                addSwitch(cx, cy + 174, () -> cfg.doNotSaveHistory,
                        () -> { cfg.doNotSaveHistory = !cfg.doNotSaveHistory; cfg.save(); },
                        () -> Lang.tr("eltarex.settings.general.history_off"), "history", null);
                // Moves the status line below the history switch at cy + 174.
                feedbackY = cy + 192;
            }
            case BUTTONS -> {
                int y = cy + 18;
                List<class_2561> tipActive = tip("active");
                List<class_2561> tipMenu = tip("menu");
                // A local alias of cfg.main; the toggles change that object directly and then
                // save.
                PanelConfig.ButtonState state = cfg.main;
                toggles.add(new UiToggle(cx + 102, y + 4, () -> state.enabled,
                        () -> { state.enabled = !state.enabled; cfg.save(); }).tooltip(() -> tipActive));
                toggles.add(new UiToggle(cx + 174, y + 4, () -> state.showInMenu,
                        () -> { state.showInMenu = !state.showInMenu; cfg.save(); }).tooltip(() -> tipMenu));
                addNote(cy + 52, "eltarex.settings.buttons.note");
            }
            case ROUTES -> {
                List<class_2561> tipActive = tip("active");
                List<class_2561> tipMenu = tip("menu");
                addNote(cy + 28, "eltarex.settings.routes.note");
                for (int i = 0; i < cfg.presets.size(); i++) {
                    String id = cfg.presets.get(i).id; // resolve by id, the slot order can shift
                    // Five rows per column: for example, i = 6 gives x0 = cx + 114 and y0 = cy +
                    // 82 + 16 = cy + 98.
                    int x0 = cx + (i / 5) * 114;
                    int y0 = cy + 82 + (i % 5) * 16;
                    // Both closures look the preset up by id on every call; if it is gone, the
                    // switch reads off and a click changes and saves nothing.
                    toggles.add(new UiToggle(x0 + 22, y0,
                            () -> { Preset p = cfg.findPreset(id); return p != null && p.enabled; },
                            () -> { Preset p = cfg.findPreset(id); if (p != null) { p.enabled = !p.enabled; cfg.save(); } }).tooltip(() -> tipActive));
                    toggles.add(new UiToggle(x0 + 54, y0,
                            () -> { Preset p = cfg.findPreset(id); return p != null && p.showInMenu; },
                            () -> { Preset p = cfg.findPreset(id); if (p != null) { p.showInMenu = !p.showInMenu; cfg.save(); } }).tooltip(() -> tipMenu));
                }
                // Closes the settings screen through method_25419, the same action as the rail's
                // back button.
                contentButtons.add(new UiButton(cx, cy + 166, 190, 20,
                        () -> Lang.tr("eltarex.settings.routes.back"),
                        () -> method_25419()).icon(Icon.BACK));
            }
            case WHEEL -> {
                String[] modeLabels = {"eltarex.settings.wheel.mode.hold",
                        "eltarex.settings.wheel.mode.toggle"};
                List<List<class_2561>> modeTips = new ArrayList<>();
                modeTips.add(List.of(Lang.tr("eltarex.settings.wheel.mode.tip.title"),
                        Lang.tr("eltarex.settings.wheel.mode.tip.hold")));
                modeTips.add(List.of(Lang.tr("eltarex.settings.wheel.mode.tip.title"),
                        Lang.tr("eltarex.settings.wheel.mode.tip.toggle")));
                // The mode is stored as a name string, so a click writes the name of next() and
                // saves.
                contentButtons.add(new UiButton(cx, cy + 2, CONTENT_W, 18,
                        () -> Lang.tr(modeLabels[cfg.wheelMode().ordinal()]),
                        () -> { cfg.wheelMode = cfg.wheelMode().next().name(); cfg.save(); })
                        .item(GuiUtil.GuiItem.CLOCK)
                        .tooltip(() -> modeTips.get(cfg.wheelMode().ordinal())));

                // Wheel center choice; the labels are built once per rebuild.
                WheelCenter[] centers = WheelCenter.values();
                // Filled by ordinal, so the center button reads its label with one array lookup
                // per paint.
                class_2561[] centerLabels = new class_2561[centers.length];
                for (WheelCenter c : centers) {
                    centerLabels[c.ordinal()] = Lang.tr("eltarex.settings.wheel.center",
                            Lang.str("eltarex.wheel.center." + c.name().toLowerCase(Locale.ROOT)));
                }
                List<class_2561> centerTip = tip("center");
                contentButtons.add(new UiButton(cx, cy + 23, CONTENT_W, 18,
                        () -> centerLabels[cfg.wheelCenter().ordinal()],
                        () -> { cfg.wheelCenter = cfg.wheelCenter().next().name(); cfg.save(); })
                        .icon(Icon.SELECT).tooltip(() -> centerTip));

                // Minus is active above 20 and plus below 90. Example: opacity 55 gives (55 - 20)
                // / 10 = 3, which shows "50%".
                addStepper(cy + 48, "eltarex.settings.wheel.opacity", "opacity",
                        () -> cfg.wheelOpacity > 20, () -> cfg.wheelOpacity < 90,
                        d -> { cfg.stepWheelOpacity(d); cfg.save(); },
                        () -> PERCENT_20_90[Math.max(0, Math.min(7, (cfg.wheelOpacity - 20) / 10))]);
                // Bounds 70..140 with the same clamp: 140 gives (140 - 70) / 10 = 7, which shows
                // "140%".
                addStepper(cy + 68, "eltarex.settings.wheel.size", "size",
                        () -> cfg.wheelSize > 70, () -> cfg.wheelSize < 140,
                        d -> { cfg.stepWheelSize(d); cfg.save(); },
                        () -> PERCENT_70_140[Math.max(0, Math.min(7, (cfg.wheelSize - 70) / 10))]);

                addSwitch(cx, cy + 94, () -> cfg.wheelNumbers,
                        () -> { cfg.wheelNumbers = !cfg.wheelNumbers;
                                // Turning numbers off while icons are already off turns icons back
                                // on, so at least one of the two stays enabled.
                                if (!cfg.wheelNumbers && !cfg.wheelIcons) cfg.wheelIcons = true;
                                cfg.save(); },
                        () -> Lang.tr("eltarex.settings.wheel.numbers"), "wnumbers", null);
                addSwitch(cx, cy + 110, () -> cfg.wheelIcons,
                        () -> { cfg.wheelIcons = !cfg.wheelIcons;
                                // The mirror rule: turning icons off while numbers are off turns
                                // numbers back on.
                                if (!cfg.wheelNumbers && !cfg.wheelIcons) cfg.wheelNumbers = true;
                                cfg.save(); },
                        () -> Lang.tr("eltarex.settings.wheel.icons"), "wicons", null);
                addSwitch(cx, cy + 126, () -> cfg.wheelNearest,
                        () -> { cfg.wheelNearest = !cfg.wheelNearest; cfg.save(); },
                        () -> Lang.tr("eltarex.settings.wheel.nearest"), "wnearest", null);
                addSwitch(cx, cy + 142, () -> cfg.wheelAnimations,
                        () -> { cfg.wheelAnimations = !cfg.wheelAnimations; cfg.save(); },
                        () -> Lang.tr("eltarex.settings.wheel.animations"), "wanim", null);
                addSwitch(cx, cy + 158, () -> cfg.wheelSound,
                        () -> { cfg.wheelSound = !cfg.wheelSound; cfg.save(); },
                        () -> Lang.tr("eltarex.settings.wheel.sound"), "wsound", null);

                addNote(cy + 176, "eltarex.settings.wheel.note");
            }
            case APPEARANCE -> {
                // Auto follows dimensions; only the overworld pick is editable then.
                // Manual uses one theme everywhere.
                addSwitch(cx, cy + 1, () -> cfg.autoDimensionThemes,
                        () -> cfg.setAutoDimensionThemes(!cfg.autoDimensionThemes),
                        () -> Lang.tr("eltarex.settings.appearance.auto"), "auto", null);

                Theme[] all = Theme.values();
                for (int i = 0; i < all.length; i++) {
                    Theme theme = all[i];
                    // Example: i = 3 gives tx = cx + 115 and, through tileY, the second row at cy
                    // + 68.
                    int tx = cx + (i % 2) * (TILE_W + 4);
                    int ty0 = tileY(i);
                    boolean top = i < 2; // only the top row is selectable in auto mode
                    contentButtons.add(new UiButton(tx, ty0, TILE_W, TILE_H, null, () -> {
                        // In auto mode a click changes only the overworld choice; in manual mode
                        // it sets the single theme.
                        if (cfg.autoDimensionThemes) cfg.setOverworldTheme(theme);
                        else cfg.setManualTheme(theme);
                    }).active(() -> !cfg.autoDimensionThemes || top)
                            .selected(() -> cfg.autoDimensionThemes
                                    ? (top ? cfg.overworldTheme() == theme
                                    : ThemeManager.theme() == theme && ThemeManager.isChosenByDimension())
                                    : cfg.manualTheme() == theme));
                }

                // Ambient particles and parallax can only be switched while UI animations are on
                // and reduced motion is off.
                BooleanSupplier motionOk = () -> cfg.uiAnimations && !cfg.reducedMotion;
                int ty = cy + 125;
                addSwitch(cx, ty, () -> cfg.uiAnimations,
                        () -> { cfg.uiAnimations = !cfg.uiAnimations; cfg.save(); },
                        () -> Lang.tr("eltarex.settings.effects.animations"), "anim", null);
                addSwitch(cx, ty + 16, () -> cfg.ambientParticles,
                        () -> { cfg.ambientParticles = !cfg.ambientParticles; cfg.save(); },
                        () -> Lang.tr("eltarex.settings.effects.ambient"), "ambient", motionOk);
                addSwitch(cx, ty + 32, () -> cfg.mouseParallax,
                        () -> { cfg.mouseParallax = !cfg.mouseParallax; cfg.save(); },
                        () -> Lang.tr("eltarex.settings.effects.parallax"), "parallax", motionOk);
                addSwitch(cx, ty + 48, () -> cfg.reducedMotion,
                        () -> { cfg.reducedMotion = !cfg.reducedMotion; cfg.save(); },
                        () -> Lang.tr("eltarex.settings.effects.reduced"), "reduced", null);
                addSwitch(cx, ty + 64, () -> cfg.decorativePiglin,
                        () -> { cfg.decorativePiglin = !cfg.decorativePiglin; cfg.save(); },
                        () -> Lang.tr("eltarex.settings.effects.piglin"), "piglin", null);
            }
            case LANGUAGE -> {
                String[] labels = {
                        "eltarex.settings.language.auto",
                        "eltarex.settings.language.english",
                        "eltarex.settings.language.russian",
                        "eltarex.settings.language.spanish",
                        "eltarex.settings.language.german",
                        "eltarex.settings.language.french",
                        "eltarex.settings.language.chinese",
                        "eltarex.settings.language.portuguese"
                };
                for (LanguageMode mode : LanguageMode.values()) {
                    String label = labels[mode.ordinal()];
                    int index = mode.ordinal();
                    // Entry 0 is a full 196-unit row; the rest form two 96-unit columns with a 100
                    // step and 24-unit rows. Example: index 4 gives x = cx + 100 and y = cy + 44 +
                    // 24 = cy + 68.
                    int bx = index == 0 ? cx : cx + ((index - 1) % 2) * 100;
                    int by = index == 0 ? cy + 20 : cy + 44 + ((index - 1) / 2) * 24;
                    int bw = index == 0 ? 196 : 96;
                    contentButtons.add(new UiButton(bx, by, bw, 20,
                            () -> Lang.tr(label),
                            () -> { cfg.setLanguage(mode); buildContent(); })
                            .icon(Icon.GLOBE)
                            .selected(() -> cfg.languageMode() == mode));
                }
                addNote(cy + 142, "eltarex.settings.language.note");
            }
            case CONTROLS -> {
                // [mapping index][row y]                              [button dx, w, h][label key][arg]
                addKeyRow(0, cx, cy + 1, 122, 104, 18, "eltarex.settings.controls.open_menu", null);
                addKeyRow(1, cx, cy + 21, 122, 104, 18, "eltarex.settings.controls.main", null);
                addKeyRow(2, cx, cy + 41, 122, 104, 18, "eltarex.settings.controls.wheel", null);
                // Keys for route slots 1-9, in two columns.
                for (int slot = 1; slot <= KeyBindings.ROUTE_SLOTS; slot++) {
                    int col = (slot - 1) / 5;
                    int row = (slot - 1) % 5;
                    addKeyRow(2 + slot, cx + col * 114, cy + 66 + row * 17, 42, 70, 16,
                            "eltarex.settings.controls.route", slot);
                }
                addNote(cy + 154, "eltarex.settings.controls.hint");
                // The status line goes below the route key grid and its hint.
                feedbackY = cy + 188;
            }
            case CONFIG -> {
                contentButtons.add(new UiButton(cx, cy + 4, 190, 20,
                        () -> Lang.tr("eltarex.settings.config.save"), () -> {
                    // save() reports success, so the status line turns green on success and red on
                    // failure.
                    boolean saved = cfg.save();
                    setFeedback(Lang.tr(saved ? "eltarex.settings.config.saved"
                            : "eltarex.settings.config.save_failed"),
                            saved ? 0xFF55FF55 : 0xFFFF5555);
                }).icon(Icon.SAVE));
                // The label and the warning look both follow the armed state, which switches back
                // by itself after CONFIRM_MS.
                contentButtons.add(new UiButton(cx, cy + 32, 190, 20,
                        () -> Lang.tr(isConfirmingReset()
                                ? "eltarex.settings.config.reset_confirm"
                                : "eltarex.settings.config.reset"),
                        this::onResetClicked).icon(Icon.RESET).warning(this::isConfirmingReset));
                addNote(cy + 64, "eltarex.settings.config.note");
                feedbackY = cy + 136;
            }
        }
    }

    /** A title/description tooltip built from the {@code .t}/{@code .d} key pair. */
    private static List<class_2561> tip(String id) {
        // Each tip id maps to a title key ending in .t and a description key ending in .d.
        return List.of(Lang.tr("eltarex.settings.tip." + id + ".t"),
                Lang.tr("eltarex.settings.tip." + id + ".d"));
    }

    /** A full width boolean row: switch first, then its label. */
    private void addSwitch(int x, int y, BooleanSupplier value,
                           Runnable action, Supplier<class_2561> label, String tipId,
                           BooleanSupplier active) {
        List<class_2561> tip = tip(tipId);
        // hitRight widens the click area across the row, so clicking the label text also flips the
        // switch.
        UiToggle toggle = new UiToggle(x, y, value, action).hitRight(CONTENT_W - 24)
                .tooltip(() -> tip);
        if (active != null) toggle.active(active);
        toggles.add(toggle);
        // The label starts 30 units right of the switch (24 plus a 6 gap); 2 units lower keeps it
        // level with the switch.
        toggleLabels.add(new ToggleLabel(x + 24 + 6, y + 2, label));
    }

    private record ToggleLabel(int x, int y, Supplier<class_2561> text) {}

    /**
     * Created once as static fields and shared by every stepper.
     */
    private static final class_2561 MINUS = class_2561.method_43470("-");
    private static final class_2561 PLUS = class_2561.method_43470("+");

    /** A labeled [-] value [+] stepper. */
    private void addStepper(int y, String labelKey, String tipId,
                            BooleanSupplier canDown, BooleanSupplier canUp,
                            IntConsumer step, Supplier<String> value) {
        List<class_2561> tip = tip(tipId);
        // The minus button is at cx + 126 and plus at cx + 208 (226 - 18); the 64-wide value label
        // from cx + 144 to cx + 208 fills the gap between them.
        contentButtons.add(new UiButton(cx + 126, y, 18, 16, () -> MINUS, () -> step.accept(-1))
                .active(canDown).tooltip(() -> tip));
        contentButtons.add(new UiButton(cx + CONTENT_W - 18, y, 18, 16, () -> PLUS, () -> step.accept(1))
                .active(canUp).tooltip(() -> tip));
        // Reuses KeyLabel with a null argument, so the stepper's caption is drawn in the same loop
        // as the key-row labels.
        keyLabels.add(new KeyLabel(cx, y + 4, labelKey, null));
        valueLabels.add(new ValueLabel(cx + 144, y + 4, 64, value));
    }

    private record ValueLabel(int x, int y, int w, Supplier<String> text) {}
    private final List<ValueLabel> valueLabels = new ArrayList<>();

    private record Note(int y, List<class_5481> lines) {}

    private void addNote(int y, String key) {
        notes.add(new Note(y, field_22793.method_1728(Lang.tr(key), CONTENT_W)));
    }

    private boolean isConfirmingReset() {
        // Armed while the stored deadline is still ahead of class_156.method_658(); a value of 0
        // reads as not armed.
        return confirmResetUntil > class_156.method_658();
    }

    /**
     * The first click only sets a deadline. A second click before it passes resets the config and
     * the mod's bindings. Once the window lapses, the next click arms again.
     */
    private void onResetClicked() {
        if (!isConfirmingReset()) {
            confirmResetUntil = class_156.method_658() + CONFIRM_MS;
            return;
        }
        confirmResetUntil = 0;
        PanelConfig.get().restoreDefaults();
        // Reset the mod's key bindings to their defaults too.
        for (class_304 mapping : KeyBindings.all()) mapping.method_1422(mapping.method_1429());
        // The same two follow-up calls bind makes after changing a single mapping.
        class_304.method_1426();
        class_310.method_1551().field_1690.method_1640();
        // Flags are refreshed before the rebuild, so the new key buttons show no stale warnings.
        recomputeConflicts();
        buildContent();
        setFeedback(Lang.tr("eltarex.settings.config.reset_done"), 0xFF55FF55);
    }

    /** One controls row: a labeled capture button for {@code KeyBindings.all()[index]}. */
    private void addKeyRow(int index, int x, int y, int buttonDx, int buttonW, int buttonH, String labelKey, Object arg) {
        // Clicking the button starts a capture for this mapping and hides any status line. The key
        // handler then completes the capture.
        class_304 map = KeyBindings.all()[index];
        contentButtons.add(new UiButton(x + buttonDx, y, buttonW, buttonH,
                () -> listening == map
                        ? Lang.tr("eltarex.settings.controls.press")
                        : map.method_16007(),
                () -> { listening = map; feedback = null; })
                .selected(() -> listening == map)
                .warning(() -> conflicts[index]));
        // The label is centered on the button: for an 18-high button it sits (18 - 8) / 2 = 5
        // units below the row top.
        keyLabels.add(new KeyLabel(x, y + (buttonH - 8) / 2, labelKey, arg));
    }

    private record KeyLabel(int x, int y, String key, Object arg) {}
    private final List<KeyLabel> keyLabels = new ArrayList<>();

    private void bind(class_304 mapping, class_3675.class_306 key) {
        // After the mapping changes, the same two follow-up calls as the reset path run, then the
        // capture ends and the warning flags are refreshed.
        mapping.method_1422(key);
        class_304.method_1426();
        class_310.method_1551().field_1690.method_1640();
        listening = null;
        recomputeConflicts();
        // The unbound check comes first, so clearing a key reports "unbound" in grey rather than a
        // conflict.
        if (mapping.method_1415()) {
            setFeedback(Lang.tr("eltarex.settings.controls.unbound"), 0xFFAAAAAA);
            return;
        }
        // Otherwise the player sees green with the new key's name, or red with the names of every
        // clashing mapping joined by commas.
        List<String> others = conflictingNames(mapping);
        if (others.isEmpty())
            setFeedback(Lang.tr("eltarex.settings.controls.assigned", mapping.method_16007().getString()), 0xFF55FF55);
        else
            setFeedback(Lang.tr("eltarex.settings.controls.conflict", String.join(", ", others)), 0xFFFF5555);
    }

    private void recomputeConflicts() {
        class_304[] maps = KeyBindings.all();
        // Unbound mappings are never flagged, even when method_1435 would match them against each
        // other.
        for (int i = 0; i < maps.length; i++)
            conflicts[i] = !maps[i].method_1415() && !conflictingNames(maps[i]).isEmpty();
    }

    /** Names of the other mappings that would trigger together with {@code mapping}. */
    private static List<String> conflictingNames(class_304 mapping) {
        List<String> names = new ArrayList<>();
        for (class_304 other : class_310.method_1551().field_1690.field_1839) {
            // Compares against every mapping in field_1839 except the mapping itself; each match's
            // name is translated from method_1431().
            if (other != mapping && other.method_1435(mapping))
                names.add(class_1074.method_4662(other.method_1431()));
        }
        return names;
    }

    private void setFeedback(class_2561 text, int color) {
        feedback = text;
        feedbackColor = color;
        // The timestamp starts the expiry and fade clock that renderFeedback reads.
        feedbackAt = class_156.method_658();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Paint order: backdrop, then the scaled and transformed panel, then the rail, marker,
        // back button, sliding content and veil. Tooltips come last, after the scale is popped.
        class_4587 pose = graphics.method_51448();
        Gfx.begin(graphics);
        Fx.sync();

        float progress = open.get();
        // The backdrop is drawn at full strength, while the panel itself follows the open progress
        // through applyTransition.
        renderBackdrop(pose, 1f);

        // Mouse positions are converted once to virtual units for all hover tests in this frame.
        int mx = (int) toVirtual(mouseX);
        int my = (int) toVirtual(mouseY);
        Theme theme = ThemeManager.theme();
        tooltips.begin();

        pushScale(pose);
        // The panel's center is the pivot that applyTransition receives.
        float pc = panelX + PANEL_W / 2f;
        float pm = panelY + PANEL_H / 2f;
        applyTransition(pose, progress, pc, pm);

        ThemeManager.drawPanel(pose, panelX, panelY, PANEL_W, PANEL_H);
        GuiUtil.drawIcon(pose, Icon.GEAR, panelX + 11, panelY + 9, 12, theme.accent);
        ThemeManager.drawTitle(pose, field_22793, field_22785, panelX + 27, panelY + 11);

        // Left rail: vertical tabs with a gliding active marker.
        Gfx.fill(pose, panelX + TAB_W + 15, panelY + 30, panelX + TAB_W + 16,
                panelY + PANEL_H - 12, AnimatedValue.withAlpha(theme.accent, 80));
        for (UiButton b : tabButtons) b.render(pose, field_22793, mx, my);
        // The marker snaps onto the tab at first paint and glides between tabs afterwards.
        // Two tones: an outer bar plus a fainter inner line.
        if (!indicatorInit) { indicator.snap(tabY(tab)); indicatorInit = true; }
        // The target is reset every frame, so a tab switch makes the marker glide toward the new
        // tab.
        indicator.setTarget(tabY(tab));
        int iy = Math.round(indicator.get());
        Quads.beginColor(pose);
        // The outer bar is 2 wide and 14 tall (iy + 3 to iy + 17); the inner accent line is 1 wide
        // and inset by one unit on each end.
        Quads.rect(panelX + 11, iy + 3, panelX + 13, iy + 17,
                Fx.fade(theme.iconOnButton, 0.9f));
        Quads.rect(panelX + 13, iy + 4, panelX + 14, iy + 16,
                Fx.fade(theme.accent, 0.5f));
        Quads.end();

        backButton.render(pose, field_22793, mx, my);

        // Content slides in after a tab switch.
        pose.method_22903();
        // The offset is 14 units at reveal 0 and 0 at reveal 1, passed through Fx.slide. The
        // push/pop limits the offset to the content.
        pose.method_22904(Fx.slide((1f - reveal.get()) * 14f), 0, 0);
        renderContent(pose, theme, mx, my);
        pose.method_22909();

        ThemeManager.drawTransitionVeil(pose, panelX, panelY, PANEL_W, PANEL_H);

        popScale(pose);
        // No tooltips are collected until the open animation passes 0.7, so they do not appear
        // while the panel is still opening.
        if (progress > 0.7f) collectTooltips(mx, my, mouseX, mouseY);
        // Tooltips are drawn after popScale using the unscaled screen size, with positions already
        // in screen coordinates.
        tooltips.render(pose, field_22793, field_22789, field_22790);
    }

    /** Offer the first available hover tip to the manager: content, then tabs, then back. */
    private void collectTooltips(int mx, int my, int mouseX, int mouseY) {
        // The first widget that offers a tip ends the search, so at most one tooltip is requested
        // per frame.
        for (UiWidget w : contentWidgets)
            if (offerTooltip(w, mx, my, mouseX, mouseY)) return;
        for (UiButton b : tabButtons)
            if (offerTooltip(b, mx, my, mouseX, mouseY)) return;
        offerTooltip(backButton, mx, my, mouseX, mouseY);
    }

    private boolean offerTooltip(UiWidget w, int mx, int my, int mouseX, int mouseY) {
        // A null tip means the widget is neither hovered nor focused with a tooltip.
        List<class_2561> tip = w.tooltipAt(mx, my);
        if (tip == null) return false;
        // Under the mouse, the tip follows the pointer. Otherwise, for keyboard focus, it is
        // anchored 2 units below the widget: a widget at y 100 and 20 high gives virtual y 122
        // before toScreen.
        boolean byMouse = w.contains(mx, my);
        tooltips.request(w, tip,
                byMouse ? mouseX : toScreen(w.x), byMouse ? mouseY : toScreen(w.y + w.h + 2));
        return true;
    }

    private void renderContent(class_4587 pose, Theme theme, int mx, int my) {
        // Header: colored tab name, then the first section divider.
        class_2561 heading = Lang.tr("eltarex.settings.tab." + tab.key);
        Gfx.draw(field_22793, pose, heading, cx, panelY + 11, theme.accent);
        ThemeManager.drawDivider(pose, cx - 4, panelY + 21, CONTENT_W + 4);

        // Each note's wrapped lines stack 10 units apart from its stored y.
        for (Note note : notes) {
            int y = note.y();
            for (class_5481 line : note.lines()) {
                Gfx.draw(field_22793, pose, line, cx, y, theme.mutedText);
                y += 10;
            }
        }

        switch (tab) {
            case BUTTONS -> {
                Gfx.draw(field_22793, pose, Lang.tr("eltarex.settings.buttons.col_action"), cx, cy + 4, theme.mutedText);
                centered(pose, Lang.tr("eltarex.settings.buttons.col_active"), cx + 114, cy + 4, theme.mutedText);
                centered(pose, Lang.tr("eltarex.settings.buttons.col_menu"), cx + 186, cy + 4, theme.mutedText);
                ThemeManager.drawDivider(pose, cx - 4, cy + 13, CONTENT_W + 4);
                Gfx.draw(field_22793, pose, Lang.tr("eltarex.settings.buttons.short.main"), cx, cy + 24, theme.bodyText);
            }
            case ROUTES -> renderRoutesTab(pose, theme);
            case GENERAL -> {
                ThemeManager.drawDivider(pose, cx - 4, cy + 54, CONTENT_W + 4);
                ThemeManager.drawDivider(pose, cx - 4, cy + 112, CONTENT_W + 4);
                ThemeManager.drawDivider(pose, cx - 4, cy + 169, CONTENT_W + 4);
            }
            case WHEEL -> {
                // Mode/center block, then the steppers, then per-feature toggles.
                ThemeManager.drawDivider(pose, cx - 4, cy + 44, CONTENT_W + 4);
                ThemeManager.drawDivider(pose, cx - 4, cy + 90, CONTENT_W + 4);
            }
            // The text rows at cy + 17, 58 and 100 fall in the gaps around the tile rows at cy +
            // 27 to 55 and cy + 68 to 96.
            case APPEARANCE -> {
                PanelConfig cfg = PanelConfig.get();
                boolean auto = cfg.autoDimensionThemes;
                // Label above the theme tiles.
                Gfx.draw(field_22793, pose, Lang.tr(auto
                                ? "eltarex.settings.appearance.overworld"
                                : "eltarex.settings.appearance.manual"),
                        cx, cy + 17, theme.bodyText);
                // The auto-mode note is shown only while auto mode leaves the lower tiles locked.
                if (auto) {
                    Gfx.draw(field_22793, pose,
                            GuiUtil.fit(field_22793, Lang.str("eltarex.settings.appearance.auto_note"), CONTENT_W),
                            cx, cy + 58, theme.mutedText);
                }
                Gfx.draw(field_22793, pose,
                        GuiUtil.fit(field_22793, activeThemeText(cfg, theme), CONTENT_W), cx, cy + 100, theme.accent);

                // Effects section header.
                Gfx.draw(field_22793, pose, Lang.tr("eltarex.settings.effects.title"), cx, cy + 112, theme.accent);
                ThemeManager.drawDivider(pose, cx - 4, cy + 121, CONTENT_W + 4);
            }
            case LANGUAGE -> {
                Gfx.draw(field_22793, pose, Lang.tr("eltarex.settings.language.label"),
                        cx, cy + 6, theme.bodyText);
            }
            case CONFIG, CONTROLS -> {
            }
        }

        // A non-null argument is passed into the translation, which fills in the slot number on
        // the route rows.
        for (KeyLabel label : keyLabels)
            Gfx.draw(field_22793, pose, label.arg() == null
                    ? Lang.tr(label.key()) : Lang.tr(label.key(), label.arg()), label.x(), label.y(), theme.bodyText);

        for (UiButton b : contentButtons) b.render(pose, field_22793, mx, my);
        for (ValueLabel v : valueLabels) {
            String text = v.text().get();
            // Centered in the label's width: x + (w - text width) / 2.
            Gfx.draw(field_22793, pose, text,
                    v.x() + (v.w() - field_22793.method_1727(text)) / 2f, v.y(), theme.accent);
        }

        // Previews are drawn after the buttons so the chips and names sit on top of the tile
        // backgrounds.
        if (tab == Tab.APPEARANCE) renderThemePreviews(pose, theme, mx, my);

        for (UiToggle tg : toggles) tg.render(pose, mx, my);
        for (ToggleLabel tl : toggleLabels) {
            class_2561 text = tl.text().get();
            // 196 is the content width minus the 30-unit label offset from addSwitch; longer text
            // is cut to fit, shorter text uses drawBody.
            int avail = 196;
            if (field_22793.method_27525(text) > avail)
                Gfx.draw(field_22793, pose, GuiUtil.fit(field_22793, text.getString(), avail), tl.x(), tl.y(), theme.bodyText);
            else ThemeManager.drawBody(pose, field_22793, text, tl.x(), tl.y());
        }
        // The status line is drawn last so nothing covers it.
        renderFeedback(pose);
    }

    private void renderRoutesTab(class_4587 pose, Theme theme) {
        PanelConfig cfg = PanelConfig.get();
        // The count drives the counter, the meter, the column headers and the row numbers.
        int n = cfg.presets.size();
        // Counter plus a 9 slot occupancy meter, so the limit is readable at a glance.
        class_2561 count = Lang.tr("eltarex.settings.routes.count", n, PresetList.MAX_PRESETS);
        // The counter turns red once the list holds MAX_PRESETS entries or more.
        Gfx.draw(field_22793, pose, count, cx, cy + 3, n >= PresetList.MAX_PRESETS ? 0xFFE05560 : theme.bodyText);
        Quads.beginColor(pose);
        // One 8-wide cell every 10 units; cells below the count are filled with the accent color
        // and the rest are dim.
        for (int i = 0; i < PresetList.MAX_PRESETS; i++) {
            int px = cx + i * 10;
            Quads.rect(px, cy + 15, px + 8, cy + 21, Fx.fade(0xFF000000, 0.45f)); // track
            Quads.rect(px + 1, cy + 16, px + 7, cy + 20,
                    i < n ? Fx.fade(theme.accent, 0.95f) : Fx.fade(theme.mutedText, 0.22f)); // slot
        }
        Quads.end();
        ThemeManager.drawDivider(pose, cx - 4, cy + 70, CONTENT_W + 4);
        // Two columns (on / menu) so up to 9 rows fit; column headers mirror the toggle pairs.
        int columns = n > 5 ? 2 : 1;
        for (int c = 0; c < columns; c++) {
            int x0 = cx + c * 114;
            centered(pose, Lang.tr("eltarex.settings.routes.col_on"), x0 + 34, cy + 76 - 1, theme.mutedText);
            centered(pose, Lang.tr("eltarex.settings.routes.col_menu"), x0 + 66, cy + 76 - 1, theme.mutedText);
        }
        for (int i = 0; i < n; i++) {
            int x0 = cx + (i / 5) * 114;
            int y0 = cy + 82 + (i % 5) * 16;
            // Two-digit slot number left of the row's toggles.
            String number = i + 1 < 10 ? "0" + (i + 1) : Integer.toString(i + 1);
            Gfx.draw(field_22793, pose, number, x0, y0 + 2, theme.bodyText);
        }
        // With no routes, a placeholder line fills the empty grid area.
        if (n == 0)
            Gfx.draw(field_22793, pose, Lang.tr("eltarex.settings.routes.none"), cx, cy + 86, theme.mutedText);
    }

    private void centered(class_4587 pose, class_2561 text, int centerX, int y, int color) {
        // Shifts left by half the text width so the text centers on centerX.
        Gfx.draw(field_22793, pose, text, centerX - field_22793.method_27525(text) / 2f, y, color);
    }

    /** Explain the current rule without conflating the stored overworld preference with play time. */
    private String activeThemeText(PanelConfig cfg, Theme active) {
        // Three outcomes: manual names only the theme; auto with a dimension choice adds the
        // dimension; otherwise the overworld wording is used.
        String name = Lang.str(active.translationKey());
        if (!cfg.autoDimensionThemes) return Lang.str("eltarex.settings.appearance.active.manual", name);
        if (ThemeManager.isChosenByDimension()) {
            // Any dimension other than the nether is labeled with the end text here.
            String dim = Lang.str(DimensionDetector.current() == DimensionKind.NETHER
                    ? "eltarex.settings.appearance.dimension.nether" : "eltarex.settings.appearance.dimension.end");
            return Lang.str("eltarex.settings.appearance.active.dimension", name, dim);
        }
        return Lang.str("eltarex.settings.appearance.active.overworld", name);
    }

    private void renderThemePreviews(class_4587 pose, Theme current, int mx, int my) {
        // Drawn over the tile buttons that buildContentInner placed with the same coordinate
        // formulas.
        PanelConfig cfg = PanelConfig.get();
        // Small preview chips painted in each theme's palette.
        Theme[] all = Theme.values();
        for (int i = 0; i < all.length; i++) {
            Theme th = all[i];
            int bx = cx + (i % 2) * (TILE_W + 4);
            int by = tileY(i);
            // Matches the tile buttons' active rule, so locked tiles neither lift nor highlight.
            boolean selectable = !cfg.autoDimensionThemes || i < 2;
            // The same rectangle as the tile button, tested against virtual mouse coordinates.
            boolean hot = selectable && mx >= bx && mx < bx + TILE_W && my >= by && my < by + TILE_H;
            // A one-pixel lift on hover when motion is allowed.
            int px = bx + 4;
            // The one-unit lift is skipped when Fx.movement() reports that motion is not allowed.
            int py = by + 4 - (hot && Fx.movement() ? 1 : 0);
            // Miniature of the theme's panel texture.
            NineSlice.draw(pose, th.panel, 32, 32,
                    px, py, 26, 20, 0, 0, 32, 32, 8, 8, true, 1f);
            // Two mini route swatches in the theme accents.
            Gfx.fill(pose, px + 6, py + 6, px + 20, py + 8, th.routeAccents[0]);
            Gfx.fill(pose, px + 6, py + 11, px + 20, py + 13, th.routeAccents[1]);
            // A hint of each theme's own signature effect.
            if (th == Theme.CINDERFORGE) {
                Gfx.fill(pose, px + 2, py + 2, px + 3, py + 18, 0xFFFF8A20);
                Gfx.fill(pose, px + 23, py + 2, px + 24, py + 18, 0xFFFF8A20);
            } else if (th == Theme.VOID_CITADEL) {
                Gfx.fill(pose, px + 2, py + 2, px + 7, py + 4, 0xFF7A4A98);
                Gfx.fill(pose, px + 19, py + 2, px + 24, py + 4, 0xFF7A4A98);
                Gfx.fill(pose, px + 12, py + 3, px + 14, py + 5, th.fxTint);
            }
            if (hot) Gfx.fill(pose, px, py, px + 26, py + 20, ThemeManager.theme().hoverOverlay);

            // Name of the theme, two lines at most so long ones still fit the tile.
            int avail = TILE_W - 40;
            // Names wrap to TILE_W - 40 = 71 units. One line sits at by + 10, while two lines
            // start at by + 5 with a 9 step; lines past the second are dropped.
            List<class_5481> lines = field_22793.method_1728(Lang.tr(th.translationKey()), avail);
            int ly = by + (lines.size() > 1 ? 5 : 10);
            for (int k = 0; k < Math.min(2, lines.size()); k++)
                ThemeManager.drawBody(pose, field_22793, lines.get(k), bx + 34, ly + k * 9);
            // Check mark on the active tile.
            if (th == current)
                GuiUtil.drawIcon(pose, Icon.CHECK, bx + TILE_W - 13, by + TILE_H - 13, 10, current.accent);
            // A translucent dark fill marks tiles that cannot be clicked in auto mode.
            if (!selectable) Gfx.fill(pose, bx + 1, by + 1, bx + TILE_W - 1, by + TILE_H - 1, 0x38000000);
        }
    }

    private void renderFeedback(class_4587 pose) {
        // Expiry is checked lazily here, so an old message disappears on the first paint after its
        // lifetime.
        if (feedback == null) return;
        long age = class_156.method_658() - feedbackAt;
        if (age > FEEDBACK_MS) {
            feedback = null;
            return;
        }
        // Full opacity until the last 600 ms. Example: age 4200 gives (4500 - 4200) / 600 = 0.5,
        // which is alpha 127. Alpha never drops below 5.
        float fade = age > FEEDBACK_MS - 600 ? (FEEDBACK_MS - age) / 600f : 1f;
        int color = AnimatedValue.withAlpha(feedbackColor, Math.max(5, (int) (fade * 255)));
        int y = feedbackY;
        for (class_5481 line : field_22793.method_1728(feedback, CONTENT_W)) {
            Gfx.draw(field_22793, pose, line, cx, y, color);
            y += 10;
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Mouse positions are converted to virtual units, matching the widget coordinates.
        double mx = toVirtual(mouseX);
        double my = toVirtual(mouseY);
        // A mouse click ends keyboard navigation.
        keyNav.clearFocus();
        if (listening != null) {
            // Any click stops the capture; a key button click starts a new one.
            listening = null;
        }
        // Handling order is back button, tabs, content buttons, then toggles; the first widget
        // that accepts the click ends the search.
        if (backButton.mouseClicked(mx, my, button)) return true;
        for (UiButton b : tabButtons) if (b.mouseClicked(mx, my, button)) return true;
        // Copies are iterated because some actions rebuild the lists mid-loop, for example a
        // language choice or a confirmed reset.
        for (UiButton b : new ArrayList<>(contentButtons)) if (b.mouseClicked(mx, my, button)) return true;
        for (UiToggle tg : new ArrayList<>(toggles)) if (tg.mouseClicked(mx, my, button)) return true;
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // During a capture every key is consumed and the method returns true, so nothing below
        // runs.
        if (listening != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { // Esc cancels the capture, not the screen
                listening = null;
            } else if (keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) { // Delete / Backspace unbinds
                // While a binding is being captured every key is consumed here, so Esc only ends
                // the capture and never closes the screen; Delete and Backspace bind
                // the unknown key, which leaves the mapping unbound.
                bind(listening, class_3675.field_16237);
            } else {
                // Any other key is bound from its key code and scan code through method_15985.
                bind(listening, class_3675.method_15985(keyCode, scanCode));
            }
            return true;
        }
        // Escape or this mod's open-menu key closes the settings, so the same key that opens the
        // menu also leaves it.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || KeyBindings.OPEN_MENU.method_1417(keyCode, scanCode)) {
            method_25419();
            return true;
        }
        // Keys not used above go to keyboard navigation, then to the superclass.
        if (keyNav.keyPressed(keyCode, modifiers)) return true;
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    // Lets the keyboard navigation track released keys.
    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        keyNav.keyReleased(keyCode);
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false; // does not pause the game
    }
}
