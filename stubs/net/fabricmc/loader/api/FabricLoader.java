package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for Fabric Loader, not the real one. It knows the mods whose fabric.mod.json is on the
 * class path, the host's own ids, and the ids listed in the system property standin.mods.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> descriptors = new ArrayList<>();
    private final Map<String, String> versions = new LinkedHashMap<>();

    private FabricLoader() {
        this.versions.put("minecraft", "1.21 (stand-in)");
        this.versions.put("fabricloader", "stand-in");
        this.versions.put("fabric-api", "stand-in");
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject descriptor = JsonParser.parseReader(reader).getAsJsonObject();
                    this.descriptors.add(descriptor);
                    this.versions.put(descriptor.get("id").getAsString(), descriptor.get("version").getAsString());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The fabric.mod.json of each mod on the class path, for the stand-in boot. */
    public List<JsonObject> descriptors() {
        return this.descriptors;
    }

    /**
     * Unlike Fabric Loader, an id listed in the comma-separated property standin.mods also counts
     * as loaded here.
     */
    public boolean isModLoaded(String id) {
        return this.versions.containsKey(id)
                || Arrays.asList(System.getProperty("standin.mods", "").split(",")).contains(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(this.versions.get(id)).map(version -> new ModContainer(new ModMetadata(new Version(version))));
    }

    public Path getGameDir() {
        // The game directory comes from the property standin.gameDir; when it is unset, the empty
        // path resolves to the working directory.
        return Path.of(System.getProperty("standin.gameDir", "")).toAbsolutePath();
    }

    public Path getConfigDir() {
        return this.getGameDir().resolve("config");
    }

    public record ModContainer(ModMetadata getMetadata) {
    }

    public record ModMetadata(Version getVersion) {
    }

    public record Version(String getFriendlyString) {
    }
}
