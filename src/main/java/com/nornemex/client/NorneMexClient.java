/*
 * Runs the client side: on init it loads config, registers four key bindings, the /nornemex
 * command tree and a HUD renderer that calls back into onHudFrame. Each HUD frame records a frame
 * time and refreshes GUI and world state. Memory, network and mod state, the frame-time summary
 * and the diagnosis are rebuilt only once per configured interval. Keybinds and commands change
 * the shared config and persist it through saveConfig, and they read the cached snapshots for
 * status and report export. The HUD and the settings screen read the same cached state through the
 * public accessors.
 */
package com.nornemex.client;

import com.nornemex.client.compat.ModDetectionSnapshot;
import com.nornemex.client.compat.ModDetector;
import com.nornemex.client.config.ConfigManager;
import com.nornemex.client.config.NorneMexConfig;
import com.nornemex.client.diagnosis.DiagnosisEngine;
import com.nornemex.client.diagnosis.DiagnosisResult;
import com.nornemex.client.metrics.FrameTimeMonitor;
import com.nornemex.client.metrics.FrameTimeSnapshot;
import com.nornemex.client.metrics.GuiMonitor;
import com.nornemex.client.metrics.GuiSnapshot;
import com.nornemex.client.metrics.MemoryMonitor;
import com.nornemex.client.metrics.MemorySnapshot;
import com.nornemex.client.metrics.NetworkMonitor;
import com.nornemex.client.metrics.NetworkSnapshot;
import com.nornemex.client.metrics.WorldMonitor;
import com.nornemex.client.metrics.WorldSnapshot;
import com.nornemex.client.render.NorneMexHud;
import com.nornemex.client.report.ReportWriter;
import com.nornemex.client.screen.NorneMexSettingsScreen;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/** Client entrypoint wiring metrics, diagnosis, HUD, keybinds, commands and config screen. */
@Environment(EnvType.CLIENT)
public final class NorneMexClient implements ClientModInitializer {
    /**
     * Field initializers run in source order, so the monitors declared here already exist when the
     * snapshot fields below call them.
     */
    private final ConfigManager configManager = new ConfigManager();
    private final FrameTimeMonitor frameTimeMonitor = new FrameTimeMonitor();
    private final MemoryMonitor memoryMonitor = new MemoryMonitor();
    private final NetworkMonitor networkMonitor = new NetworkMonitor();
    private final WorldMonitor worldMonitor = new WorldMonitor();
    private final GuiMonitor guiMonitor = new GuiMonitor();
    private final ModDetector modDetector = new ModDetector();
    private final DiagnosisEngine diagnosisEngine = new DiagnosisEngine();
    private final ReportWriter reportWriter = new ReportWriter();

    private class_304 toggleOverlayKey;
    private class_304 toggleModeKey;
    private class_304 openSettingsKey;
    private class_304 exportReportKey;

    /**
     * Starts at zero, so on the first HUD frame the elapsed time equals the current epoch
     * milliseconds and, for any realistic interval, a full refresh happens at once.
     */
    private long lastSnapshotMillis;
    private FrameTimeSnapshot frame = FrameTimeSnapshot.empty();
    private MemorySnapshot memory = memoryMonitor.snapshot();
    private NetworkSnapshot network = NetworkSnapshot.unavailable();
    private WorldSnapshot world = WorldSnapshot.unavailable();
    private GuiSnapshot gui = GuiSnapshot.none();
    private ModDetectionSnapshot mods = modDetector.snapshot();
    /**
     * Built from the initial snapshots above, so diagnosis() and the status command have a result
     * before the first throttled refresh.
     */
    private DiagnosisResult diagnosis = diagnosisEngine.diagnose(frame, memory, network, world, gui, mods);

    @Override
    public void onInitializeClient() {
        // Config is loaded before keybinds, commands and the HUD are registered, since every one
        // of them reads config() when it runs.
        configManager.load();
        registerKeybinds();
        registerCommands();
        new NorneMexHud(this).register();
    }

    /** Called every HUD frame. Frame timing is recorded here, heavy snapshots are throttled. */
    public void onHudFrame() {
        class_310 client = class_310.method_1551();
        // GUI and world state are refreshed every frame rather than throttled, because recordFrame
        // tags each frame with gui.screenOpen() and world.movingQuickly().
        gui = guiMonitor.snapshot(client);
        world = worldMonitor.snapshot(client);
        // Frame spacing uses the monotonic nanoTime, while the throttle below uses wall-clock
        // milliseconds.
        frameTimeMonitor.recordFrame(System.nanoTime(), gui.screenOpen(), world.movingQuickly());

        long now = System.currentTimeMillis();
        // Example: with updateIntervalMs 500 and a refresh at 10,000 ms, a frame at 10,300 skips
        // and the one at 10,500 refreshes. Between refreshes recordFrame keeps collecting samples
        // while the accessors return the last summary.
        if (now - lastSnapshotMillis >= config().updateIntervalMs) {
            lastSnapshotMillis = now;
            // Thresholds are read at each refresh, so changes from the settings screen take effect
            // at the next interval.
            frame = frameTimeMonitor.snapshot(config().stutterThresholdMs, config().severeStutterThresholdMs);
            memory = memoryMonitor.snapshot();
            network = networkMonitor.snapshot(client);
            mods = modDetector.snapshot();
            // The diagnosis combines the per-frame gui and world values with the freshly taken
            // summaries.
            diagnosis = diagnosisEngine.diagnose(frame, memory, network, world, gui, mods);
        }
    }

    private void registerKeybinds() {
        // Default keys: F8, F9 and F10; report export is unbound by default.
        toggleOverlayKey = KeyBindingHelper.registerKeyBinding(new class_304("key.nornemex.toggle_hud", class_3675.class_307.field_1668, 297, "key.categories.nornemex"));
        toggleModeKey = KeyBindingHelper.registerKeyBinding(new class_304("key.nornemex.toggle_mode", class_3675.class_307.field_1668, 298, "key.categories.nornemex"));
        openSettingsKey = KeyBindingHelper.registerKeyBinding(new class_304("key.nornemex.open_settings", class_3675.class_307.field_1668, 299, "key.categories.nornemex"));
        exportReportKey = KeyBindingHelper.registerKeyBinding(new class_304("key.nornemex.export_report", class_3675.class_307.field_1668, class_3675.field_16237.method_1444(), "key.categories.nornemex"));

        // Bindings are polled at the end of each client tick, and each while loop repeats its
        // action for as long as method_1436 keeps returning true.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client == null) {
                return;
            }

            while (toggleOverlayKey.method_1436()) {
                // Each toggle is saved right away, so the change is persisted without visiting the
                // settings screen.
                config().overlayEnabled = !config().overlayEnabled;
                saveConfig();
                // Sent as routine feedback, so quiet mode suppresses it and actionbar mode shows
                // it in the action bar.
                notifyClient(client, class_2561.method_43469("nornemex.message.overlay_toggled", enabledText(config().overlayEnabled)), false);
            }

            while (toggleModeKey.method_1436()) {
                config().toggleMode();
                saveConfig();
                notifyClient(client, class_2561.method_43469("nornemex.message.mode_changed", overlayModeText(config().overlayMode)), false);
            }

            while (openSettingsKey.method_1436()) {
                // openSettings ignores the press when the settings screen is already showing.
                openSettings(client);
            }

            while (exportReportKey.method_1436()) {
                // Called with fromCommand false, so a successful save counts as routine feedback
                // and quiet mode hides it.
                exportReport(client, false);
            }
        });
    }

    private void registerCommands() {
        // Registers /nornemex with status, report, settings and reset, plus overlay with compact,
        // detailed or toggle. None of these takes arguments, and every handler returns 1.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
            ClientCommandManager.literal("nornemex")
                .then(ClientCommandManager.literal("status").executes(context -> {
                    // Reports the diagnosis from the last throttled refresh, not a newly computed
                    // one.
                    context.getSource().sendFeedback(class_2561.method_43470(diagnosis.shortTitle() + " - " + diagnosis.severity()));
                    return 1;
                }))
                .then(ClientCommandManager.literal("report").executes(context -> {
                    // Passes fromCommand true, so the saved path is reported as important and
                    // shown even in quiet mode.
                    exportReport(context.getSource().getClient(), true);
                    return 1;
                }))
                .then(ClientCommandManager.literal("settings").executes(context -> {
                    openSettings(context.getSource().getClient());
                    return 1;
                }))
                .then(ClientCommandManager.literal("reset").executes(context -> {
                    // The defaults are persisted at once, because resetConfig saves after
                    // resetting.
                    resetConfig();
                    context.getSource().sendFeedback(class_2561.method_43471("nornemex.command.reset"));
                    return 1;
                }))
                .then(ClientCommandManager.literal("overlay")
                    .then(ClientCommandManager.literal("compact").executes(context -> {
                        // Choosing a mode also turns the overlay on, so the command has a visible
                        // effect even when the overlay was hidden.
                        config().overlayMode = "compact";
                        config().overlayEnabled = true;
                        saveConfig();
                        context.getSource().sendFeedback(class_2561.method_43469("nornemex.message.mode_changed", overlayModeText("compact")));
                        return 1;
                    }))
                    .then(ClientCommandManager.literal("detailed").executes(context -> {
                        config().overlayMode = "detailed";
                        config().overlayEnabled = true;
                        saveConfig();
                        context.getSource().sendFeedback(class_2561.method_43469("nornemex.message.mode_changed", overlayModeText("detailed")));
                        return 1;
                    }))
                    .then(ClientCommandManager.literal("toggle").executes(context -> {
                        config().overlayEnabled = !config().overlayEnabled;
                        saveConfig();
                        context.getSource().sendFeedback(class_2561.method_43469("nornemex.message.overlay_toggled", enabledText(config().overlayEnabled)));
                        return 1;
                    }))
                )
        ));
    }

    /**
     * A disabled export and a failed write both count as important, so they are shown even in
     * quiet mode. So is the saved path when a command asked for the report, as every command is
     * answered.
     */
    private void exportReport(class_310 client, boolean fromCommand) {
        // With export disabled, nothing is written.
        if (!config().enableReportExport) {
            notifyClient(client, class_2561.method_43471("nornemex.command.report_disabled"), true);
            return;
        }
        try {
            // The report uses the cached snapshots from the last refresh, and the GUI snapshot is
            // not passed.
            Path path = reportWriter.write(frame, memory, network, world, mods, diagnosis);
            notifyClient(client, class_2561.method_43469("nornemex.command.report_saved", path.toString()), fromCommand);
        } catch (IOException exception) {
            // Only IOException is caught, and the player sees a generic failure message.
            notifyClient(client, class_2561.method_43471("nornemex.command.report_failed"), true);
        }
    }

    public void openSettings(class_310 client) {
        // Returns when there is no client or client.field_1755 already holds a settings screen, so
        // repeated keys or commands do not stack copies.
        if (client == null || client.field_1755 instanceof NorneMexSettingsScreen) {
            return;
        }
        // Passes the current client.field_1755 value and this instance to the new screen.
        client.method_1507(new NorneMexSettingsScreen(client.field_1755, this));
    }

    public void saveConfig() {
        // validate runs before every save, so keybinds and commands that assign config fields
        // directly still pass through it.
        config().validate();
        configManager.save();
    }

    public void resetConfig() {
        config().resetToDefaults();
        saveConfig();
    }

    private void notifyClient(class_310 client, class_2561 text, boolean important) {
        // While client.field_1724 is null, keybind and command feedback produces no output.
        if (client == null || client.field_1724 == null) {
            return;
        }

        String mode = config().notificationMode;
        if (!important && "quiet".equals(mode)) {
            return;
        }

        // Worked cases: an important message gives false in any mode, and a routine message gives
        // true in actionbar mode. A routine message gives false in chat or in an unrecognised
        // mode, and in quiet mode it was already dropped above.
        boolean actionBar = "actionbar".equals(mode) && !important;
        // Important messages are always shown in chat. Routine feedback follows the notification setting.
        client.field_1724.method_7353(text, actionBar);
    }

    private class_2561 enabledText(boolean enabled) {
        return class_2561.method_43471(enabled ? "nornemex.value.on" : "nornemex.value.off");
    }

    private class_2561 overlayModeText(String mode) {
        // Any mode other than detailed, including an unexpected string, gets the compact label.
        return class_2561.method_43471("detailed".equals(mode) ? "nornemex.mode.detailed" : "nornemex.mode.compact");
    }

    /**
     * Looked up on each call rather than stored, so every reader uses whatever configManager
     * currently holds.
     */
    public NorneMexConfig config() {
        return configManager.config();
    }

    /**
     * frame, memory, network, mods and diagnosis change only at throttled refreshes, while gui and
     * world change every HUD frame.
     */
    public FrameTimeSnapshot frame() {
        return frame;
    }

    public MemorySnapshot memory() {
        return memory;
    }

    public NetworkSnapshot network() {
        return network;
    }

    public WorldSnapshot world() {
        return world;
    }

    public GuiSnapshot gui() {
        return gui;
    }

    public ModDetectionSnapshot mods() {
        return mods;
    }

    public DiagnosisResult diagnosis() {
        return diagnosis;
    }

    public class_310 client() {
        // Fetched from class_310.method_1551 on each call instead of being kept in a field.
        return class_310.method_1551();
    }
}
