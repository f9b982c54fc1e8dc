/*
 * Record of screen state; none() means no screen and a null name.
 */
package com.nornemex.client.metrics;

/** Current GUI screen state. */
public record GuiSnapshot(boolean screenOpen, String screenName) {
    public static GuiSnapshot none() {
        return new GuiSnapshot(false, null);
    }
}
