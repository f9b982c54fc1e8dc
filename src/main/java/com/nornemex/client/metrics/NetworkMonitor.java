/*
 * Reads a ping through readPing on each snapshot call, keeps up to 64 readings in a RollingWindow,
 * and reports their average and spread over ten seconds.
 */
package com.nornemex.client.metrics;

import com.nornemex.client.util.RollingWindow;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public final class NetworkMonitor {
    private static final long WINDOW_MILLIS = 10_000L;

    private final RollingWindow pings = new RollingWindow(64);

    public NetworkSnapshot snapshot(class_310 client) {
        Integer ping = readPing(client);
        if (ping == null) {
            return NetworkSnapshot.unavailable();
        }

        // Each call adds one sample, so the window's sample count follows how often snapshot is
        // called; a missing ping adds nothing.
        long now = System.currentTimeMillis();
        this.pings.add(now, ping);
        RollingWindow.Snapshot snapshot = this.pings.snapshot(now, WINDOW_MILLIS);
        // Jitter here is the window's max minus min: readings of 40, 55 and 48 ms give 15 ms.
        double jitter = Math.max(0.0, snapshot.max() - snapshot.min());
        return new NetworkSnapshot(ping, snapshot.average(), jitter, true);
    }

    private Integer readPing(class_310 client) {
        // Any null link in the lookup chain, a missing entry or a RuntimeException yields null,
        // which snapshot turns into unavailable; a negative ping is clamped to 0.
        if (client == null || client.field_1724 == null || client.method_1562() == null) {
            return null;
        }

        try {
            class_640 entry = client.method_1562().method_2871(client.field_1724.method_5667());
            if (entry == null) {
                return null;
            }
            return Math.max(0, entry.method_2959());
        } catch (RuntimeException exception) {
            return null;
        }
    }
}
