package com.nornemex.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.nornemex.NorneMexMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Keeps the one NorneMexConfig and stores it as nornemex.json in the game's config folder. */
public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final NorneMexConfig config = new NorneMexConfig();

    public NorneMexConfig config() {
        return this.config;
    }

    /**
     * A missing file is written with the defaults, and a file that lacks keys is written back so
     * it holds every setting. A file that cannot be read as a config leaves the defaults in place
     * and is not overwritten.
     */
    public void load() {
        Path path = path();
        if (!Files.exists(path)) {
            this.save();
            return;
        }
        try {
            if (this.config.loadFromJson(JsonParser.parseString(Files.readString(path)).getAsJsonObject())) {
                this.save();
            }
        } catch (IOException | RuntimeException exception) {
            NorneMexMod.LOGGER.warn("Could not read {}, using the defaults: {}", path, exception.toString());
            this.config.resetToDefaults();
        }
    }

    /** A failed write is logged, so a read-only folder never stops the game. */
    public void save() {
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(this.config));
        } catch (IOException exception) {
            NorneMexMod.LOGGER.warn("Could not save {}: {}", path, exception.toString());
        }
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("nornemex.json");
    }
}
