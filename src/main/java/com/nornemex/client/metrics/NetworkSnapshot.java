/*
 * Ping readings; unavailable() nulls all three values and sets available false.
 */
package com.nornemex.client.metrics;

public record NetworkSnapshot(
        Integer pingMs,
        Double averagePingMs,
        Double pingJitterMs,
        boolean available
) {
    public static NetworkSnapshot unavailable() {
        return new NetworkSnapshot(null, null, null, false);
    }
}
