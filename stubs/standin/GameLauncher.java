/*
 * Boots the mods from their descriptors, then turns each line read from standard input into a
 * command, key press, frame or world change, and prints the result through the client. Hooks fire
 * only when a line calls for them, not on a running game loop.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_437;
import net.minecraft.class_638;

/**
 * Stand-in for the game, not the real one. It boots the mods as the loader does, then plays the
 * player's part: each typed line is one thing a player does, and it prints what the game shows.
 */
public final class GameLauncher {
    public final class_310 client;

    private GameLauncher(class_310 client) {
        this.client = client;
    }

    public static void main(String[] args) throws Exception {
        GameLauncher game = boot();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                game.run(line.trim());
            } catch (RuntimeException exception) {
                game.client.show("bad line: " + line + " (" + exception + ")");
            }
        }
    }

    /**
     * Runs every main entrypoint, then every client one, from each fabric.mod.json on the class
     * path; puts the player in a world; then lets the mods register their commands.
     */
    public static GameLauncher boot() throws ReflectiveOperationException {
        ClientTickEvents.END_CLIENT_TICK.clear();
        HudRenderCallback.EVENT.clear();
        ClientCommandRegistrationCallback.EVENT.clear();
        class_310 client = new class_310();
        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : FabricLoader.getInstance().descriptors()) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(kind)) {
                    continue;
                }
                for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                    Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                    if (kind.equals("main")) {
                        ((ModInitializer) entrypoint).onInitialize();
                    } else {
                        ((ClientModInitializer) entrypoint).onInitializeClient();
                    }
                }
            }
        }
        client.field_1724 = client.new Player();
        client.field_1687 = new class_638();
        client.field_1687.setEntityCount(20);
        // The registry access argument is null here, whereas Fabric passes a real command registry
        // access object.
        ClientCommandRegistrationCallback.EVENT.invoke(callback -> callback.register(client.dispatcher, null));
        return new GameLauncher(client);
    }

    /** One typed line; blank lines and # comments are skipped. */
    public void run(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("/")) {
            try {
                this.client.dispatcher.execute(line.substring(1), new FabricClientCommandSource(this.client));
            } catch (CommandSyntaxException exception) {
                this.client.show("[error] Unknown or incomplete command: " + line);
            }
            return;
        }
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).trim();
        class_437 screen = this.client.field_1755;
        switch (words[0]) {
            case "key" -> this.pressKey(rest);
            case "frames" -> {
                long gap = words.length > 2 ? Long.parseLong(words[2]) : 16L;
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    Thread.sleep(gap);
                    this.hudFrame();
                }
            }
            case "hud" -> this.hudFrame().rows().forEach(row -> this.client.show("  " + row));
            case "screen" -> this.drawScreen();
            case "click" -> this.widget(rest).click();
            case "slide" -> ((class_357) this.widget(rest.substring(0, rest.lastIndexOf(' ')).trim()))
                    .slide(Double.parseDouble(words[words.length - 1]));
            case "scroll" -> screen.method_25401(screen.field_22789 / 2.0D, screen.field_22790 / 2.0D, 0.0D, Double.parseDouble(rest));
            case "esc" -> screen.method_25419();
            case "open" -> this.client.method_1507(new class_437(class_2561.method_43470(rest)));
            case "ping" -> this.client.networkHandler.ping = Integer.parseInt(rest);
            case "entities" -> this.client.field_1687.setEntityCount(Integer.parseInt(rest));
            case "pos" -> {
                this.client.field_1724.x = Double.parseDouble(words[1]);
                this.client.field_1724.y = Double.parseDouble(words[2]);
                this.client.field_1724.z = Double.parseDouble(words[3]);
            }
            default -> this.client.show("unknown line: " + line);
        }
    }

    /** One HUD frame; the context holds what it drew. */
    public class_332 hudFrame() {
        class_332 context = new class_332();
        // The tick delta is fixed at 1.0F, while the real game passes each frame's partial tick.
        HudRenderCallback.EVENT.invoke(callback -> callback.onHudRender(context, 1.0F));
        return context;
    }

    /** Finds the binding by its default key (F1 is GLFW code 290) or its translation key, presses it, then ticks once. */
    private void pressKey(String name) {
        for (class_304 binding : this.client.keyBindings) {
            if (name.equals("F" + (binding.code - 289)) || name.equals(binding.translationKey)) {
                binding.press();
                // Exactly one end-of-tick event follows each press, whereas the real game ticks
                // about twenty times a second whether or not a key is pressed.
                ClientTickEvents.END_CLIENT_TICK.invoke(listener -> listener.onEndTick(this.client));
                return;
            }
        }
        this.client.show("no key binding: " + name);
    }

    private void drawScreen() {
        class_437 screen = this.client.field_1755;
        if (screen == null) {
            this.client.show("no screen is open");
            return;
        }
        class_332 context = new class_332();
        // The mouse is always reported at 0, 0, unlike the game, which passes the real cursor
        // position.
        screen.method_25394(context, 0, 0, 1.0F);
        this.client.show("screen: " + screen.method_25440().getString());
        context.rows().forEach(row -> this.client.show("  " + row));
    }

    private class_339 widget(String text) {
        return this.client.field_1755.children().stream()
                .filter(widget -> widget.field_22764 && widget.field_22763 && widget.message().getString().contains(text))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no visible, active widget shows '" + text + "'"));
    }
}
