/*
 * Renders the HUD in a booted game and checks its rows in compact and detailed modes. It covers
 * how content switches, scale, a short window and the overlay corner change the layout, and
 * whether live metrics and detected optional mods reach the diagnosis. play("hud") returns the
 * rendered rows, each indented by two spaces; hudFrame returns the drawn texts with their x and y.
 */
package com.nornemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

class HudJobsTest extends GameTestBase {
    @Test
    void compactHudShowsTheMetricsThenTheDiagnosisAndFollowsContentAndScale() throws Exception {
        // Ping 300 alone is enough for network lag; no frames were recorded, so FPS and P95 show
        // N/A.
        List<String> rows = play("ping 300", "hud");
        assertEquals(List.of("  NorneMex", "  FPS: N/A", "  P95 frame: N/A", "  Stutters: 0"), rows.subList(0, 4));
        // The memory row depends on the running JVM, so only its label is checked.
        assertTrue(rows.get(4).startsWith("  Memory: "));
        assertEquals(List.of("  Ping: 300 ms", "  Likely network lag"), rows.subList(5, 7));

        restartWith("{\"showFps\": false, \"compactHudScale\": 1.0}");
        class_332 hud = this.game.hudFrame();
        assertEquals("P95 frame: N/A", hud.texts().get(1).text());
        // With showFps off, the P95 row moves up to index 1. At scale 1.0, rows are 10 pixels
        // apart.
        assertEquals(10, hud.texts().get(1).y() - hud.texts().get(0).y(), "one 10-pixel line at scale 1.0");
    }

    @Test
    void detailedHudShowsEverySectionInTwoColumns() throws Exception {
        restartWith("{\"overlayMode\": \"detailed\", \"showDebugInfo\": true, \"showDiagnosisScores\": true, \"showGuiState\": true}");
        // The long screen title is wider than its column, so its row wraps.
        List<String> rows = play("open Crafting Table And Inventory Screen", "hud");
        // The title row carries the severity in its second column.
        assertEquals("  NorneMex  Ok", rows.get(0));
        assertTrue(rows.contains("  Performance  Memory"), rows.toString());
        for (String text : List.of("Network", "World", "Optional mods", "Debug", "Diagnosis", "Confidence", "Render", "Recommendations")) {
            assertTrue(rows.stream().anyMatch(row -> row.contains(text)), text);
        }
        // The footer hint is always the last row.
        assertEquals("  F10 or /nornemex settings", rows.get(rows.size() - 1));
        assertTrue(rows.stream().anyMatch(row -> row.contains("GUI: Crafting Table")), "a row too wide wraps: " + rows);
    }

    @Test
    void liveMetricsAndDetectedModsReachTheDiagnosis() throws Exception {
        // The system property makes the booted game report sodium as loaded. The finally block
        // clears it so that later boots in the run do not see the mod.
        System.setProperty("standin.mods", "sodium");
        List<String> rows;
        try {
            restartWith("{\"overlayMode\": \"detailed\", \"showGuiState\": true}");
            // The position change between the two frame batches is what the HUD reports as moving
            // fast, while the open screen fills the GUI row.
            rows = play("ping 300", "open Inventory", "frames 1", "pos 100 64 0", "frames 1 1001", "hud", "/nornemex status");
        } finally {
            System.clearProperty("standin.mods");
        }
        assertTrue(rows.contains("  Sodium"), rows.toString());
        assertTrue(rows.stream().anyMatch(row -> row.contains("GUI  Inventory")), rows.toString());
        assertTrue(rows.stream().anyMatch(row -> row.contains("Moving fast  Yes")), rows.toString());
        // Ping 300 is at or above 250, which DiagnosisEngineTest rates BAD, and status prints that
        // rating after the title.
        assertEquals("[feedback] Likely network lag - BAD", rows.get(rows.size() - 1));
    }

    @Test
    void smallScreenFallsBackToLeanerLayouts() throws Exception {
        play("/nornemex overlay detailed");
        // A 120-pixel-high window leaves no room for the full detailed layout, so whole sections
        // are dropped.
        this.game.client.window.height = 120;
        List<String> rows = play("hud");
        assertFalse(rows.stream().anyMatch(row -> row.contains("Optional mods") || row.contains("Network")), rows.toString());
        assertTrue(rows.contains("  Performance"), rows.toString());
    }

    @Test
    void panelSitsInTheConfiguredCorner() throws Exception {
        class_332.DrawnText title = this.game.hudFrame().texts().get(0);
        // Default corner: the title sits near the top-left origin.
        assertTrue(title.x() < 20 && title.y() < 20, title.toString());

        restartWith("{\"overlayCorner\": \"bottom_right\"}");
        title = this.game.hudFrame().texts().get(0);
        // Against the 427 by 240 window, the title must fall in the bottom-right quadrant.
        assertTrue(title.x() > 427 / 2 && title.y() > 240 / 2, title.toString());
    }
}
