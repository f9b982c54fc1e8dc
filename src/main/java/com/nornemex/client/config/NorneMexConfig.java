/*
 * Holds the client's user settings as public mutable fields whose initializers are the defaults,
 * and keeps them within allowed values. loadFromJson copies each key present in a Gson object onto
 * its field through the private read helpers and typed callbacks, then calls validate().
 * resetToDefaults copies a fresh instance's fields and also ends in validate(). validate() repairs
 * unknown strings and out-of-range numbers in place, so fields hold checked values only after one
 * of those two paths has run; direct writes to the public fields skip the checks.
 */
package com.nornemex.client.config;

import com.google.gson.JsonObject;

public final class NorneMexConfig {
    public boolean overlayEnabled = true;
    /**
     * Only "compact" and "detailed" survive validate(); detailed() treats any other value as
     * compact.
     */
    public String overlayMode = "compact";
    public String overlayCorner = "top_left";
    public boolean showAdvancedStats = true;
    /**
     * Frame-time threshold in milliseconds; validate() resets values below 10 to 50 and sets no
     * upper bound.
     */
    public double stutterThresholdMs = 50.0D;
    /**
     * validate() keeps this no lower than stutterThresholdMs.
     */
    public double severeStutterThresholdMs = 100.0D;
    /**
     * validate() resets anything under 100 ms back to 500.
     */
    public long updateIntervalMs = 500L;
    public boolean enableReportExport = true;
    public boolean enableRecommendations = true;
    public String language = "auto";
    /**
     * compactHudScale and detailedHudScale are clamped into [minimumHudScale, maximumHudScale],
     * and hudScale() returns the one matching the current mode.
     */
    public double compactHudScale = 0.75D;
    public double detailedHudScale = 0.80D;
    public double minimumHudScale = 0.50D;
    public double maximumHudScale = 1.50D;
    public boolean showFps = true;
    public boolean showFrameTime = true;
    public boolean showP95 = true;
    public boolean showStutters = true;
    public boolean showMemory = true;
    public boolean showPing = true;
    public boolean showEntities = true;
    public boolean showGuiState = false;
    public boolean showOptionalMods = true;
    public boolean showDiagnosisScores = false;
    public boolean showRecommendations = true;
    public boolean showAdvancedFrameStats = false;
    public boolean showWorldStats = true;
    public boolean showDebugInfo = false;
    /**
     * Only "quiet", "chat" and "actionbar" are kept; anything else becomes "quiet".
     */
    public String notificationMode = "quiet";

    /**
     * Replaces each invalid value with a default instead of rejecting it, so it never throws; a
     * second call changes nothing because every repaired value already passes its check.
     */
    public void validate() {
        if (!"compact".equals(overlayMode) && !"detailed".equals(overlayMode)) {
            overlayMode = "compact";
        }
        if (!"top_left".equals(overlayCorner)
                && !"top_right".equals(overlayCorner)
                && !"bottom_left".equals(overlayCorner)
                && !"bottom_right".equals(overlayCorner)) {
            overlayCorner = "top_left";
        }
        // The plain stutter threshold is repaired first so the severe check below compares against
        // a valid value: 5 becomes 50, and a severe value of 40 then becomes max(100, 100) = 100.
        if (stutterThresholdMs < 10.0D) {
            stutterThresholdMs = 50.0D;
        }
        // With stutter 80 and severe 60, severe becomes max(100, 160) = 160; a severe value equal
        // to the stutter value is left alone.
        if (severeStutterThresholdMs < stutterThresholdMs) {
            severeStutterThresholdMs = Math.max(100.0D, stutterThresholdMs * 2.0D);
        }
        if (updateIntervalMs < 100L) {
            updateIntervalMs = 500L;
        }
        if (!"auto".equals(language) && !"en_us".equals(language) && !"de_de".equals(language)) {
            language = "auto";
        }
        // The order matters: the minimum is fixed first, the maximum is clamped to at least that
        // minimum, and the mode scales are clamped last. For example, min 2.0 becomes 1.5, max 1.0
        // becomes 1.5, and compact 0.75 becomes 1.5.
        minimumHudScale = clampScale(minimumHudScale, 0.50D, 1.50D);
        maximumHudScale = clampScale(maximumHudScale, minimumHudScale, 1.50D);
        compactHudScale = clampScale(compactHudScale, minimumHudScale, maximumHudScale);
        detailedHudScale = clampScale(detailedHudScale, minimumHudScale, maximumHudScale);
        if (!"quiet".equals(notificationMode)
                && !"chat".equals(notificationMode)
                && !"actionbar".equals(notificationMode)) {
            notificationMode = "quiet";
        }
    }

    public boolean detailed() {
        return "detailed".equals(overlayMode);
    }

    /**
     * Any mode other than "detailed", including an unvalidated one, flips to "detailed".
     */
    public void toggleMode() {
        overlayMode = detailed() ? "compact" : "detailed";
    }

    public double hudScale() {
        return detailed() ? detailedHudScale : compactHudScale;
    }

    /**
     * Defaults are defined only by the field initializers, so a new instance is their single
     * source and no default is written twice.
     */
    public void resetToDefaults() {
        NorneMexConfig defaults = new NorneMexConfig();
        overlayEnabled = defaults.overlayEnabled;
        overlayMode = defaults.overlayMode;
        overlayCorner = defaults.overlayCorner;
        showAdvancedStats = defaults.showAdvancedStats;
        stutterThresholdMs = defaults.stutterThresholdMs;
        severeStutterThresholdMs = defaults.severeStutterThresholdMs;
        updateIntervalMs = defaults.updateIntervalMs;
        enableReportExport = defaults.enableReportExport;
        enableRecommendations = defaults.enableRecommendations;
        language = defaults.language;
        compactHudScale = defaults.compactHudScale;
        detailedHudScale = defaults.detailedHudScale;
        minimumHudScale = defaults.minimumHudScale;
        maximumHudScale = defaults.maximumHudScale;
        showFps = defaults.showFps;
        showFrameTime = defaults.showFrameTime;
        showP95 = defaults.showP95;
        showStutters = defaults.showStutters;
        showMemory = defaults.showMemory;
        showPing = defaults.showPing;
        showEntities = defaults.showEntities;
        showGuiState = defaults.showGuiState;
        showOptionalMods = defaults.showOptionalMods;
        showDiagnosisScores = defaults.showDiagnosisScores;
        showRecommendations = defaults.showRecommendations;
        showAdvancedFrameStats = defaults.showAdvancedFrameStats;
        showWorldStats = defaults.showWorldStats;
        showDebugInfo = defaults.showDebugInfo;
        notificationMode = defaults.notificationMode;
        // Gives the same post-conditions as the load path.
        validate();
    }

    /**
     * Returns true when at least one expected key was missing, so a caller can tell the stored
     * object lacked fields; missing keys leave the current value untouched. Because boolean |=
     * does not short-circuit, every key is still read after the first missing one.
     */
    public boolean loadFromJson(JsonObject json) {
        boolean migrated = false;
        migrated |= readBoolean(json, "overlayEnabled", value -> this.overlayEnabled = value);
        migrated |= readString(json, "overlayMode", value -> this.overlayMode = value);
        migrated |= readString(json, "overlayCorner", value -> this.overlayCorner = value);
        migrated |= readBoolean(json, "showAdvancedStats", value -> this.showAdvancedStats = value);
        migrated |= readDouble(json, "stutterThresholdMs", value -> this.stutterThresholdMs = value);
        migrated |= readDouble(json, "severeStutterThresholdMs", value -> this.severeStutterThresholdMs = value);
        migrated |= readLong(json, "updateIntervalMs", value -> this.updateIntervalMs = value);
        migrated |= readBoolean(json, "enableReportExport", value -> this.enableReportExport = value);
        migrated |= readBoolean(json, "enableRecommendations", value -> this.enableRecommendations = value);
        migrated |= readString(json, "language", value -> this.language = value);
        migrated |= readDouble(json, "compactHudScale", value -> this.compactHudScale = value);
        migrated |= readDouble(json, "detailedHudScale", value -> this.detailedHudScale = value);
        migrated |= readDouble(json, "minimumHudScale", value -> this.minimumHudScale = value);
        migrated |= readDouble(json, "maximumHudScale", value -> this.maximumHudScale = value);
        migrated |= readBoolean(json, "showFps", value -> this.showFps = value);
        migrated |= readBoolean(json, "showFrameTime", value -> this.showFrameTime = value);
        migrated |= readBoolean(json, "showP95", value -> this.showP95 = value);
        migrated |= readBoolean(json, "showStutters", value -> this.showStutters = value);
        migrated |= readBoolean(json, "showMemory", value -> this.showMemory = value);
        migrated |= readBoolean(json, "showPing", value -> this.showPing = value);
        migrated |= readBoolean(json, "showEntities", value -> this.showEntities = value);
        migrated |= readBoolean(json, "showGuiState", value -> this.showGuiState = value);
        migrated |= readBoolean(json, "showOptionalMods", value -> this.showOptionalMods = value);
        migrated |= readBoolean(json, "showDiagnosisScores", value -> this.showDiagnosisScores = value);
        migrated |= readBoolean(json, "showRecommendations", value -> this.showRecommendations = value);
        migrated |= readBoolean(json, "showAdvancedFrameStats", value -> this.showAdvancedFrameStats = value);
        migrated |= readBoolean(json, "showWorldStats", value -> this.showWorldStats = value);
        migrated |= readBoolean(json, "showDebugInfo", value -> this.showDebugInfo = value);
        migrated |= readString(json, "notificationMode", value -> this.notificationMode = value);
        // Runs after all reads so cross-field rules, such as severe versus plain threshold and
        // scale bounds, see the final loaded values.
        validate();
        return migrated;
    }

    /**
     * These primitive-typed callbacks let each lambda assign a field directly; java.util.function
     * has no boolean consumer.
     */
    @FunctionalInterface
    private interface BooleanConsumer {
        void accept(boolean value);
    }
    @FunctionalInterface
    private interface DoubleConsumer {
        void accept(double value);
    }
    @FunctionalInterface
    private interface LongConsumer {
        void accept(long value);
    }
    @FunctionalInterface
    private interface StringConsumer {
        void accept(String value);
    }

    /**
     * Returns true for an absent key and false after assigning. A present key whose value has the
     * wrong JSON type makes Gson's getter throw, and the exception leaves this method.
     */
    private static boolean readBoolean(JsonObject json, String key, BooleanConsumer consumer) {
        if (!json.has(key)) {
            return true;
        }
        consumer.accept(json.get(key).getAsBoolean());
        return false;
    }

    private static boolean readDouble(JsonObject json, String key, DoubleConsumer consumer) {
        if (!json.has(key)) {
            return true;
        }
        consumer.accept(json.get(key).getAsDouble());
        return false;
    }

    private static boolean readLong(JsonObject json, String key, LongConsumer consumer) {
        if (!json.has(key)) {
            return true;
        }
        consumer.accept(json.get(key).getAsLong());
        return false;
    }

    private static boolean readString(JsonObject json, String key, StringConsumer consumer) {
        if (!json.has(key)) {
            return true;
        }
        consumer.accept(json.get(key).getAsString());
        return false;
    }

    /**
     * If min exceeds max the result is min; validate() orders its calls so that min never exceeds
     * max. Example: clampScale(0.3, 0.5, 1.5) = 0.5.
     */
    private static double clampScale(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
