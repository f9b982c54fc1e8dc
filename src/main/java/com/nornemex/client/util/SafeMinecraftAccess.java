/*
 * Returns true only when the client and both its field_1687 and field_1724 references are
 * non-null, so callers can skip their work otherwise.
 */
package com.nornemex.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/** Small guards for optional Minecraft world state. */
@Environment(EnvType.CLIENT)
public final class SafeMinecraftAccess {
    private SafeMinecraftAccess() {
    }

    public static boolean hasWorldAndPlayer(class_310 client) {
        return client != null && client.field_1687 != null && client.field_1724 != null;
    }
}
