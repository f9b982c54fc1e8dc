/*
 * Checks that a report for a session with no measurements shows missing metrics as N/A, zero heap
 * use as 0% and no optional mods as None detected; the diagnosis is built first because write also
 * takes it.
 */
package com.nornemex.client.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.client.compat.ModDetectionSnapshot;
import com.nornemex.client.diagnosis.DiagnosisEngine;
import com.nornemex.client.diagnosis.DiagnosisResult;
import com.nornemex.client.metrics.FrameTimeSnapshot;
import com.nornemex.client.metrics.GuiSnapshot;
import com.nornemex.client.metrics.MemorySnapshot;
import com.nornemex.client.metrics.NetworkSnapshot;
import com.nornemex.client.metrics.WorldSnapshot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReportWriterTest {
    @Test
    void missingValuesReadNaAndNoModsReadNoneDetected() throws Exception {
        System.setProperty("standin.gameDir", Path.of("target", "test-game", "ReportWriterTest").toAbsolutePath().toString());
        FrameTimeSnapshot frame = FrameTimeSnapshot.empty();
        MemorySnapshot memory = new MemorySnapshot(0L, 0L, 0L, 0.0D, null);
        ModDetectionSnapshot mods = new ModDetectionSnapshot(false, false, false, false, false, false, false, false, List.of());
        DiagnosisResult diagnosis = new DiagnosisEngine().diagnose(frame, memory, NetworkSnapshot.unavailable(), WorldSnapshot.unavailable(), GuiSnapshot.none(), mods);

        String report = Files.readString(new ReportWriter().write(frame, memory, NetworkSnapshot.unavailable(), WorldSnapshot.unavailable(), mods, diagnosis));
        // Each expected line ends in a newline, so extra text after a value on the same line fails
        // the check.
        for (String line : List.of("- FPS: N/A\n", "- P95: N/A\n", "- Usage: 0%\n", "- GC count: N/A\n", "- Ping: N/A\n", "- Average ping: N/A\n",
                "- Ping jitter: N/A\n", "- Loaded entities: N/A\n", "- Render distance: N/A\n", "Detected Optional Mods\n- None detected\n")) {
            assertTrue(report.contains(line), line);
        }
    }
}
