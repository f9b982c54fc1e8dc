/*
 * Feeds DiagnosisEngine hand-built snapshots and checks where each category's threshold lies, how
 * weak or thin evidence becomes UNKNOWN or the collecting message, how ties and severity tiers are
 * settled, and which recommendations are dropped when a mod is loaded. The helpers fix every input
 * except the ones under test, so each assertion moves a single value across a boundary.
 */
package com.nornemex.client.diagnosis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nornemex.client.compat.ModDetectionSnapshot;
import com.nornemex.client.metrics.FrameTimeSnapshot;
import com.nornemex.client.metrics.GuiSnapshot;
import com.nornemex.client.metrics.MemorySnapshot;
import com.nornemex.client.metrics.NetworkSnapshot;
import com.nornemex.client.metrics.WorldSnapshot;

import java.util.List;

import org.junit.jupiter.api.Test;

class DiagnosisEngineTest {
    /**
     * 16 ms frames, no stutters, 100 samples, all with the screen closed.
     */
    private static final FrameTimeSnapshot SMOOTH = frame(16.0D, 0, 0, 0, 0, 0);
    private static final ModDetectionSnapshot NO_MODS = mods(false, false);

    /**
     * Uses p95 for the current, average, min, max and p95 fields alike, with 60 fps. Closed-screen
     * stutters are the total minus the screen stutters, and the 100 samples are split between open
     * and closed screens.
     */
    private static FrameTimeSnapshot frame(double p95, int stutters, int severe, int moving, int screenStutters, int screenSamples) {
        return new FrameTimeSnapshot(p95, p95, p95, p95, p95, 60.0D, stutters, severe, moving, screenStutters,
                stutters - screenStutters, screenSamples, 100 - screenSamples, 100);
    }

    /**
     * Only the first and fourth flags vary. Every other flag is false and the list is empty.
     */
    private static ModDetectionSnapshot mods(boolean sodium, boolean ferriteCore) {
        return new ModDetectionSnapshot(sodium, false, false, ferriteCore, false, false, false, false, List.of());
    }

    /**
     * Memory goes into the fourth MemorySnapshot value, and ping is used as both the current and
     * the average ping. The world keeps 12 and its two flags fixed, and an open screen is named
     * Inventory.
     */
    private static DiagnosisResult diagnose(FrameTimeSnapshot frame, double memory, int ping, int entities, boolean screenOpen, ModDetectionSnapshot mods) {
        return new DiagnosisEngine().diagnose(
                frame,
                new MemorySnapshot(0L, 0L, 0L, memory, 0L),
                new NetworkSnapshot(ping, (double) ping, 0.0D, true),
                new WorldSnapshot(entities, 12, false, true),
                new GuiSnapshot(screenOpen, screenOpen ? "Inventory" : null),
                mods);
    }

    private static String title(FrameTimeSnapshot frame, double memory, int ping, int entities, boolean screenOpen) {
        return diagnose(frame, memory, ping, entities, screenOpen, NO_MODS).shortTitle();
    }

    @Test
    void eachCategoryStartsAtItsThreshold() {
        // Memory 79.9, ping 149 and 499 entities each sit one step under their thresholds of 80,
        // 150 and 500.
        assertEquals("No clear cause detected", title(SMOOTH, 79.9D, 149, 499, false));
        assertEquals("Possible memory pressure", title(SMOOTH, 80.0D, 40, 20, false));
        assertEquals("Possible network lag", title(SMOOTH, 50.0D, 150, 20, false));
        assertEquals("Possible entity lag", title(SMOOTH, 50.0D, 40, 500, false));
        // With a p95 of 40 ms, the entity threshold drops to 250; at 249 entities the slow frames
        // count as render lag instead.
        assertEquals("Possible entity lag", title(frame(40.0D, 0, 0, 0, 0, 0), 50.0D, 40, 250, false));
        assertEquals("Possible render lag", title(frame(40.0D, 0, 0, 0, 0, 0), 50.0D, 40, 249, false));
        // Two stutters, both while moving, point to chunk loading. With only one of the two while
        // moving, no cause is found.
        assertEquals("Possible chunk/loading lag", title(frame(16.0D, 2, 0, 2, 0, 0), 50.0D, 40, 20, false));
        assertEquals("No clear cause detected", title(frame(16.0D, 2, 0, 1, 0, 0), 50.0D, 40, 20, false));
        // Three stutters, all with a screen open, need 20 open-screen samples to count as GUI lag.
        // At 19 samples they fall through to render lag.
        assertEquals("Likely GUI lag", title(frame(16.0D, 3, 0, 0, 3, 20), 50.0D, 40, 20, true));
        assertEquals("Possible render lag", title(frame(16.0D, 3, 0, 0, 3, 19), 50.0D, 40, 20, true));
    }

    @Test
    void weakEvidenceBelow35IsUnknownAndFewSamplesAreStillCollecting() {
        DiagnosisResult calm = diagnose(SMOOTH, 50.0D, 40, 20, false, NO_MODS);
        // No category reaches 35, so the cause is UNKNOWN at confidence 10, and UNKNOWN's own
        // score is raised to that winning 10.
        assertEquals(DiagnosisCategory.UNKNOWN, calm.primaryCause());
        assertEquals(10, calm.confidence());
        assertEquals(10, calm.scores().get(DiagnosisCategory.UNKNOWN), "raised to the winning score");

        // 29 samples are one short of the 30 needed, so the title becomes the collecting message
        // and UNKNOWN scores 40.
        FrameTimeSnapshot few = new FrameTimeSnapshot(16.0D, 16.0D, 16.0D, 16.0D, 16.0D, 60.0D, 0, 0, 0, 0, 0, 0, 29, 29);
        DiagnosisResult collecting = diagnose(few, 50.0D, 40, 20, false, NO_MODS);
        assertEquals("Collecting data...", collecting.shortTitle());
        assertEquals("NorneMex is still collecting enough data for a diagnosis.", collecting.explanation());
        assertEquals(40, collecting.scores().get(DiagnosisCategory.UNKNOWN));
    }

    @Test
    void aTieGoesToTheEarlierCategory() {
        // Memory 90 and ping 250 both score 70. MEMORY comes earlier in the category order, so it
        // wins, and at 70 the title reads Likely.
        DiagnosisResult result = diagnose(SMOOTH, 90.0D, 250, 20, false, NO_MODS);
        assertEquals(70, result.scores().get(DiagnosisCategory.NETWORK));
        assertEquals(DiagnosisCategory.MEMORY, result.primaryCause());
        assertEquals("Likely memory pressure", result.shortTitle());
    }

    @Test
    void severityTiersAreCheckedFromCriticalDown() {
        // CRITICAL is reached by memory 95, three severe stutters or ping 500.
        assertEquals(DiagnosisSeverity.CRITICAL, diagnose(SMOOTH, 95.0D, 40, 20, false, NO_MODS).severity());
        assertEquals(DiagnosisSeverity.CRITICAL, diagnose(frame(16.0D, 3, 3, 0, 0, 0), 50.0D, 40, 20, false, NO_MODS).severity());
        assertEquals(DiagnosisSeverity.CRITICAL, diagnose(SMOOTH, 50.0D, 500, 20, false, NO_MODS).severity());
        // BAD is reached by a 50 ms p95 or ping 250; WARNING by one stutter or ping 150; otherwise
        // the result is OK.
        assertEquals(DiagnosisSeverity.BAD, diagnose(frame(50.0D, 0, 0, 0, 0, 0), 50.0D, 40, 20, false, NO_MODS).severity());
        assertEquals(DiagnosisSeverity.BAD, diagnose(SMOOTH, 50.0D, 250, 20, false, NO_MODS).severity());
        assertEquals(DiagnosisSeverity.WARNING, diagnose(frame(16.0D, 1, 0, 0, 0, 0), 50.0D, 40, 20, false, NO_MODS).severity());
        assertEquals(DiagnosisSeverity.WARNING, diagnose(SMOOTH, 50.0D, 150, 20, false, NO_MODS).severity());
        assertEquals(DiagnosisSeverity.OK, diagnose(SMOOTH, 50.0D, 40, 20, false, NO_MODS).severity());
    }

    @Test
    void recommendationsLeaveOutModsThatAreLoaded() {
        FrameTimeSnapshot slow = frame(60.0D, 0, 0, 0, 0, 0);
        // A 60 ms p95 gives three recommendations. With sodium loaded, one of them is dropped and
        // two remain.
        assertEquals(3, diagnose(slow, 50.0D, 40, 20, false, NO_MODS).recommendations().size());
        assertEquals(List.of("Try lowering render distance, simulation distance, particles, or shader settings.",
                        "ImmediatelyFast may help some HUD and rendering workloads."),
                diagnose(slow, 50.0D, 40, 20, false, mods(true, false)).recommendations());
        // At memory 90, the only advice left is the RAM tip, because ferriteCore is already
        // loaded.
        assertEquals(List.of("Close memory-heavy apps or give Minecraft a sensible amount of RAM."),
                diagnose(SMOOTH, 90.0D, 40, 20, false, mods(false, true)).recommendations());
    }
}
