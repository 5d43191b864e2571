package com.eltarex.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltarex.EltaRexMod;
import com.eltarex.config.PanelConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Localized strings. Text is resolved against the language the player picked in the panel
 * settings, falling back to English for any key a translation is missing.
 */
public final class Lang {
    public static final String EN = "en_us";
    public static final String RU = "ru_ru";
    public static final String ES = "es_es";
    public static final String DE = "de_de";
    public static final String FR = "fr_fr";
    public static final String ZH = "zh_cn";
    public static final String PT = "pt_br";

    private static final Type TABLE_TYPE = new TypeToken<Map<String, String>>() {}.getType();
    private static final Gson GSON = new Gson();

    private static final Map<String, Map<String, String>> TABLES = new HashMap<>();
    /** Translations as text components, built once per language. */
    private static final Map<String, Map<String, class_2561>> COMPONENTS = new HashMap<>();

    private Lang() {
    }

    /** The language code currently in effect, per the panel settings. */
    public static String code() {
        return switch (PanelConfig.get().languageMode()) {
            case ENGLISH -> EN;
            case RUSSIAN -> RU;
            case SPANISH -> ES;
            case GERMAN -> DE;
            case FRENCH -> FR;
            case CHINESE -> ZH;
            case PORTUGUESE -> PT;
            case AUTO -> fromGameLanguage(class_310.method_1551().field_1690.field_1883);
        };
    }

    /** Maps a vanilla language code ({@code ru_ru}, {@code zh_cn} ...) to a supported table. */
    static String fromGameLanguage(String game) {
        if (game == null) {
            return EN;
        }
        String lower = game.toLowerCase(Locale.ROOT);
        if (lower.equals("ru") || lower.startsWith("ru_")) {
            return RU;
        }
        if (lower.equals("es") || lower.startsWith("es_")) {
            return ES;
        }
        if (lower.equals("de") || lower.startsWith("de_")) {
            return DE;
        }
        if (lower.equals("fr") || lower.startsWith("fr_")) {
            return FR;
        }
        // Only these two Chinese variants map to the zh_cn table; every other zh code falls back
        // to English.
        if (lower.equals("zh_cn") || lower.equals("zh_sg")) {
            return ZH;
        }
        if (lower.equals("pt") || lower.startsWith("pt_")) {
            return PT;
        }
        return EN;
    }

    /** Looks up a translation, falling back to English and finally to the key itself. */
    public static String str(String key) {
        String code = code();
        String value = table(code).get(key);
        // The English table is skipped when it was already the first lookup.
        if (value == null && !EN.equals(code)) {
            value = table(EN).get(key);
        }
        // A key missing from every table is returned as is, so unknown text shows up visibly
        // instead of as null.
        return value != null ? value : key;
    }

    /** Looks up and formats a translation ({@code %s} arguments), falling back to the raw text. */
    public static String str(String key, Object... args) {
        String pattern = str(key);
        // A pattern whose placeholders do not match the arguments is shown unformatted rather than
        // throwing.
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    /** Same as {@link #str(String)}, as a cached text component. */
    public static class_2561 tr(String key) {
        String code = code();
        // Components are cached per language code, so switching language never serves text built
        // for another language.
        Map<String, class_2561> cache =
                COMPONENTS.computeIfAbsent(code, c -> new HashMap<>());
        class_2561 component = cache.get(key);
        if (component == null) {
            // The cached component keeps the text from its first lookup, so a table that changes
            // later is not reflected here.
            component = class_2561.method_43470(str(key));
            cache.put(key, component);
        }
        return component;
    }

    /** Formats a translation into a fresh, uncached text component. */
    public static class_2561 tr(String key, Object... args) {
        return class_2561.method_43470(str(key, args));
    }

    private static Map<String, String> table(String code) {
        Map<String, String> table = TABLES.get(code);
        if (table == null) {
            // A failed load caches an empty table, so a missing or broken file is logged only once
            // per code and every lookup then falls back.
            table = load(code);
            TABLES.put(code, table);
        }
        return table;
    }

    private static Map<String, String> load(String code) {
        String path = "/assets/eltarex/lang/" + code + ".json";
        try (InputStream stream = Lang.class.getResourceAsStream(path)) {
            if (stream == null) {
                EltaRexMod.LOGGER.error("Missing language file {}", path);
                return new HashMap<>();
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                Map<String, String> loaded = GSON.fromJson(reader, TABLE_TYPE);
                // Gson returns null for an empty file, so an empty map is used in its place.
                return loaded != null ? loaded : new HashMap<>();
            }
        } catch (Exception e) {
            EltaRexMod.LOGGER.error("Could not read language file {}", path, e);
            return new HashMap<>();
        }
    }
}
