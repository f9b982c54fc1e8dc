/*
 * World readings; unavailable() nulls both counts and sets both flags false.
 */
package com.nornemex.client.metrics;

public record WorldSnapshot(
        Integer loadedEntityCount,
        Integer renderDistance,
        boolean movingQuickly,
        boolean available
) {
    public static WorldSnapshot unavailable() {
        return new WorldSnapshot(null, null, false, false);
    }
}
