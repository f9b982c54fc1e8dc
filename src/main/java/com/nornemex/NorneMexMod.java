package com.nornemex;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common Fabric entrypoint.
 *
 * <p>NorneMex does its work on the client; this initializer only logs that the mod was loaded.</p>
 */
public final class NorneMexMod implements ModInitializer {
    public static final String MOD_ID = "nornemex";
    public static final String MOD_NAME = "NorneMex";
    /**
     * The logger is named with the display name rather than MOD_ID, so log lines show "NorneMex".
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_NAME);

    @Override
    public void onInitialize() {
        LOGGER.info("NorneMex initialized.");
    }
}
