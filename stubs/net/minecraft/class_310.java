package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

/**
 * Stand-in for the Minecraft client, not the real one. It holds what the mod reads (screen,
 * player, world, text renderer, options, network handler, window) and, host side, the key
 * bindings, the command dispatcher and every message it has shown.
 */
public class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public Player field_1724;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    public final Options field_1690 = new Options();

    public final Window window = new Window();
    public final NetworkHandler networkHandler = new NetworkHandler();
    public final List<class_304> keyBindings = new ArrayList<>();
    public final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    public final List<String> shown = new ArrayList<>();

    /** The newest client is the one instance, so each boot starts afresh. */
    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Opens the screen at the window's scaled size; null closes the open one. */
    public void method_1507(class_437 screen) {
        this.field_1755 = screen;
        if (screen != null) {
            screen.open(this, this.window.method_4486(), this.window.method_4502());
        }
    }

    /** Null until the player is in a world. */
    public NetworkHandler method_1562() {
        return this.field_1687 == null ? null : this.networkHandler;
    }

    public Window method_22683() {
        return this.window;
    }

    /** Host side: prints a line as the game would show it, and keeps it. */
    public void show(String line) {
        this.shown.add(line);
        System.out.println(line);
    }

    public final class Player {
        private final UUID uuid = UUID.randomUUID();
        public double x;
        public double y = 64.0D;
        public double z;

        public void method_7353(class_2561 text, boolean actionBar) {
            class_310.this.show((actionBar ? "[actionbar] " : "[chat] ") + text.getString());
        }

        public UUID method_5667() {
            return this.uuid;
        }

        public double method_23317() {
            return this.x;
        }

        public double method_23318() {
            return this.y;
        }

        public double method_23321() {
            return this.z;
        }
    }

    public static final class Options {
        private final Option<Integer> viewDistance = new Option<>(12);

        public Option<Integer> method_42503() {
            return this.viewDistance;
        }
    }

    public static final class Option<T> {
        private final T value;

        public Option(T value) {
            this.value = value;
        }

        public T method_41753() {
            return this.value;
        }
    }

    public static final class NetworkHandler {
        public int ping = 40;

        /** Every player's entry reports the host's ping. */
        public class_640 method_2871(UUID player) {
            return new class_640(this.ping);
        }
    }

    public static final class Window {
        public int width = 427;
        public int height = 240;

        public int method_4486() {
            return this.width;
        }

        public int method_4502() {
            return this.height;
        }
    }
}
