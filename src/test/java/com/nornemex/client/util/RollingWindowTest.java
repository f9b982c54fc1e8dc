/*
 * Checks RollingWindow's age cut-off, its 95th percentile and how a full buffer drops its oldest
 * value.
 */
package com.nornemex.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RollingWindowTest {
    @Test
    void onlyValuesWithinTheWindowAgeCount() {
        RollingWindow window = new RollingWindow(10);
        window.add(1_000L, 1.0D);
        window.add(2_000L, 2.0D);
        window.add(3_000L, 3.0D);
        window.add(5_000L, 9.0D);
        // At time 4000 with a 2000 window, 2000 (age 2000) and 3000 count, 1000 is too old and
        // 5000 lies in the future, so the average is (2 + 3) / 2 = 2.5.
        RollingWindow.Snapshot snapshot = window.snapshot(4_000L, 2_000L);
        assertEquals(2, snapshot.count(), "an age equal to the window counts; older and future values do not");
        assertEquals(2.5D, snapshot.average());
        assertEquals(3.0D, snapshot.latest());
        // Only 3.0 lies above 2.0, so a value equal to the threshold is not counted.
        assertEquals(1, window.countAbove(4_000L, 2_000L, 2.0D));
    }

    @Test
    void p95IsTheNearestRank() {
        RollingWindow window = new RollingWindow(30);
        for (int value = 20; value >= 1; value--) {
            window.add(1_000L, value);
        }
        // Nearest rank ceil(0.95 × 20) = 19 picks 19 whatever the insertion order; a single value
        // has rank 1.
        assertEquals(19.0D, window.snapshot(1_000L, 10L).p95());

        RollingWindow single = new RollingWindow(3);
        single.add(1_000L, 7.0D);
        assertEquals(7.0D, single.snapshot(1_000L, 10L).p95());
    }

    @Test
    void aFullWindowOverwritesTheOldestSlot() {
        RollingWindow window = new RollingWindow(3);
        for (int second = 1; second <= 5; second++) {
            window.add(second * 1_000L, second);
        }
        // Capacity 3 keeps only 3, 4 and 5; after 4 and 5 wrap into the first slots, the last slot
        // holds 3.
        RollingWindow.Snapshot snapshot = window.snapshot(5_000L, 10_000L);
        assertEquals(3, snapshot.count());
        assertEquals(3.0D, snapshot.min());
        assertEquals(5.0D, snapshot.max());
        assertEquals(5.0D, snapshot.latest(), "the latest by time, not by slot");
    }
}
