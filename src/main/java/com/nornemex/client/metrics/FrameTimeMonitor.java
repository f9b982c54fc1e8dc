/*
 * Turns successive frame timestamps into frame-time statistics over the last ten seconds.
 * recordFrame derives each frame's duration from the previous call. It stores that duration in a
 * RollingWindow, which supplies latest, average, min, max, p95 and the plain stutter counts. It
 * also stores it in parallel ring arrays that keep the GUI and movement tags. snapshot combines
 * both sources, using the arrays to split stutters and frames by tag, and packs the results into a
 * FrameTimeSnapshot.
 */
package com.nornemex.client.metrics;

import com.nornemex.client.util.RollingWindow;

/** Tracks recent render frame times and tags each frame with GUI and movement state. */
public final class FrameTimeMonitor {
    /**
     * Ten-second span shared by the RollingWindow queries and the age filter in both counting
     * loops; in the loops a sample aged exactly 10,000 ms still counts.
     */
    private static final long WINDOW_MILLIS = 10_000L;

    private final RollingWindow frameTimes = new RollingWindow(3_000);
    /**
     * movingFlags, guiFlags, frameValues and timestamps are parallel ring arrays: slot i of each
     * describes the same frame, so all four must keep the same length.
     */
    private final boolean[] movingFlags = new boolean[3_000];
    private final boolean[] guiFlags = new boolean[3_000];
    private final double[] frameValues = new double[3_000];
    private final long[] timestamps = new long[3_000];
    private long lastFrameNanos;
    /**
     * nextIndex is the slot the next frame overwrites; size counts filled slots up to 3,000, after
     * which the oldest frame is overwritten.
     */
    private int nextIndex;
    private int size;

    /** Records one render frame and tags it for diagnosis heuristics. */
    public void recordFrame(long nowNanos, boolean guiScreenOpen, boolean movingQuickly) {
        // The first call has nothing earlier to measure against, so it only seeds lastFrameNanos;
        // a zero value acts as the not-yet-seeded marker.
        if (this.lastFrameNanos == 0L) {
            this.lastFrameNanos = nowNanos;
            return;
        }

        // Example: calls 16,666,667 ns apart give 16.67 ms.
        double millis = (nowNanos - this.lastFrameNanos) / 1_000_000.0;
        this.lastFrameNanos = nowNanos;
        long nowMillis = nowNanos / 1_000_000L;
        this.frameTimes.add(nowMillis, millis);
        this.frameValues[this.nextIndex] = millis;
        this.movingFlags[this.nextIndex] = movingQuickly;
        this.guiFlags[this.nextIndex] = guiScreenOpen;
        this.timestamps[this.nextIndex] = nowMillis;
        // Wraps at 3,000, so the 3,001st recorded frame lands back in slot 0.
        this.nextIndex = (this.nextIndex + 1) % this.timestamps.length;
        if (this.size < this.timestamps.length) {
            this.size++;
        }
    }

    /** Produces rolling frame time and correlation metrics. */
    public FrameTimeSnapshot snapshot(double stutterThreshold, double severeStutterThreshold) {
        long nowMillis = System.nanoTime() / 1_000_000L;
        RollingWindow.Snapshot snapshot = this.frameTimes.snapshot(nowMillis, WINDOW_MILLIS);

        int stutters = this.frameTimes.countAbove(nowMillis, WINDOW_MILLIS, stutterThreshold);
        int severeStutters = this.frameTimes.countAbove(nowMillis, WINDOW_MILLIS, severeStutterThreshold);
        // The two three-argument overloads fill in the flag array and the expected value, giving
        // moving-and-stutter, GUI-open-and-stutter and GUI-closed-and-stutter counts, each with a
        // strict greater-than test on the threshold.
        int stuttersWhileMoving = countFlaggedStutters(nowMillis, stutterThreshold, this.movingFlags);
        int stuttersWhileGuiOpen = countFlaggedStutters(nowMillis, stutterThreshold, this.guiFlags);
        int stuttersWhileGuiClosed = countFlaggedStutters(nowMillis, stutterThreshold, false);
        int guiOpenFrames = countSamples(nowMillis, this.guiFlags, true);
        int guiClosedFrames = countSamples(nowMillis, this.guiFlags, false);
        // Example: a 20 ms average gives 50 FPS; an average of zero or below reports 0 instead of
        // dividing.
        double fps = snapshot.average() <= 0.0 ? 0.0 : 1_000.0 / snapshot.average();

        return new FrameTimeSnapshot(
                snapshot.latest(),
                snapshot.average(),
                snapshot.min(),
                snapshot.max(),
                snapshot.p95(),
                fps,
                stutters,
                severeStutters,
                stuttersWhileMoving,
                stuttersWhileGuiOpen,
                stuttersWhileGuiClosed,
                guiOpenFrames,
                guiClosedFrames,
                snapshot.count()
        );
    }

    private int countFlaggedStutters(long nowMillis, double threshold, boolean[] flags) {
        return countFlaggedStutters(nowMillis, threshold, flags, true);
    }

    private int countFlaggedStutters(long nowMillis, double threshold, boolean expectedFlag) {
        return countFlaggedStutters(nowMillis, threshold, this.guiFlags, expectedFlag);
    }

    /**
     * Scans filled slots in storage order, which is enough for a count; slots older than the
     * window or stamped later than nowMillis are skipped.
     */
    private int countFlaggedStutters(long nowMillis, double threshold, boolean[] flags, boolean expectedFlag) {
        int count = 0;
        for (int i = 0; i < this.size; i++) {
            long age = nowMillis - this.timestamps[i];
            if (age < 0L || age > WINDOW_MILLIS) {
                continue;
            }
            if (flags[i] == expectedFlag && this.frameValues[i] > threshold) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts in-window frames with the given flag regardless of duration, so GUI-open plus
     * GUI-closed equals the in-window frames held in the arrays.
     */
    private int countSamples(long nowMillis, boolean[] flags, boolean expectedFlag) {
        int count = 0;
        for (int i = 0; i < this.size; i++) {
            long age = nowMillis - this.timestamps[i];
            if (age < 0L || age > WINDOW_MILLIS) {
                continue;
            }
            if (flags[i] == expectedFlag) {
                count++;
            }
        }
        return count;
    }
}
