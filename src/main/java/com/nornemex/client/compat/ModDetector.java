/*
 * Asks Fabric Loader, on each call, which of eight known mods are loaded and packs the answers
 * into a ModDetectionSnapshot. All flags are read first. The display names of the mods that are
 * present are then appended in a fixed order and frozen with List.copyOf, so the snapshot's list
 * cannot be modified.
 */
package com.nornemex.client.compat;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/** Detects common performance and rendering mods through Fabric Loader. */
public final class ModDetector {
    public ModDetectionSnapshot snapshot() {
        FabricLoader loader = FabricLoader.getInstance();
        boolean sodium = loader.isModLoaded("sodium");
        boolean iris = loader.isModLoaded("iris");
        boolean lithium = loader.isModLoaded("lithium");
        boolean ferriteCore = loader.isModLoaded("ferritecore");
        boolean immediatelyFast = loader.isModLoaded("immediatelyfast");
        boolean entityCulling = loader.isModLoaded("entityculling");
        // Distant Horizons counts as present under either of two mod ids.
        boolean distantHorizons = loader.isModLoaded("distanthorizons") || loader.isModLoaded("distant_horizons");
        boolean modMenu = loader.isModLoaded("modmenu");

        List<String> loaded = new ArrayList<>();
        add(loaded, sodium, "Sodium");
        add(loaded, iris, "Iris");
        add(loaded, lithium, "Lithium");
        add(loaded, ferriteCore, "FerriteCore");
        add(loaded, immediatelyFast, "ImmediatelyFast");
        add(loaded, entityCulling, "Entity Culling");
        add(loaded, distantHorizons, "Distant Horizons");
        add(loaded, modMenu, "Mod Menu");

        return new ModDetectionSnapshot(sodium, iris, lithium, ferriteCore, immediatelyFast, entityCulling, distantHorizons, modMenu, List.copyOf(loaded));
    }

    /**
     * Appends the name only when its flag is set, so the list contains just the mods found, in
     * call order.
     */
    private static void add(List<String> loaded, boolean present, String name) {
        if (present) {
            loaded.add(name);
        }
    }
}
