/*
 * Reports whether a screen is open and its title, treating a null client, an empty field_1755 or a
 * NorneMexSettingsScreen as no screen open.
 */
package com.nornemex.client.metrics;

import com.nornemex.client.screen.NorneMexSettingsScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class GuiMonitor {

    public GuiSnapshot snapshot(class_310 client) {
        if (client == null) {
            return GuiSnapshot.none();
        }

        class_437 screen = client.field_1755;
        if (screen == null || screen instanceof NorneMexSettingsScreen) {
            return GuiSnapshot.none();
        }

        String screenName;
        // A null title yields a null name; if reading the title throws, the screen class's simple
        // name is used instead.
        try {
            screenName = screen.method_25440() == null ? null : screen.method_25440().getString();
        } catch (RuntimeException ignored) {
            screenName = screen.getClass().getSimpleName();
        }

        return new GuiSnapshot(true, screenName);
    }
}
