/*
 * Holds one flag per checked mod and the display names of the mods found, in detection order.
 */
package com.nornemex.client.compat;

import java.util.List;

public record ModDetectionSnapshot(
    boolean sodium,
    boolean iris,
    boolean lithium,
    boolean ferriteCore,
    boolean immediatelyFast,
    boolean entityCulling,
    boolean distantHorizons,
    boolean modMenu,
    List<String> loadedPerformanceMods
) {
}
