/*
 * Boots the game through GameTestBase and checks the client-side jobs end to end: the status
 * command, key bindings and HUD registration at startup, completion and validation of the config
 * file, the fallback when the file cannot be parsed, the keys that toggle, switch, open settings
 * and export, and where notifications go. Each test drives the game with play, which runs typed
 * lines and returns only the messages shown meanwhile, and with restartWith, which writes
 * nornemex.json and boots again so that ConfigManager.load reads it.
 */
package com.nornemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.client.config.NorneMexConfig;
import com.nornemex.client.screen.NorneMexSettingsScreen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_304;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import standin.GameLauncher;

class ClientJobsTest extends GameTestBase {
    /** What the log printed, on standard error, while the action ran. */
    private static String logOf(Executable action) throws Throwable {
        // Kept so the finally block can put it back; without that, every later log line in the run
        // would land in this buffer instead of on standard error.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush pushes each printed line into the buffer as it is written, so toString below
        // sees the whole log.
        System.setErr(new PrintStream(log, true));
        try {
            action.execute();
        } finally {
            System.setErr(err);
        }
        // Decoded with the platform charset, which is enough for the plain ASCII messages the
        // tests look for.
        return log.toString();
    }

    @Test
    void statusAnswersWithTheDiagnosisAndTheFirstStartWritesTheConfig() throws Exception {
        // The boot in startGame found no nornemex.json, so load wrote the defaults. With too few
        // frame samples, the diagnosis is still collecting and its severity is OK.
        assertEquals(List.of("[feedback] Collecting data... - OK"), play("/nornemex status"));
        assertTrue(Files.exists(configFile()));
    }

    @Test
    void loadingRunsBothEntrypointsAndRegistersKeysAndHud() throws Throwable {
        // A second boot runs inside logOf so the startup message is captured; the assignment also
        // replaces this.game, so the checks below read the new client.
        assertTrue(logOf(() -> this.game = GameLauncher.boot()).contains("NorneMex initialized."));
        // The first three codes are the keys pressed as F8, F9 and F10 in the tests below. The
        // export binding has code -1, so those tests press it by its translation key.
        assertEquals(List.of(297, 298, 299, -1), this.game.client.keyBindings.stream().map((class_304 binding) -> binding.code).toList());
        assertEquals("NorneMex", play("hud").get(0).trim());
    }

    @Test
    void configFileHoldsEverySettingAndIsCompletedAndValidated() throws Exception {
        // getFields counts only public fields, so every public setting must appear as exactly one
        // key in the file.
        assertEquals(NorneMexConfig.class.getFields().length, savedConfig().size());

        // The file holds two keys, one of them invalid. Validation turns "huge" into compact and
        // keeps showFps false. Because keys were missing, the file is written back complete.
        restartWith("{\"overlayMode\": \"huge\", \"showFps\": false}");
        assertEquals("compact", savedConfig().get("overlayMode").getAsString());
        assertFalse(savedConfig().get("showFps").getAsBoolean());
        assertEquals(NorneMexConfig.class.getFields().length, savedConfig().size());
    }

    @Test
    void unreadableConfigIsLoggedAndTheDefaultsAreUsed() throws Throwable {
        // The string threshold makes loadFromJson throw after overlayMode was already set to
        // detailed. load catches this, logs the warning and resets everything, so detailed does
        // not survive.
        assertTrue(logOf(() -> restartWith("{\"overlayMode\": \"detailed\", \"stutterThresholdMs\": \"fast\"}"))
                .contains("WARN NorneMex - Could not read"));
        assertTrue(play("hud").get(1).contains("FPS"), "the defaults: compact, with FPS");
    }

    @Test
    void keysToggleSwitchOpenAndExportAndSaveAtOnce() throws Exception {
        // The default notification mode is quiet, so F8 turning the overlay off and F9 switching
        // to detailed show nothing. The file read right after proves each key saved at once.
        assertEquals(List.of(), play("key F8", "key F9"));
        assertFalse(savedConfig().get("overlayEnabled").getAsBoolean());
        assertEquals("detailed", savedConfig().get("overlayMode").getAsString());

        play("key F10");
        assertInstanceOf(NorneMexSettingsScreen.class, this.game.client.field_1755);

        play("key key.nornemex.export_report");
        // Files.list holds the directory open until the try block closes it. Exactly one report is
        // expected from the single export.
        try (var reports = Files.list(this.gameDir.resolve("nornemex/reports"))) {
            assertEquals(1, reports.count());
        }
    }

    @Test
    void notificationsFollowTheModeButFailuresAlwaysReachChat() throws Exception {
        restartWith("{\"notificationMode\": \"chat\"}");
        assertEquals(List.of("[chat] NorneMex overlay: OFF"), play("key F8"));
        restartWith("{\"notificationMode\": \"actionbar\"}");
        assertEquals(List.of("[actionbar] NorneMex overlay mode: Detailed"), play("key F9"));

        restartWith("{\"notificationMode\": \"quiet\"}");
        // A plain file named nornemex blocks creation of the reports folder, so the export fails.
        // In quiet mode the F8 toggle shows nothing, yet the failure still reaches chat.
        Files.writeString(this.gameDir.resolve("nornemex"), "a file where the reports folder should be");
        assertEquals(List.of("[chat] The report could not be written."), play("key F8", "key key.nornemex.export_report"));
    }
}
