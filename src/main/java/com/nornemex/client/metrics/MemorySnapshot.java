/*
 * One heap reading; garbageCollectionCount is null when no collector reports.
 */
package com.nornemex.client.metrics;

public record MemorySnapshot(
        long usedBytes,
        long maxBytes,
        long freeBytes,
        double usagePercent,
        Long garbageCollectionCount
) {
}
