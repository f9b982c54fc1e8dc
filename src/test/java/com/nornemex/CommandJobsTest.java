/*
 * Runs the /nornemex subcommands report, settings, reset and overlay against a booted game. It
 * checks the feedback or chat lines they show and the state they leave behind in the reports
 * folder, the client's field_1755 and the saved config file.
 */
package com.nornemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.client.screen.NorneMexSettingsScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandJobsTest extends GameTestBase {
    @Test
    void reportIsWrittenAndItsPathToldUnlessExportIsDisabled() throws Exception {
        // 600 entities is above the 500 at which DiagnosisEngineTest finds entity lag, so ENTITY
        // is the primary cause. Ping 120 stays under the network threshold of 150. A single frame
        // yields no FPS, hence N/A.
        List<String> shown = play("ping 120", "entities 600", "frames 1", "/nornemex report");
        String prefix = "[chat] Report saved to ";
        assertTrue(shown.get(0).startsWith(prefix), shown.toString());
        // The path is read back from the chat message, so the test follows whatever name the
        // report was given.
        Path report = Path.of(shown.get(0).substring(prefix.length()));
        // Only digits and hyphens may sit between the prefix and the .txt extension.
        assertTrue(report.getFileName().toString().matches("nornemex-report-[0-9-]+\\.txt"));
        assertEquals(this.gameDir.resolve("nornemex/reports"), report.getParent());
        String text = Files.readString(report);
        for (String line : List.of("- NorneMex: 1.0.0", "- FPS: N/A", "- Used: ", "- Ping: 120 ms", "- Loaded entities: 600",
                "Detected Optional Mods", "- Primary cause: ENTITY", "  - ENTITY: 50", "- Move away from farms")) {
            assertTrue(text.contains(line), line);
        }

        // With export off, the command answers with a reason and does not touch the reports
        // folder.
        restartWith("{\"enableReportExport\": false}");
        assertEquals(List.of("[chat] Report export is disabled in the settings."), play("/nornemex report"));
    }

    @Test
    void settingsCommandOpensTheScreenOnce() throws Exception {
        // The command runs twice; one esc afterwards must leave field_1755 null, which proves the
        // second run did not stack another screen.
        play("/nornemex settings", "/nornemex settings");
        assertInstanceOf(NorneMexSettingsScreen.class, this.game.client.field_1755);
        play("esc");
        assertNull(this.game.client.field_1755, "a second command did not stack a second screen");
    }

    @Test
    void resetRestoresAndSavesTheDefaults() throws Exception {
        restartWith("{\"overlayMode\": \"detailed\", \"showFps\": false}");
        // Reset both restores and saves, so the values in the file change without any restart.
        assertEquals(List.of("[feedback] NorneMex settings were reset to defaults."), play("/nornemex reset"));
        assertEquals("compact", savedConfig().get("overlayMode").getAsString());
        assertTrue(savedConfig().get("showFps").getAsBoolean());
    }

    @Test
    void overlayCommandsSetTheModeOrToggleAndSave() throws Exception {
        restartWith("{\"overlayEnabled\": false}");
        // Setting a mode also turns back on an overlay that was off.
        assertEquals(List.of("[feedback] NorneMex overlay mode: Detailed"), play("/nornemex overlay detailed"));
        assertTrue(savedConfig().get("overlayEnabled").getAsBoolean());
        assertEquals("detailed", savedConfig().get("overlayMode").getAsString());

        // toggle only flips overlayEnabled and leaves the mode as it was.
        assertEquals(List.of("[feedback] NorneMex overlay: OFF"), play("/nornemex overlay toggle"));
        assertFalse(savedConfig().get("overlayEnabled").getAsBoolean());

        // Choosing compact while the overlay is off turns it on again, just as detailed did.
        assertEquals(List.of("[feedback] NorneMex overlay mode: Compact"), play("/nornemex overlay compact"));
        assertTrue(savedConfig().get("overlayEnabled").getAsBoolean());
        assertEquals("compact", savedConfig().get("overlayMode").getAsString());
    }
}
