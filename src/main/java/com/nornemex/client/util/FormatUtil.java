/*
 * Turns numeric diagnostics into fixed-format strings. Locale.ROOT keeps the decimal separator the
 * same on every system locale. NA is returned for null, negative or non-finite input, and also for
 * zero in fps and millis.
 */
package com.nornemex.client.util;

import java.util.Locale;

/** Formatting helpers for unavailable values and compact diagnostics. */
public final class FormatUtil {
    public static final String NA = "N/A";
    private static final long MIB = 1024L * 1024L;

    private FormatUtil() {
    }

    public static String fps(double fps) {
        return !Double.isFinite(fps) || fps <= 0.0 ? NA : String.format(Locale.ROOT, "%.0f", fps);
    }

    public static String millis(double value) {
        return !Double.isFinite(value) || value <= 0.0 ? NA : String.format(Locale.ROOT, "%.1f ms", value);
    }

    public static String percent(double value) {
        return !Double.isFinite(value) || value < 0.0 ? NA : String.format(Locale.ROOT, "%.0f%%", value);
    }

    public static String memory(long bytes) {
        // Integer division truncates, so 1,572,864 bytes (1.5 MiB) prints as 1 MiB. Zero bytes
        // prints 0 MiB, not NA.
        return bytes < 0L ? NA : String.format(Locale.ROOT, "%d MiB", bytes / MIB);
    }

    public static String integer(Integer value) {
        return value == null ? NA : Integer.toString(value);
    }

    public static String longValue(Long value) {
        return value == null ? NA : Long.toString(value);
    }
}
