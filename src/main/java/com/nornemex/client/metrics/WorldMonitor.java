/*
 * Produces a WorldSnapshot at most once per second and returns the cached one in between. Each
 * refresh counts entities, reads the render distance, and compares the current position with the
 * one stored at the previous refresh to judge speed. When the client, field_1687 or field_1724 is
 * missing, it caches an unavailable snapshot and forgets the stored position.
 */
package com.nornemex.client.metrics;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_638;

@Environment(EnvType.CLIENT)
public final class WorldMonitor {
    /**
     * Throttle interval; because lastUpdateMillis starts at 0, the first call always refreshes.
     */
    private static final long UPDATE_INTERVAL_MILLIS = 1_000L;
    /**
     * A speed at or above this many blocks per second counts as moving quickly.
     */
    private static final double FAST_BLOCKS_PER_SECOND = 8.0;

    private WorldSnapshot lastSnapshot = WorldSnapshot.unavailable();
    private long lastUpdateMillis;
    private double lastX;
    private double lastY;
    private double lastZ;
    /**
     * A lastPositionMillis of 0 means no stored position; the next speed check only seeds one and
     * reports false.
     */
    private long lastPositionMillis;

    public WorldSnapshot snapshot(class_310 client) {
        long now = System.currentTimeMillis();
        if (now - this.lastUpdateMillis < UPDATE_INTERVAL_MILLIS) {
            return this.lastSnapshot;
        }
        this.lastUpdateMillis = now;

        if (client == null || client.field_1687 == null || client.field_1724 == null) {
            this.lastSnapshot = WorldSnapshot.unavailable();
            // Clearing the stamp keeps a position from before the gap from being compared with the
            // next one.
            this.lastPositionMillis = 0L;
            return this.lastSnapshot;
        }

        boolean movingQuickly = movingQuickly(client, now);
        Integer entityCount = countEntities(client.field_1687);
        Integer renderDistance = readRenderDistance(client);
        this.lastSnapshot = new WorldSnapshot(
                entityCount,
                renderDistance,
                movingQuickly,
                entityCount != null || renderDistance != null
        );
        return this.lastSnapshot;
    }

    private boolean movingQuickly(class_310 client, long nowMillis) {
        double x = client.field_1724.method_23317();
        double y = client.field_1724.method_23318();
        double z = client.field_1724.method_23321();
        if (this.lastPositionMillis == 0L) {
            this.lastX = x;
            this.lastY = y;
            this.lastZ = z;
            this.lastPositionMillis = nowMillis;
            return false;
        }

        // Elapsed time is floored at 1 ms to avoid dividing by zero. Example: 12 blocks moved over
        // 1.2 s gives 10 blocks per second, which counts as fast.
        double elapsedSeconds = Math.max(0.001, (nowMillis - this.lastPositionMillis) / 1_000.0);
        double dx = x - this.lastX;
        double dy = y - this.lastY;
        double dz = z - this.lastZ;
        double blocksPerSecond = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz)) / elapsedSeconds;
        this.lastX = x;
        this.lastY = y;
        this.lastZ = z;
        this.lastPositionMillis = nowMillis;
        return blocksPerSecond >= FAST_BLOCKS_PER_SECOND;
    }

    private Integer countEntities(class_638 world) {
        if (world == null) {
            return null;
        }
        try {
            int count = 0;
            // Counts by iterating the collection from method_18112; a RuntimeException during
            // iteration reports null instead of a partial count.
            for (class_1297 ignored : world.method_18112()) {
                count++;
            }
            return count;
        } catch (RuntimeException exception) {
            return null;
        }
    }

    private Integer readRenderDistance(class_310 client) {
        try {
            // A failed read reports null.
            return client.field_1690.method_42503().method_41753();
        } catch (RuntimeException exception) {
            return null;
        }
    }
}
