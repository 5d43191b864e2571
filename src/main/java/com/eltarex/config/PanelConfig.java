package com.eltarex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltarex.EltaRexMod;
import com.eltarex.theme.Theme;
import com.eltarex.theme.ThemeResolver;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persistent settings for the whole mod.
 *
 * <p>Stored as gson JSON at
 * {@code <configDir>/eltarex-1.20.json}. Older files are migrated by
 * {@link #load()} and saved straight back, keeping the player's own settings.
 */
public final class PanelConfig {
    /**
     * Stamped into the saved file. A mismatch on load means the migration has
     * to run - see {@link #load}.
     */
    public static final int CONFIG_VERSION = 5;

    /** Maximum number of presets. */
    public static final int MAX_PRESETS = 9;

    /**
     * Upper bound on player name length.
     */
    public static final int MAX_NAME_LENGTH = 32;

    /**
     * The settings file name.
     */
    static final String FILE_NAME = "eltarex-1.20.json";
    /** The older file name; read once, then replaced. */
    static final String LEGACY_FILE_NAME = "eltarex.json";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public int configVersion = CONFIG_VERSION;

    public boolean modEnabled = true;

    /** Close the panel after a teleport. */
    public boolean closeAfterTeleport = false;

    /** Master animation switch for the UI. */
    public boolean uiAnimations = true;

    public boolean ambientParticles = true;

    /** Parallax following the mouse. */
    public boolean mouseParallax = true;

    /** Reduced-motion profile. */
    public boolean reducedMotion = false;

    /** The decorative piglin. */
    public boolean decorativePiglin = true;

    /** Whether the panel theme follows the current dimension. */
    public boolean autoDimensionThemes = true;

    /** Manual fallbacks: only {@code CLASSIC} or {@code DARK} are meaningful here. */
    public String overworldTheme = Theme.CLASSIC.name();

    public String manualTheme = Theme.CLASSIC.name();

    /** Older single theme, read once for migration, then dropped. */
    public String theme;

    /** The interface language. */
    public String language = LanguageMode.AUTO.name();

    /** Which source resolves the Nearest Teleport target. */
    public String nearestMode = NearestMode.AUTOMATIC.name();

    /** Keep teleports in memory only. */
    public boolean doNotSaveHistory = false;

    /* Quick teleport wheel. */

    public boolean wheelAnimations = true;
    /**
     * Percent, kept by clampStep to multiples of 10 within 20-90.
     */
    public int wheelOpacity = 60;
    /**
     * Percent, kept to multiples of 10 within 70-140.
     */
    public int wheelSize = 100;

    /** Slot numbers and key labels. */
    public boolean wheelNumbers = true;
    public boolean wheelIcons = true;

    /** Wheel sound - off by default. */
    public boolean wheelSound = false;

    /** Show the Nearest Teleport slot. */
    public boolean wheelNearest = true;

    /**
     * Stored as the enum name and resolved through byName, so bad text falls back to a default.
     */
    public String wheelMode = WheelMode.HOLD.name();
    public String wheelCenter = WheelCenter.AUTO.name();

    public ButtonState main = new ButtonState();

    /** Up to nine saved routes, in display order. */
    public List<Preset> presets = PresetList.defaults();

    /** Older fixed slots, read once during migration and then dropped. */
    public ButtonState extra1;

    public ButtonState extra2;

    public static class ButtonState {
        public boolean enabled = true;
        public boolean showInMenu = true;
        public String player1 = "";
        public String player2 = "";
    }

    /**
     * Volatile, so the double-checked lazy load in get() publishes a fully built instance.
     */
    private static volatile PanelConfig instance;

    /** Lazily loads the config; always returns a usable instance. */
    public static PanelConfig get() {
        PanelConfig result = instance;
        if (result == null) {
            synchronized (PanelConfig.class) {
                if (instance == null) {
                    // Loaded only once; a second check under the lock stops two threads loading at
                    // the same time.
                    instance = load();
                }
                result = instance;
            }
        }
        return result;
    }

    /** The main teleport runs only when the whole mod and the button are on. */
    public boolean isNearestEnabled() {
        return modEnabled && main.enabled;
    }

    /** Whether a preset's route runs when clicked. */
    public boolean isPresetEnabled(Preset preset) {
        // A preset's own switch counts only while the whole mod is on.
        return modEnabled && preset.enabled;
    }

    /** Adds a preset and persists the change; {@code null} when none was added. */
    public Preset addPreset() {
        Preset added = PresetList.add(presets);
        if (added != null) {
            save();
        }
        return added;
    }

    /** Removes a preset and persists the change; {@code true} when something was removed. */
    public boolean removePreset(String id) {
        boolean removed = PresetList.remove(presets, id);
        if (removed) {
            save();
        }
        return removed;
    }

    /** The preset with this id, or {@code null}. */
    public Preset findPreset(String id) {
        return PresetList.find(presets, id);
    }

    /** The preset at this 0-based position, or {@code null} when out of range. */
    public Preset presetAt(int index) {
        // Out-of-range or negative indexes give null, never an exception.
        return index < 0 || index >= presets.size() ? null : presets.get(index);
    }

    public Theme overworldTheme() {
        return ThemeResolver.overworldFallback(Theme.byName(overworldTheme));
    }

    public Theme manualTheme() {
        return Theme.byName(manualTheme);
    }

    public void setAutoDimensionThemes(boolean on) {
        autoDimensionThemes = on;
        save();
    }

    /** Only {@code CLASSIC} and {@code DARK} are accepted as the overworld theme. */
    public void setOverworldTheme(Theme theme) {
        // Any other theme is ignored without saving.
        if (theme == Theme.CLASSIC || theme == Theme.DARK) {
            this.overworldTheme = theme.name();
            save();
        }
    }

    public void setManualTheme(Theme theme) {
        this.manualTheme = theme.name();
        save();
    }

    /** The preset assigned to wheel {@code slot}, or {@code null} when empty. */
    public Preset presetForSlot(int slot) {
        return PresetList.findBySlot(presets, slot);
    }

    public LanguageMode languageMode() {
        return LanguageMode.byName(language);
    }

    public NearestMode nearestMode() {
        return NearestMode.byName(nearestMode);
    }

    public void setNearestMode(NearestMode mode) {
        this.nearestMode = mode.name();
        save();
    }

    public WheelMode wheelMode() {
        return WheelMode.byName(wheelMode);
    }

    public WheelCenter wheelCenter() {
        return WheelCenter.byName(wheelCenter);
    }

    /** Nudges the wheel's opacity by {@code direction} steps, within 20-90%. */
    public void stepWheelOpacity(int direction) {
        wheelOpacity = clampStep(wheelOpacity + 10 * direction, 20, 90);
        save();
    }

    /** Nudges the wheel's size by {@code direction} steps, within 70-140%. */
    public void stepWheelSize(int direction) {
        wheelSize = clampStep(wheelSize + 10 * direction, 70, 140);
        save();
    }

    /** Rounds to a multiple of 10 and clamps to the range. */
    private static int clampStep(int value, int min, int max) {
        // Rounds to the nearest ten: 44 becomes 40, 45 becomes 50 (Math.round rounds half up).
        int snapped = Math.round(value / 10f) * 10;
        return Math.max(min, Math.min(max, snapped));
    }

    public void setLanguage(LanguageMode language) {
        this.language = language.name();
        save();
    }

    /**
     * Returns the settings to their default values.
     *
     * <p>What gets restored is appearance, motion, language, wheel and every
     * button's enabled/visible state. The presets' names and the history
     * setting are left alone.
     */
    public void restoreDefaults() {
        // A new instance serves as the source of defaults, so field initialisers are the only
        // place defaults are set.
        PanelConfig fresh = new PanelConfig();
        modEnabled = fresh.modEnabled;
        closeAfterTeleport = fresh.closeAfterTeleport;
        uiAnimations = fresh.uiAnimations;
        ambientParticles = fresh.ambientParticles;
        mouseParallax = fresh.mouseParallax;
        reducedMotion = fresh.reducedMotion;
        decorativePiglin = fresh.decorativePiglin;
        autoDimensionThemes = fresh.autoDimensionThemes;
        overworldTheme = fresh.overworldTheme;
        manualTheme = fresh.manualTheme;
        language = fresh.language;
        nearestMode = fresh.nearestMode;

        wheelAnimations = fresh.wheelAnimations;
        wheelOpacity = fresh.wheelOpacity;
        wheelSize = fresh.wheelSize;
        wheelNumbers = fresh.wheelNumbers;
        wheelIcons = fresh.wheelIcons;
        wheelSound = fresh.wheelSound;
        wheelNearest = fresh.wheelNearest;
        wheelMode = fresh.wheelMode;
        wheelCenter = fresh.wheelCenter;

        // Only enabled/visible flags are reset here; the saved player names are kept.
        main.enabled = true;
        main.showInMenu = true;
        for (Preset preset : presets) {
            preset.enabled = true;
            preset.showInMenu = true;
        }
        save();
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    private static Path legacyFile() {
        return FabricLoader.getInstance().getConfigDir().resolve(LEGACY_FILE_NAME);
    }

    private static PanelConfig load() {
        Path path = file();
        boolean importing = false;
        if (!Files.exists(path)) {
            // Fall back to the older file name; with neither present, start fresh.
            Path legacy = legacyFile();
            if (!Files.exists(legacy)) {
                PanelConfig fresh = new PanelConfig();
                // A first run writes the defaults at once, so the file exists from then on.
                fresh.save();
                return fresh;
            }
            path = legacy;
            importing = true;
            EltaRexMod.LOGGER.info("Importing Teleport Panel settings from {}", legacy.getFileName());
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonElement tree = JsonParser.parseReader(reader);
            if (tree == null || !tree.isJsonObject()) {
                throw new IllegalStateException("config is not a JSON object");
            }
            JsonObject json = tree.getAsJsonObject();

            int oldVersion = readVersion(json);
            // Both new theme fields have to be present; otherwise the old single theme is
            // migrated.
            boolean hasThemeFields = json.has("overworldTheme") && json.has("manualTheme");

            // Presets are parsed on their own; when they cannot be read, the
            // older extra1/extra2 slots are migrated instead.
            List<Preset> readPresets = PresetList.fromJson(json.get("presets"));
            // Removed before gson maps the object, so gson never tries to build the preset list
            // itself.
            json.remove("presets");

            PanelConfig cfg = GSON.fromJson(json, PanelConfig.class);
            if (cfg == null) {
                throw new IllegalStateException("empty config");
            }

            // A null from the preset parser means the older extra slots become the presets.
            cfg.presets = readPresets != null
                    ? readPresets
                    : PresetList.migrate(cfg.extra1, cfg.extra2);
            cfg.extra1 = null;
            cfg.extra2 = null;

            // Runs before sanitize(), which would otherwise normalise the theme fields and clear
            // the old one first.
            if (!hasThemeFields) {
                Theme migrated = Theme.byName(cfg.theme);
                cfg.overworldTheme = ThemeResolver.overworldFallback(migrated).name();
                cfg.manualTheme = migrated.name();
            }
            cfg.theme = null;

            // Normalises every field once the migration above is done.
            cfg.sanitize();

            if (oldVersion != CONFIG_VERSION) {
                EltaRexMod.LOGGER.info("Migrating Teleport Panel config from version {} to {}",
                        oldVersion, CONFIG_VERSION);
                // The backup is copied from the file as it was read, before the save below
                // overwrites it.
                backupOldConfig(path, oldVersion);
                cfg.configVersion = CONFIG_VERSION;
            }
            // Imported and migrated configs are written back under the current file name.
            if (importing || oldVersion != CONFIG_VERSION) {
                cfg.save();
            }
            return cfg;
        } catch (Exception e) {
            // A broken config must never break the game.
            EltaRexMod.LOGGER.error("Teleport Panel config is corrupt, using defaults", e);
            if (!importing) {
                // Imported files are left exactly where they were.
                try {
                    // A corrupt file is moved aside so it is not read again on the next start, and
                    // defaults are saved instead.
                    Files.move(path, path.resolveSibling(FILE_NAME + ".broken"),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {
                    // Best-effort; defaults are written regardless.
                }
            }
            PanelConfig fresh = new PanelConfig();
            fresh.save();
            return fresh;
        }
    }

    /** A missing or malformed version field is read as version 1. */
    private static int readVersion(JsonObject json) {
        try {
            JsonElement element = json.get("configVersion");
            // A field that is present but non-numeric throws and also gives version 1.
            return element == null ? 1 : element.getAsInt();
        } catch (RuntimeException malformed) {
            return 1;
        }
    }

    /** Keeps a copy of the file as it was before the migration. */
    private static void backupOldConfig(Path path, int oldVersion) {
        try {
            // The backup is named after the older file name with the old version, e.g. version 3
            // gives "eltarex.json.v3.bak".
            Files.copy(path, path.resolveSibling(LEGACY_FILE_NAME + ".v" + oldVersion + ".bak"),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            EltaRexMod.LOGGER.warn("Could not back up the old Teleport Panel config", e);
        }
    }

    private void sanitize() {
        if (main == null) {
            main = new ButtonState();
        }
        theme = null;
        if (presets == null) {
            presets = new ArrayList<>();
        }
        PresetList.sanitize(presets);
        // Round-tripping through the getters swaps unknown names for valid ones.
        overworldTheme = overworldTheme().name();
        manualTheme = manualTheme().name();
        language = LanguageMode.byName(language).name();
        nearestMode = NearestMode.byName(nearestMode).name();
        wheelMode = WheelMode.byName(wheelMode).name();
        wheelCenter = WheelCenter.byName(wheelCenter).name();
        // Clamping on load applies the same bounds as the step buttons to hand-edited values.
        wheelOpacity = clampStep(wheelOpacity, 20, 90);
        wheelSize = clampStep(wheelSize, 70, 140);
        // A wheel must always show something on its segments.
        if (!wheelNumbers && !wheelIcons) {
            wheelNumbers = true;
        }
        main.player1 = PresetList.cleanName(main.player1);
        main.player2 = PresetList.cleanName(main.player2);
    }

    /** Atomic save: write to a temp file, then move - a crash mid-write cannot truncate it. */
    public synchronized boolean save() {
        Path path = file();
        // The temp file sits beside the target, on the same file system, so the move can replace
        // it in one step.
        Path tmp = path.resolveSibling(FILE_NAME + ".tmp");
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
            // On failure the old file is kept and the method returns false; callers do not retry.
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            EltaRexMod.LOGGER.error("Could not save Teleport Panel config", e);
            return false;
        }
    }
}
