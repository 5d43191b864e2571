/*
 * Lists the interface language choices and turns a stored name back into one of them, ignoring
 * letter case.
 */
package com.eltarex.config;

/** Which language the mod's interface uses. */
public enum LanguageMode {
    AUTO, ENGLISH, RUSSIAN, SPANISH, GERMAN, FRENCH, CHINESE, PORTUGUESE;

    public static LanguageMode byName(String name) {
        if (name != null) {
            for (LanguageMode m : values()) {
                if (m.name().equalsIgnoreCase(name)) {
                    return m;
                }
            }
        }
        // Null or unmatched names, such as "english " with a trailing space, fall back to AUTO.
        return AUTO;
    }
}
