/*
 * Drives NorneMexSettingsScreen through its HUD, Content and Advanced tabs with typed clicks,
 * slider moves and scrolls. It checks both what the screen shows and what each change saved to
 * nornemex.json at once. The screen command prints the visible widgets as bracketed rows, so a
 * widget scrolled out of the viewport disappears from the output.
 */
package com.nornemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_437;
import org.junit.jupiter.api.Test;

class SettingsScreenTest extends GameTestBase {
    @Test
    void hudPageScaleSlidersSnapToFivePercentWithinTheBounds() throws Exception {
        // Slider positions 0.37 and 1 must land on multiples of five percent. Position 1 hits the
        // 150% upper bound.
        List<String> shown = play("/nornemex settings", "slide Compact 0.37", "slide Detailed 1", "screen");
        assertTrue(shown.contains("  [Compact HUD scale: 85%]"), shown.toString());
        assertTrue(shown.contains("  [Detailed HUD scale: 150%]"), shown.toString());
        // The saved values are the snapped ones, not the raw slider positions.
        assertEquals(0.85D, savedConfig().get("compactHudScale").getAsDouble(), 1.0E-9D);
        assertEquals(1.5D, savedConfig().get("detailedHudScale").getAsDouble(), 1.0E-9D);
    }

    @Test
    void contentPageTogglesSaveAndTheTallPageScrolls() throws Exception {
        // Clicking FPS on the Content page flips showFps off and saves it immediately.
        play("/nornemex settings", "click Content", "click FPS");
        assertFalse(savedConfig().get("showFps").getAsBoolean());
        // Counts the toggle widgets by their ON or OFF suffix; the Content page has 13 of them.
        assertEquals(13, this.game.client.field_1755.children().stream().filter(widget -> widget.message().getString().matches(".*: (ON|OFF)")).count());

        List<String> shown = play("screen");
        // At the top of the page, FPS is visible while the last toggle, Diagnosis scores, is still
        // below the viewport.
        assertTrue(shown.contains("  [FPS: OFF]") && !shown.contains("  [Diagnosis scores: OFF]"), shown.toString());
        shown = play("scroll -3", "screen");
        // After scrolling down by 3, Memory comes into view and FPS leaves it.
        assertTrue(shown.contains("  [Memory: ON]") && !shown.contains("  [FPS: OFF]"), shown.toString());
    }

    @Test
    void advancedPageCyclesTogglesAndSlides() throws Exception {
        // Each click moves a setting one step: notifications quiet to Chat, corner top left to Top
        // right, debug off to ON.
        List<String> shown = play("/nornemex settings", "click Advanced", "click Notifications", "click Overlay corner", "click Debug", "screen");
        assertTrue(shown.containsAll(List.of("  [Notifications: Chat]", "  [Overlay corner: Top right]", "  [Debug info: ON]")), shown.toString());
        // Two more clicks bring notifications back to quiet, so three clicks cover the whole
        // cycle.
        play("click Notifications", "click Notifications");
        assertEquals("quiet", savedConfig().get("notificationMode").getAsString());
        assertEquals("top_right", savedConfig().get("overlayCorner").getAsString());
        assertTrue(savedConfig().get("showDebugInfo").getAsBoolean());

        // Scrolling by -10 reaches the sliders at the bottom of the tall Advanced page.
        shown = play("scroll -10", "slide Stutter 0.33", "slide Severe 1", "slide Update 0", "screen");
        // Position 0.33 yields 55 ms, on the slider's step grid.
        assertTrue(shown.contains("  [Stutter threshold: 55 ms]"), "steps count from zero: " + shown);
        assertTrue(shown.contains("  Change the keys in Options > Controls > Key Binds."), shown.toString());
        assertEquals(55.0D, savedConfig().get("stutterThresholdMs").getAsDouble());
        // Position 1 gives the severe threshold's upper bound of 250 ms; position 0 gives the
        // update interval's lower bound of 100 ms.
        assertEquals(250.0D, savedConfig().get("severeStutterThresholdMs").getAsDouble());
        assertEquals(100L, savedConfig().get("updateIntervalMs").getAsLong());
    }

    @Test
    void tabsFooterAndResetRebuildThePage() throws Exception {
        class_437 inventory = new class_437(net.minecraft.class_2561.method_43470("Inventory"));
        // A screen is opened first, so that Done has a screen to go back to.
        this.game.client.method_1507(inventory);
        List<String> shown = play("/nornemex settings", "click Content", "screen");
        // The active tab is drawn as inactive, so it cannot be clicked again.
        assertTrue(shown.contains("  [HUD]  [Content (inactive)]  [Advanced]"), shown.toString());

        // Reset rebuilds the page, which drops the scroll offset: FPS is visible again and saved
        // as ON.
        shown = play("click FPS", "scroll -3", "click Reset", "screen");
        assertTrue(shown.contains("  [FPS: ON]"), "the rebuilt page is back at the top: " + shown);
        assertTrue(savedConfig().get("showFps").getAsBoolean());

        play("click Done");
        // Done hands control back to the screen that was open before settings.
        assertEquals(inventory, this.game.client.field_1755);
    }

    @Test
    void scrollIsClampedToTheContentAndOnlyScrollablePagesScroll() throws Exception {
        play("/nornemex settings");
        class_437 screen = this.game.client.field_1755;
        // method_25401 is called at the window's horizontal middle with a vertical amount; on the
        // HUD page it answers false.
        assertFalse(screen.method_25401(213, 120, 0, -1), "the HUD page does not scroll");
        play("click Content");
        // At y 20 the pointer is above the scrolling viewport, so nothing moves.
        assertFalse(screen.method_25401(213, 20, 0, -1), "outside the viewport");
        assertFalse(screen.method_25401(213, 120, 0, 1), "already at the top");
        // An amount of -100 goes far past the end; the offset is clamped to the bottom, so the
        // next step down answers false.
        assertTrue(screen.method_25401(213, 120, 0, -100));
        assertFalse(screen.method_25401(213, 120, 0, -1), "already at the bottom");
        List<String> shown = play("screen");
        // At the bottom, the last toggle sits directly above the final row.
        assertEquals("  [Diagnosis scores: OFF]", shown.get(shown.size() - 2));
    }
}
