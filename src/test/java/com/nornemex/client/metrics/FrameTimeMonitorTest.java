/*
 * Replays a fixed run of frame gaps into FrameTimeMonitor and checks how snapshot splits stutters
 * by screen state and movement. The first recordFrame only sets the starting time, so seven calls
 * yield six samples.
 */
package com.nornemex.client.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FrameTimeMonitorTest {
    @Test
    void stuttersAreCountedByScreenAndMovement() {
        FrameTimeMonitor monitor = new FrameTimeMonitor();
        // The start is set 2 s back, so every timestamp, 342 ms of gaps in all, stays before the
        // current nanoTime.
        long now = System.nanoTime() - 2_000_000_000L;
        monitor.recordFrame(now, true, true);
        long[] gaps = {16, 60, 60, 16, 70, 120};
        boolean[] screen = {false, true, true, false, false, true};
        boolean[] moving = {false, false, true, true, true, false};
        for (int i = 0; i < gaps.length; i++) {
            now += gaps[i] * 1_000_000L;
            monitor.recordFrame(now, screen[i], moving[i]);
        }

        // With thresholds 50 and 100, the gaps 60, 60, 70 and 120 stutter and only 120 is severe.
        // Of these, the 60 and 70 marked moving make 2, the screen-open stutters are 60, 60 and
        // 120 for 3, and the closed one is 70.
        FrameTimeSnapshot snapshot = monitor.snapshot(50.0D, 100.0D);
        assertEquals(6, snapshot.sampleCount());
        assertEquals(4, snapshot.stutterCount());
        assertEquals(1, snapshot.severeStutterCount());
        assertEquals(2, snapshot.stuttersWhileMoving());
        assertEquals(3, snapshot.stuttersWithScreenOpen());
        assertEquals(1, snapshot.stuttersWithScreenClosed());
        assertEquals(3, snapshot.guiOpenSamples());
        assertEquals(3, snapshot.guiClosedSamples());
        assertEquals(120.0D, snapshot.currentFrameMs(), 1.0E-9D);
    }
}
