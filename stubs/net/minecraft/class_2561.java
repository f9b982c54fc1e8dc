package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for Minecraft's text, not the real one: a literal, or a translation key with arguments
 * that getString() looks up in each mod's assets/(id)/lang/en_us.json. An unknown key shows as
 * itself.
 */
public class class_2561 {
    private static Map<String, String> language;

    private final String literal;
    private final String key;
    private final Object[] args;

    private class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(literal, null, new Object[0]);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(null, key, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(null, key, args);
    }

    public static class_2561 method_43473() {
        return method_43470("");
    }

    /** Each %s takes the next argument's string, in order. */
    public String getString() {
        if (this.key == null) {
            return this.literal;
        }
        // Only en_us files of mods on the class path are read, once; the game uses the selected
        // language from resource packs.
        String pattern = language().getOrDefault(this.key, this.key);
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (Object arg : this.args) {
            // Only plain %s is filled in; the game's numbered %1$s forms and %% stay as written
            // here.
            int at = pattern.indexOf("%s", from);
            if (at < 0) {
                break;
            }
            text.append(pattern, from, at).append(arg instanceof class_2561 inner ? inner.getString() : String.valueOf(arg));
            from = at + 2;
        }
        return text.append(pattern.substring(from)).toString();
    }

    @Override
    public String toString() {
        return this.getString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try {
                for (JsonObject mod : FabricLoader.getInstance().descriptors()) {
                    String path = "assets/" + mod.get("id").getAsString() + "/lang/en_us.json";
                    for (URL url : Collections.list(class_2561.class.getClassLoader().getResources(path))) {
                        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                                language.put(entry.getKey(), entry.getValue().getAsString());
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return language;
    }
}
