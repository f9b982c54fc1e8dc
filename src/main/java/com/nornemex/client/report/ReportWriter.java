/*
 * Collects the metric snapshots, detected mods and diagnosis into one text report and saves it as
 * a timestamped file. write resolves and creates the output directory, names the file from local
 * time, and writes the text that buildReport assembles. The sections come in a fixed order:
 * versions, frame times, memory, network, world, optional mods, diagnosis and recommendations.
 * Values are printed through FormatUtil or directly, and version or property lookups that find
 * nothing fall back to placeholder text.
 */
package com.nornemex.client.report;

import com.nornemex.client.compat.ModDetectionSnapshot;
import com.nornemex.client.diagnosis.DiagnosisCategory;
import com.nornemex.client.diagnosis.DiagnosisResult;
import com.nornemex.client.metrics.FrameTimeSnapshot;
import com.nornemex.client.metrics.MemorySnapshot;
import com.nornemex.client.metrics.NetworkSnapshot;
import com.nornemex.client.metrics.WorldSnapshot;
import com.nornemex.client.util.FormatUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_155;

/**
 * Builds privacy-safe local diagnostic reports without server or account data, and writes one
 * plain-text report per call under nornemex/reports in the game directory.
 */
@Environment(EnvType.CLIENT)
public final class ReportWriter {
    /**
     * Second-resolution stamp used in file names, so two writes within the same second resolve to
     * the same path.
     */
    private static final DateTimeFormatter FILE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");

    public Path write(
            FrameTimeSnapshot frame,
            MemorySnapshot memory,
            NetworkSnapshot network,
            WorldSnapshot world,
            ModDetectionSnapshot mods,
            DiagnosisResult diagnosis
    ) throws IOException {
        // createDirectories does nothing when the folders already exist, so repeated writes don't
        // fail at this step.
        Path reportsDir = FabricLoader.getInstance().getGameDir().resolve("nornemex").resolve("reports");
        Files.createDirectories(reportsDir);
        Path report = reportsDir.resolve("nornemex-report-" + LocalDateTime.now().format(FILE_FORMAT) + ".txt");
        // With no open options, writeString creates or truncates the file, so a second report in
        // the same second replaces the first; an IOException propagates to the caller.
        Files.writeString(report, buildReport(frame, memory, network, world, mods, diagnosis));
        return report;
    }

    private String buildReport(
            FrameTimeSnapshot frame,
            MemorySnapshot memory,
            NetworkSnapshot network,
            WorldSnapshot world,
            ModDetectionSnapshot mods,
            DiagnosisResult diagnosis
    ) {
        // Initial capacity only; the builder grows past 2,048 characters when the mod, score or
        // recommendation lists are long.
        StringBuilder builder = new StringBuilder(2048);
        builder.append("NorneMex Diagnostic Report\n");
        builder.append("=========================\n\n");
        // Fixed statement; everything after it comes from the snapshot arguments, loader metadata,
        // the version lookup on class_155 and two system properties.
        builder.append("Privacy: This report intentionally excludes usernames, server addresses, IP addresses, account data and tokens.\n\n");

        builder.append("Versions\n");
        // If the container is missing, NorneMex reports "unknown" while Fabric Loader reports
        // "N/A".
        builder.append("- NorneMex: ")
                .append(FabricLoader.getInstance().getModContainer("nornemex")
                        .map(container -> container.getMetadata().getVersion().getFriendlyString())
                        .orElse("unknown"))
                .append('\n');
        // Unlike the neighbouring version lines, this lookup has no fallback text.
        builder.append("- Minecraft: ").append(class_155.method_16673().method_48019()).append('\n');
        builder.append("- Fabric Loader: ")
                .append(FabricLoader.getInstance().getModContainer("fabricloader")
                        .map(container -> container.getMetadata().getVersion().getFriendlyString())
                        .orElse("N/A"))
                .append('\n');
        // Prints true or false from the loader's list of loaded mods.
        builder.append("- Fabric API present: ").append(FabricLoader.getInstance().isModLoaded("fabric-api")).append('\n');
        // Both properties fall back to unknown when unset.
        builder.append("- Java: ").append(System.getProperty("java.version", "unknown")).append('\n');
        builder.append("- OS: ").append(System.getProperty("os.name", "unknown")).append("\n\n");

        builder.append("Frame Times\n");
        // Timing values go through FormatUtil's FPS and millisecond formatters, while the two
        // stutter counts below are printed as raw integers.
        builder.append("- FPS: ").append(FormatUtil.fps(frame.fps())).append('\n');
        builder.append("- Current: ").append(FormatUtil.millis(frame.currentFrameMs())).append('\n');
        builder.append("- Average: ").append(FormatUtil.millis(frame.averageFrameMs())).append('\n');
        builder.append("- Min: ").append(FormatUtil.millis(frame.minFrameMs())).append('\n');
        builder.append("- Max: ").append(FormatUtil.millis(frame.maxFrameMs())).append('\n');
        builder.append("- P95: ").append(FormatUtil.millis(frame.p95FrameMs())).append('\n');
        builder.append("- Stutters: ").append(frame.stutterCount()).append('\n');
        builder.append("- Severe stutters: ").append(frame.severeStutterCount()).append("\n\n");

        builder.append("Memory\n");
        builder.append("- Used: ").append(FormatUtil.memory(memory.usedBytes())).append('\n');
        builder.append("- Max: ").append(FormatUtil.memory(memory.maxBytes())).append('\n');
        builder.append("- Free: ").append(FormatUtil.memory(memory.freeBytes())).append('\n');
        builder.append("- Usage: ").append(FormatUtil.percent(memory.usagePercent())).append('\n');
        // garbageCollectionCount is a boxed Long that is null when no collector reports a count.
        builder.append("- GC count: ").append(FormatUtil.longValue(memory.garbageCollectionCount())).append("\n\n");

        builder.append("Network\n");
        // The ms suffix is added only when a ping exists, so a missing ping shows FormatUtil's
        // output alone.
        builder.append("- Ping: ").append(FormatUtil.integer(network.pingMs())).append(network.pingMs() == null ? "" : " ms").append('\n');
        // Null is checked first, because FormatUtil.millis unboxes the value and null would throw.
        builder.append("- Average ping: ").append(network.averagePingMs() == null ? "N/A" : FormatUtil.millis(network.averagePingMs())).append('\n');
        builder.append("- Ping jitter: ").append(network.pingJitterMs() == null ? "N/A" : FormatUtil.millis(network.pingJitterMs())).append("\n\n");

        builder.append("World\n");
        builder.append("- Loaded entities: ").append(FormatUtil.integer(world.loadedEntityCount())).append('\n');
        builder.append("- Render distance: ").append(FormatUtil.integer(world.renderDistance())).append('\n');
        builder.append("- Moving quickly: ").append(world.movingQuickly()).append("\n\n");

        builder.append("Detected Optional Mods\n");
        // An empty list prints a placeholder line instead of an empty bullet.
        if (mods.loadedPerformanceMods().isEmpty()) {
            builder.append("- None detected\n\n");
        } else {
            builder.append("- ").append(String.join(", ", mods.loadedPerformanceMods())).append("\n\n");
        }

        builder.append("Diagnosis\n");
        builder.append("- Primary cause: ").append(diagnosis.primaryCause()).append('\n');
        builder.append("- Severity: ").append(diagnosis.severity()).append('\n');
        // The percent sign is appended literally after the confidence value.
        builder.append("- Confidence: ").append(diagnosis.confidence()).append("%\n");
        builder.append("- Explanation: ").append(diagnosis.explanation()).append('\n');
        builder.append("- Scores:\n");
        // Scores print in the iteration order of the map the diagnosis returns, one indented line
        // per category.
        for (Map.Entry<DiagnosisCategory, Integer> entry : diagnosis.scores().entrySet()) {
            builder.append("  - ").append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        builder.append("\nRecommendations\n");
        // Each recommendation becomes its own bullet; an empty list leaves the heading with
        // nothing under it.
        for (String recommendation : diagnosis.recommendations()) {
            builder.append("- ").append(recommendation).append('\n');
        }
        return builder.toString();
    }
}
