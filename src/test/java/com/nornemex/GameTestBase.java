package com.nornemex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;

import standin.GameLauncher;

/** Starts the game as the stand-in loader does, in a fresh game directory under target/. */
abstract class GameTestBase {
    protected Path gameDir;
    protected GameLauncher game;

    @BeforeEach
    void startGame(TestInfo info) throws Exception {
        this.gameDir = Path.of("target", "test-game", getClass().getSimpleName(), info.getTestMethod().orElseThrow().getName()).toAbsolutePath();
        if (Files.exists(this.gameDir)) {
            try (Stream<Path> paths = Files.walk(this.gameDir)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Files.createDirectories(this.gameDir);
        System.setProperty("standin.gameDir", this.gameDir.toString());
        this.game = GameLauncher.boot();
    }

    /** Types the lines and returns what the game showed meanwhile. */
    protected List<String> play(String... lines) throws Exception {
        int before = this.game.client.shown.size();
        for (String line : lines) {
            this.game.run(line);
        }
        return List.copyOf(this.game.client.shown.subList(before, this.game.client.shown.size()));
    }

    /** Writes the config file, then starts the game again so that it loads it. */
    protected void restartWith(String json) throws Exception {
        Files.writeString(this.configFile(), json);
        this.game = GameLauncher.boot();
    }

    protected Path configFile() {
        return this.gameDir.resolve("config").resolve("nornemex.json");
    }

    protected JsonObject savedConfig() throws IOException {
        return JsonParser.parseString(Files.readString(this.configFile())).getAsJsonObject();
    }
}
