package com.eltarex.history;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * One recorded teleport, read from and written to JSON.
 */
public final class HistoryEntry {

    /** Maximum length of a cleaned source or destination name. */
    public static final int MAX_NAME = 16;
    static final int MAX_ROUTE_NUMBER = 99;

    /** How the destination was chosen. Stored as the name. */
    public enum Method {
        NEAREST, RANDOM, ROUTE;

        /**
         * Matching ignores case. Null or unknown names become NEAREST, so bad JSON never fails
         * here.
         */
        public static Method byName(String s) {
            if (s != null) {
                for (Method m : values()) {
                    if (m.name().equalsIgnoreCase(s)) {
                        return m;
                    }
                }
            }
            return NEAREST;
        }
    }

    /** The recorded outcome. Stored as the name. */
    public enum Status {
        SENT,
        CONFIRMED,
        REJECTED,
        NOT_FOUND,
        UNKNOWN;

        /**
         * Null or unknown names become UNKNOWN rather than failing.
         */
        public static Status byName(String s) {
            if (s != null) {
                for (Status st : values()) {
                    if (st.name().equalsIgnoreCase(s)) {
                        return st;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    /** Entry time; entries without a positive time are dropped on load. */
    public long time;
    /** Persisted identity. */
    public long id;
    public String source = "";
    public String destination = "";

    /** Teleport method name. */
    public String method = Method.NEAREST.name();
    /** Outcome name. */
    public String status = Status.UNKNOWN.name();
    /** Which route gave the destination; 0 when not applicable. */
    public int routeNumber;
    /** Destination dimension, when known. */
    public String dimension = "";
    /** Distance in blocks; -1 when unknown. */
    public float distance = -1f;
    public boolean serverDetected;

    public Method method() {
        return Method.byName(method);
    }

    public Status status() {
        return Status.byName(status);
    }

    public void setStatus(Status value) {
        this.status = value.name();
    }

    /** True when the status is {@link Status#SENT} or {@link Status#UNKNOWN}. */
    public boolean isResultUnknown() {
        Status s = status();
        return s == Status.SENT || s == Status.UNKNOWN;
    }

    /** Build an entry from JSON, or {@code null} when the mandatory fields are missing/invalid. */
    static HistoryEntry fromJson(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject o = element.getAsJsonObject();
        try {
            HistoryEntry e = new HistoryEntry();
            // A missing or unparsable time reads as 0, which then rejects the entry.
            e.time = longOf(o, "time", 0L);
            e.source = cleanName(stringOf(o, "source"));
            e.destination = cleanName(stringOf(o, "destination"));
            // Time, source and destination are mandatory.
            if (e.time <= 0 || e.source.isEmpty() || e.destination.isEmpty()) {
                return null;
            }
            e.id = longOf(o, "id", 0L);
            // Method and status are normalised to their canonical upper-case names.
            e.method = Method.byName(stringOf(o, "method")).name();
            e.status = Status.byName(stringOf(o, "status")).name();
            // The value is clamped to 0..99; for example 150 becomes 99 and -3 becomes 0.
            e.routeNumber = (int) Math.max(0L, Math.min(MAX_ROUTE_NUMBER, longOf(o, "routeNumber", 0L)));
            e.dimension = limit(stringOf(o, "dimension"), 64);
            e.distance = (float) doubleOf(o, "distance", -1d);
            // Written as !(x >= 0) so that NaN is also reset to -1; values above 1e7 are treated
            // as unknown.
            if (!(e.distance >= 0f) || e.distance > 1.0E7F) {
                e.distance = -1f;
            }
            e.serverDetected = boolOf(o, "serverDetected");
            // A non-route entry never carries a route number.
            if (e.method() != Method.ROUTE) {
                e.routeNumber = 0;
            }
            return e;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("time", time);
        o.addProperty("source", source);
        o.addProperty("destination", destination);
        o.addProperty("method", method);
        o.addProperty("status", status);
        // Default values are left out, and fromJson reads their absence back as the same defaults.
        if (routeNumber > 0) {
            o.addProperty("routeNumber", routeNumber);
        }
        if (!dimension.isEmpty()) {
            o.addProperty("dimension", dimension);
        }
        if (distance >= 0f) {
            // Rounded to one decimal place: 123.456 is stored as 123.5.
            o.addProperty("distance", Math.round(distance * 10f) / 10f);
        }
        if (serverDetected) {
            o.addProperty("serverDetected", true);
        }
        return o;
    }

    /**
     * Keep only characters legal in a Minecraft username (letters, digits, underscore) and cap the
     * length at {@link #MAX_NAME}.
     */
    static String cleanName(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Illegal characters are skipped, not counted, so the 16-character cap applies to the
        // cleaned text.
        for (int i = 0; i < raw.length() && sb.length() < MAX_NAME; i++) {
            char c = raw.charAt(i);
            if (c == '_' || (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String limit(String s, int max) {
        if (s == null) {
            return "";
        }
        // The dimension is lower-cased with Locale.ROOT so the result does not depend on the
        // machine's locale.
        String t = s.toLowerCase(Locale.ROOT);
        return t.length() > max ? t.substring(0, max) : t;
    }

    private static String stringOf(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonPrimitive() ? v.getAsString() : "";
    }

    private static long longOf(JsonObject o, String key, long fallback) {
        JsonElement v = o.get(key);
        try {
            // A non-numeric primitive such as "abc" throws inside getAsLong, which is caught and
            // turned into the fallback.
            return v != null && v.isJsonPrimitive() ? v.getAsLong() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static double doubleOf(JsonObject o, String key, double fallback) {
        JsonElement v = o.get(key);
        try {
            return v != null && v.isJsonPrimitive() ? v.getAsDouble() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static boolean boolOf(JsonObject o, String key) {
        JsonElement v = o.get(key);
        try {
            // Gson reads a primitive as a boolean true only when it is the boolean true or the
            // string "true" in any case; anything else is false.
            return v != null && v.isJsonPrimitive() && v.getAsBoolean();
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
