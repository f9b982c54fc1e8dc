/*
 * Keeps the most recent capacity observations in a circular buffer and summarizes those whose
 * timestamps fall in a window ending at a given now. Once the buffer is full, add overwrites the
 * oldest slot. snapshot and countAbove scan every stored slot and filter by age, so stale entries
 * still take up capacity until they are overwritten.
 */
package com.nornemex.client.util;

import java.util.Arrays;

/** Fixed-size rolling window with timestamped observations and percentile calculation. */
public final class RollingWindow {
    private final double[] values;
    private final long[] timestampsMillis;
    private int nextIndex;
    private int size;

    public RollingWindow(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be positive");
        }

        this.values = new double[capacity];
        this.timestampsMillis = new long[capacity];
    }

    public void add(long timestampMillis, double value) {
        this.values[nextIndex] = value;
        this.timestampsMillis[nextIndex] = timestampMillis;
        // Wraps to 0 after the last slot, so with capacity 3 the fourth add overwrites slot 0.
        nextIndex = (nextIndex + 1) % values.length;
        if (size < values.length) {
            size++;
        }
    }

    public Snapshot snapshot(long nowMillis, long windowMillis) {
        if (size == 0) {
            return Snapshot.empty();
        }

        int include = 0;
        double total = 0.0;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        double latest = 0.0;
        long latestTimestamp = Long.MIN_VALUE;
        double[] selected = new double[size];

        for (int index = 0; index < size; index++) {
            long ageMillis = nowMillis - timestampsMillis[index];
            // Entries stamped after now (negative age) are skipped, as are those older than
            // windowMillis. An age exactly equal to windowMillis is included.
            if (ageMillis < 0L || ageMillis > windowMillis) {
                continue;
            }

            double value = values[index];
            selected[include++] = value;
            total += value;
            min = Math.min(min, value);
            max = Math.max(max, value);
            // After wrapping, slot order is not time order, so latest is picked by the greatest
            // timestamp. On a tie, the first slot scanned wins.
            if (timestampsMillis[index] > latestTimestamp) {
                latestTimestamp = timestampsMillis[index];
                latest = value;
            }
        }

        if (include == 0) {
            return Snapshot.empty();
        }

        double[] sample = Arrays.copyOf(selected, include);
        Arrays.sort(sample);
        // Nearest-rank 95th percentile. With 10 values, ceil(9.5)-1 = 9 selects the maximum. With
        // 3 values, ceil(2.85)-1 = 2.
        int p95Index = Math.max(0, (int) Math.ceil(include * 0.95) - 1);
        return new Snapshot(include, latest, total / include, min, max, sample[p95Index]);
    }

    public int countAbove(long nowMillis, long windowMillis, double threshold) {
        int count = 0;
        for (int index = 0; index < size; index++) {
            long ageMillis = nowMillis - timestampsMillis[index];
            if (ageMillis >= 0L && ageMillis <= windowMillis && values[index] > threshold) {
                count++;
            }
        }
        return count;
    }

    public record Snapshot(int count, double latest, double average, double min, double max, double p95) {
        private static Snapshot empty() {
            return new Snapshot(0, 0.0, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
