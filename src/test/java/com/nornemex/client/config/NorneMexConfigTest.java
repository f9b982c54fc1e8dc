/*
 * Unit-tests NorneMexConfig without booting the game. validate resets unknown strings and
 * out-of-range numbers to their defaults, the HUD scale clamps run in a fixed order, and
 * loadFromJson reports missing keys and stops at the first value of the wrong type.
 */
package com.nornemex.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class NorneMexConfigTest {
    @Test
    void validateFallsBackToDefaults() {
        NorneMexConfig config = new NorneMexConfig();
        config.overlayMode = "huge";
        config.overlayCorner = "middle";
        config.stutterThresholdMs = 5.0D;
        config.severeStutterThresholdMs = 30.0D;
        // 5 ms is below the stutter range and 50 ms below the interval range. Each is reset to its
        // default of 50 and 500, not clamped to the nearest bound.
        config.updateIntervalMs = 50L;
        config.language = "xx";
        config.notificationMode = "loud";
        config.validate();
        assertEquals("compact", config.overlayMode);
        assertEquals("top_left", config.overlayCorner);
        assertEquals(50.0D, config.stutterThresholdMs, "reset, not clamped to 10");
        assertEquals(100.0D, config.severeStutterThresholdMs);
        assertEquals(500L, config.updateIntervalMs);
        assertEquals("auto", config.language);
        assertEquals("quiet", config.notificationMode);

        // Now both values are in range, but severe 60 is below stutter 80, so severe becomes twice
        // the stutter threshold: 160.
        config.stutterThresholdMs = 80.0D;
        config.severeStutterThresholdMs = 60.0D;
        config.validate();
        assertEquals(160.0D, config.severeStutterThresholdMs, "twice the stutter threshold");
    }

    @Test
    void scaleClampsRunMinimumFirstThenMaximumThenBothModes() {
        NorneMexConfig config = new NorneMexConfig();
        // A minimum of 2.0 is cut to 1.5. The maximum is then raised to that minimum, and both
        // mode scales are pinned into the range 1.5 to 1.5.
        config.minimumHudScale = 2.0D;
        config.validate();
        assertEquals(1.5D, config.minimumHudScale);
        assertEquals(1.5D, config.maximumHudScale);
        assertEquals(1.5D, config.compactHudScale);
        assertEquals(1.5D, config.detailedHudScale);

        config.minimumHudScale = 0.6D;
        // A maximum below the minimum is raised to 0.6. Both mode scales, whether too low at 0.1
        // or too high at 3.0, then end at 0.6.
        config.maximumHudScale = 0.4D;
        config.compactHudScale = 0.1D;
        config.detailedHudScale = 3.0D;
        config.validate();
        assertEquals(0.6D, config.maximumHudScale, "the maximum is bounded by the minimum");
        assertEquals(0.6D, config.compactHudScale);
        assertEquals(0.6D, config.detailedHudScale);
    }

    @Test
    void loadFromJsonReportsMissingKeysAndStopsAtAWrongType() {
        // A tree serialized from a fresh config holds every key, so nothing is reported missing.
        JsonObject complete = new Gson().toJsonTree(new NorneMexConfig()).getAsJsonObject();
        complete.addProperty("overlayMode", "detailed");
        NorneMexConfig config = new NorneMexConfig();
        assertFalse(config.loadFromJson(complete));
        assertEquals("detailed", config.overlayMode);

        complete.remove("showDebugInfo");
        complete.addProperty("overlayCorner", "nowhere");
        // With a key removed, the call returns true, which is what makes ConfigManager.load write
        // the file back. The invalid corner shows that validate runs after loading.
        assertTrue(config.loadFromJson(complete));
        assertEquals("top_left", config.overlayCorner, "validated after loading");

        NorneMexConfig partial = new NorneMexConfig();
        // Keys are applied in the file's order: overlayEnabled is set before the string threshold
        // throws, and showFps after it is never reached. This is the partial state
        // ConfigManager.load discards with resetToDefaults.
        JsonObject wrong = JsonParser.parseString("{\"overlayEnabled\": false, \"stutterThresholdMs\": \"fast\", \"showFps\": false}").getAsJsonObject();
        assertThrows(NumberFormatException.class, () -> partial.loadFromJson(wrong));
        assertFalse(partial.overlayEnabled, "keys before the wrong one are set");
        assertTrue(partial.showFps, "keys after it are not");
    }
}
