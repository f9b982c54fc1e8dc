package com.nornemex.client.metrics;

/**
 * Frame times in milliseconds and stutter counts over FrameTimeMonitor's window. The counts split
 * stutters by movement and by whether a game screen was open, for the diagnosis.
 */
public record FrameTimeSnapshot(
        double currentFrameMs,
        double averageFrameMs,
        double minFrameMs,
        double maxFrameMs,
        double p95FrameMs,
        double fps,
        int stutterCount,
        int severeStutterCount,
        int stuttersWhileMoving,
        int stuttersWithScreenOpen,
        int stuttersWithScreenClosed,
        int guiOpenSamples,
        int guiClosedSamples,
        int sampleCount
) {
    /**
     * Every value is 0, which FormatUtil shows as N/A, until frames have been recorded.
     */
    public static FrameTimeSnapshot empty() {
        return new FrameTimeSnapshot(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0, 0, 0, 0, 0, 0, 0, 0);
    }
}
