/*
 * Samples heap usage from Runtime and sums collection counts from collector MXBeans fetched once
 * at construction.
 */
package com.nornemex.client.metrics;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;

/** Reads JVM heap usage and best-effort garbage collection counters. */
public final class MemoryMonitor {
    private final Runtime runtime = Runtime.getRuntime();
    private final List<GarbageCollectorMXBean> garbageCollectors = ManagementFactory.getGarbageCollectorMXBeans();

    public MemorySnapshot snapshot() {
        long max = this.runtime.maxMemory();
        long free = this.runtime.freeMemory();
        long total = this.runtime.totalMemory();
        // Used is total minus free, clamped at zero; percent is relative to the maximum heap.
        // Example: total 2,048 MB, free 512 MB, max 4,096 MB gives 1,536 MB used, 37.5%.
        long used = Math.max(0L, total - free);
        double percent = max <= 0L ? 0.0 : (used * 100.0) / max;
        return new MemorySnapshot(used, max, free, percent, readGcCount());
    }

    private Long readGcCount() {
        long sum = 0L;
        boolean available = false;
        for (GarbageCollectorMXBean bean : this.garbageCollectors) {
            if (bean == null) {
                continue;
            }
            long count = bean.getCollectionCount();
            // getCollectionCount returns -1 when undefined, so such beans are skipped; null is
            // returned only when no bean reports a count.
            if (count >= 0L) {
                available = true;
                sum += count;
            }
        }
        return available ? sum : null;
    }
}
