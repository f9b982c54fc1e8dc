/*
 * Builds and draws an on-screen panel of frame, memory, network and world metrics plus a
 * diagnosis, once per HUD render callback. Each callback calls norneMex.onHudFrame and then
 * render. render stops early if the client, config or field_1772 is missing, the overlay is off or
 * the settings screen is open; otherwise it captures one HudData and builds a compact or detailed
 * panel. BlockBuilder lays out text rows in unscaled logical units, combineVertical and
 * combineHorizontal shift child rows into one block, and finalizePanel picks the scale and corner
 * position. drawPanel then paints background, outline and text between paired method_22903 and
 * method_22909 calls.
 */
package com.nornemex.client.render;

import com.nornemex.client.NorneMexClient;
import com.nornemex.client.compat.ModDetectionSnapshot;
import com.nornemex.client.config.NorneMexConfig;
import com.nornemex.client.diagnosis.DiagnosisCategory;
import com.nornemex.client.diagnosis.DiagnosisResult;
import com.nornemex.client.diagnosis.DiagnosisSeverity;
import com.nornemex.client.metrics.FrameTimeSnapshot;
import com.nornemex.client.metrics.GuiSnapshot;
import com.nornemex.client.metrics.MemorySnapshot;
import com.nornemex.client.metrics.NetworkSnapshot;
import com.nornemex.client.metrics.WorldSnapshot;
import com.nornemex.client.screen.NorneMexSettingsScreen;
import com.nornemex.client.util.FormatUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1074;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

@Environment(EnvType.CLIENT)
public final class NorneMexHud {
    private static final boolean DEBUG_HUD_BOUNDS = false;
    /**
     * Every spacing and width constant below is in logical units, before the panel scale is
     * applied in finalizePanel and drawPanel.
     */
    private static final int SCREEN_MARGIN = 6;
    private static final int PANEL_PADDING = 6;
    private static final int SECTION_SPACING = 6;
    /**
     * Each row advances the cursor by exactly this amount, whatever the text. Code that adds a
     * value to a row it has just written relies on this when it places that value at y -
     * LINE_HEIGHT.
     */
    private static final int LINE_HEIGHT = 10;
    private static final int SECTION_TITLE_GAP = 2;
    private static final int COLUMN_GAP = 12;
    private static final int SECTION_INDENT = 6;
    private static final int ROW_GAP = 8;
    private static final int COMPACT_WIDTH_CAP = 168;
    /**
     * The detailed target width is held between DETAILED_MIN_WIDTH and this cap, and two columns
     * are preferred only from TWO_COLUMN_MIN_WIDTH up. For example, a 427-wide screen at scale 1.0
     * gives 415, which is capped to 340 and so gets two columns; at scale 1.5 it gives 276, which
     * stays in one column.
     */
    private static final int DETAILED_WIDTH_CAP = 340;
    private static final int DETAILED_MIN_WIDTH = 210;
    private static final int TWO_COLUMN_MIN_WIDTH = 300;
    /**
     * Budgets of wrapped recommendation lines shared by all recommendations: the long one for the
     * first three layout attempts, the short one for the leaner attempts.
     */
    private static final int DETAILED_RECOMMENDATION_LINES = 5;
    private static final int SHORT_RECOMMENDATION_LINES = 2;
    private static final int PANEL_BACKGROUND = 0xB0181B1F;
    private static final int PANEL_OUTLINE = 0x66343A40;
    private static final int TEXT_PRIMARY = 0xFFE8EDF2;
    private static final int TEXT_MUTED = 0xFFB0B7C3;
    private static final int SECTION_TITLE = 0xFFD4DBE4;
    private static final int SUBTLE_ACCENT = 0xFF8FA6BF;

    /**
     * The config and every metric snapshot come from this object, and they are read afresh on each
     * frame.
     */
    private final NorneMexClient norneMex;

    public NorneMexHud(NorneMexClient norneMex) {
        this.norneMex = norneMex;
    }

    /**
     * Each call adds one more callback to the event, so the panel is drawn once per frame for each
     * time this method has run.
     */
    public void register() {
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            // onHudFrame is called on every callback before render, including frames where render
            // then draws nothing.
            this.norneMex.onHudFrame();
            this.render(context);
        });
    }

    private void render(class_332 context) {
        class_310 client = class_310.method_1551();
        // field_1772 is the class_327 that every BlockBuilder and addMetricRow width test uses, so
        // no layout is attempted without it.
        if (client == null || client.field_1772 == null) {
            return;
        }

        NorneMexConfig config = this.norneMex.config();
        // Nothing is drawn while NorneMexSettingsScreen is the current screen.
        if (config == null || !config.overlayEnabled || client.field_1755 instanceof NorneMexSettingsScreen) {
            return;
        }

        // Capturing once per frame means every section of one panel shows values from the same set
        // of snapshots.
        HudData data = HudData.capture(this.norneMex);
        // The width and height taken from method_22683 are the screen size used for all width
        // limits, fit tests and corner placement.
        HudPanel panel = config.detailed()
                ? this.renderDetailed(client.field_1772, client.method_22683().method_4486(), client.method_22683().method_4502(), config, data)
                : this.renderCompact(client.field_1772, client.method_22683().method_4486(), client.method_22683().method_4502(), config, data);

        // Only a non-null panel with a positive logical size is drawn.
        if (panel == null || panel.logicalWidth <= 0 || panel.logicalHeight <= 0) {
            return;
        }

        drawPanel(context, panel);
    }

    /**
     * Logical room is the screen width minus both margins, divided by the scale (at least 120);
     * content is that room minus padding, clamped to 110..168. For example, a 320-wide screen at
     * scale 2.0 gives 154 of room and 142 of content.
     */
    private HudPanel renderCompact(class_327 textRenderer, int screenWidth, int screenHeight, NorneMexConfig config, HudData data) {
        double requestedScale = config.compactHudScale;
        int availableWidth = Math.max(120, (int) Math.floor((screenWidth - (SCREEN_MARGIN * 2)) / requestedScale));
        int contentWidth = Math.max(110, Math.min(COMPACT_WIDTH_CAP, availableWidth - (PANEL_PADDING * 2)));

        BlockBuilder builder = new BlockBuilder(textRenderer, contentWidth);
        for (String line : buildCompactLines(data, config)) {
            // Each compact line wraps at the content width with no line limit, so a long value
            // adds rows instead of being cut.
            builder.addWrappedText(line, 0, TEXT_PRIMARY, Integer.MAX_VALUE, null);
        }

        // Compact mode has a single layout, so a panel that is still too tall at minimumHudScale
        // is drawn at that scale anyway.
        return finalizePanel(builder.build(), requestedScale, config.minimumHudScale, screenWidth, screenHeight, config.overlayCorner);
    }

    /**
     * This uses the same room formula as compact mode, with the floor and cap tied to the detailed
     * constants. For example, a 427-wide screen at scale 1.5 gives floor(415 / 1.5) = 276, so
     * targetWidth is 276 and the panel uses one column.
     */
    private HudPanel renderDetailed(class_327 textRenderer, int screenWidth, int screenHeight, NorneMexConfig config, HudData data) {
        double requestedScale = config.detailedHudScale;
        int availableWidth = Math.max(DETAILED_MIN_WIDTH, (int) Math.floor((screenWidth - (SCREEN_MARGIN * 2)) / requestedScale));
        int targetWidth = Math.max(DETAILED_MIN_WIDTH, Math.min(DETAILED_WIDTH_CAP, availableWidth));
        boolean preferTwoColumns = targetWidth >= TWO_COLUMN_MIN_WIDTH;

        // Progressively leaner layouts; the first one that fits vertically wins, otherwise the last is used.
        List<DetailOptions> attempts = List.of(
                new DetailOptions(preferTwoColumns, config.showOptionalMods, config.showDiagnosisScores, DETAILED_RECOMMENDATION_LINES, false),
                new DetailOptions(preferTwoColumns, false, config.showDiagnosisScores, DETAILED_RECOMMENDATION_LINES, false),
                new DetailOptions(preferTwoColumns, false, config.showDiagnosisScores, SHORT_RECOMMENDATION_LINES, false),
                new DetailOptions(preferTwoColumns, false, false, SHORT_RECOMMENDATION_LINES, false),
                new DetailOptions(false, false, false, SHORT_RECOMMENDATION_LINES, true)
        );

        // best always ends up as the last panel built, so when nothing fits, the panel from the
        // final, minimal attempt is returned.
        HudPanel best = null;
        for (DetailOptions options : attempts) {
            HudPanel panel = buildDetailedPanel(textRenderer, screenWidth, screenHeight, config, data, targetWidth, requestedScale, options);
            best = panel;
            // Only the scaled height is tested, against the screen height less both margins; for
            // example, 228 on a 240-high screen.
            if (panel.actualHeight <= screenHeight - (SCREEN_MARGIN * 2)) {
                return panel;
            }
        }
        return best;
    }

    /**
     * Blocks are stacked in this order: header, metrics, diagnosis, recommendations when enabled,
     * then the settings hint. Content width is the target minus padding, with a floor of 150.
     */
    private HudPanel buildDetailedPanel(class_327 textRenderer, int screenWidth, int screenHeight, NorneMexConfig config, HudData data,
                                        int targetWidth, double requestedScale, DetailOptions options) {
        int contentWidth = Math.max(150, targetWidth - (PANEL_PADDING * 2));
        List<HudBlock> blocks = new ArrayList<>();
        blocks.add(this.buildHeader(textRenderer, data, contentWidth));
        // The minimal attempt replaces the sectioned metric columns with a single Performance
        // section.
        blocks.add(options.minimal
                ? this.buildMinimalMetrics(textRenderer, data, config, contentWidth)
                : this.buildMetricColumns(textRenderer, data, config, contentWidth, options));
        blocks.add(this.buildDiagnosis(textRenderer, data, config, contentWidth, options.showScores));
        if (config.showRecommendations) {
            blocks.add(this.buildRecommendations(textRenderer, data, contentWidth, options.recommendationLines));
        }
        blocks.add(this.buildSettingsHint(textRenderer, contentWidth));

        // Zero-height blocks, such as an empty recommendations block or metrics with every section
        // off, are dropped here without adding spacing.
        HudBlock content = combineVertical(contentWidth, blocks, SECTION_SPACING);
        return finalizePanel(content, requestedScale, config.minimumHudScale, screenWidth, screenHeight, config.overlayCorner);
    }

    /**
     * Compact mode shows a fixed title line, one line per enabled metric in a fixed order, and the
     * diagnosis title as the last line.
     */
    private List<String> buildCompactLines(HudData data, NorneMexConfig config) {
        List<String> lines = new ArrayList<>();
        lines.add("NorneMex");

        if (config.showFps) {
            lines.add(metricLine("nornemex.label.fps", FormatUtil.fps(data.frame.fps())));
        }
        if (config.showP95) {
            lines.add(metricLine("nornemex.label.p95_frame", FormatUtil.millis(data.frame.p95FrameMs())));
        }
        if (config.showStutters) {
            lines.add(metricLine("nornemex.label.stutters", Integer.toString(data.frame.stutterCount())));
        }
        if (config.showMemory) {
            lines.add(metricLine("nornemex.label.memory", FormatUtil.percent(data.memory.usagePercent())));
        }
        if (config.showPing) {
            lines.add(metricLine("nornemex.label.ping", pingValue(data.network)));
        }

        lines.add(mainDiagnosisText(data));
        return lines;
    }

    private HudBlock buildHeader(class_327 textRenderer, HudData data, int width) {
        BlockBuilder builder = new BlockBuilder(textRenderer, width);
        // "NorneMex" and the severity share one row when they fit with ROW_GAP between them;
        // otherwise they are stacked.
        builder.addInlineOrStacked("NorneMex", severityText(data.diagnosis.severity()), color(data.diagnosis.severity()));
        // At most two lines of the diagnosis title are shown, with no overflow marker, in the
        // severity's color.
        builder.addWrappedText(mainDiagnosisText(data), 0, color(data.diagnosis.severity()), 2, null);
        return builder.build();
    }

    /**
     * Unlike buildPerformance, memory and ping rows are placed in this single section, and no
     * advanced frame stats are shown.
     */
    private HudBlock buildMinimalMetrics(class_327 textRenderer, HudData data, NorneMexConfig config, int width) {
        BlockBuilder builder = new BlockBuilder(textRenderer, width);
        builder.addSectionTitle(label("nornemex.section.performance"));

        List<MetricRow> rows = new ArrayList<>();
        if (config.showFps) {
            rows.add(new MetricRow(label("nornemex.label.fps"), FormatUtil.fps(data.frame.fps())));
        }
        if (config.showP95) {
            rows.add(new MetricRow(label("nornemex.label.p95_frame"), FormatUtil.millis(data.frame.p95FrameMs())));
        }
        if (config.showStutters) {
            rows.add(new MetricRow(label("nornemex.label.stutters"), Integer.toString(data.frame.stutterCount())));
        }
        if (config.showMemory) {
            rows.add(new MetricRow(label("nornemex.label.memory"), FormatUtil.percent(data.memory.usagePercent())));
        }
        if (config.showPing) {
            rows.add(new MetricRow(label("nornemex.label.ping"), pingValue(data.network)));
        }

        builder.addMetricRows(rows);
        return builder.build();
    }

    private HudBlock buildMetricColumns(class_327 textRenderer, HudData data, NorneMexConfig config, int width, DetailOptions options) {
        // With two columns each column gets half the width after the gap. For example, a width of
        // 328 gives (328 - 12) / 2 = 158.
        int columnWidth = options.twoColumns ? Math.max(120, (width - COLUMN_GAP) / 2) : width;

        List<HudBlock> sections = new ArrayList<>();
        // A section is only added when at least one of its rows is enabled, so no title is ever
        // shown on its own.
        if (hasPerformanceSection(config)) {
            sections.add(this.buildPerformance(textRenderer, data, config, options, columnWidth));
        }
        if (config.showMemory) {
            sections.add(this.buildMemory(textRenderer, data, config, columnWidth));
        }
        if (config.showPing) {
            sections.add(this.buildNetwork(textRenderer, data, config, columnWidth));
        }
        if (hasWorldSection(config)) {
            sections.add(this.buildWorld(textRenderer, data, config, columnWidth));
        }
        if (options.showModsSection) {
            sections.add(this.buildOptionalMods(textRenderer, data, columnWidth));
        }
        if (config.showDebugInfo) {
            sections.add(this.buildDebug(textRenderer, data, columnWidth));
        }

        // Sections alternate by index: with performance, memory, network and world, the left
        // column gets performance and network and the right gets memory and world. A single
        // section stays full width even when two columns were requested.
        if (options.twoColumns && sections.size() > 1) {
            List<HudBlock> leftSections = new ArrayList<>();
            List<HudBlock> rightSections = new ArrayList<>();
            for (int i = 0; i < sections.size(); i++) {
                (i % 2 == 0 ? leftSections : rightSections).add(sections.get(i));
            }
            HudBlock left = combineVertical(columnWidth, leftSections, SECTION_SPACING);
            HudBlock right = combineVertical(columnWidth, rightSections, SECTION_SPACING);
            return combineHorizontal(columnWidth, left, right, COLUMN_GAP);
        }

        return combineVertical(width, sections, SECTION_SPACING);
    }

    /**
     * The current, min and max frame rows need both showFrameTime and showAdvancedFrameStats, and
     * severe stutters need both showStutters and showAdvancedFrameStats.
     */
    private HudBlock buildPerformance(class_327 textRenderer, HudData data, NorneMexConfig config, DetailOptions options, int width) {
        BlockBuilder builder = new BlockBuilder(textRenderer, width);
        builder.addSectionTitle(label("nornemex.section.performance"));

        List<MetricRow> rows = new ArrayList<>();
        if (config.showFps) {
            rows.add(new MetricRow(label("nornemex.label.fps"), FormatUtil.fps(data.frame.fps())));
        }
        if (config.showFrameTime) {
            rows.add(new MetricRow(label("nornemex.label.avg_frame"), FormatUtil.millis(data.frame.averageFrameMs())));
            if (config.showAdvancedFrameStats) {
                rows.add(new MetricRow(label("nornemex.label.current_frame"), FormatUtil.millis(data.frame.currentFrameMs())));
                rows.add(new MetricRow(label("nornemex.label.min_frame"), FormatUtil.millis(data.frame.minFrameMs())));
                rows.add(new MetricRow(label("nornemex.label.max_frame"), FormatUtil.millis(data.frame.maxFrameMs())));
            }
        }
        if (config.showP95) {
            rows.add(new MetricRow(label("nornemex.label.p95_frame"), FormatUtil.millis(data.frame.p95FrameMs())));
        }
        if (config.showStutters) {
            rows.add(new MetricRow(label("nornemex.label.stutters"), Integer.toString(data.frame.stutterCount())));
            if (config.showAdvancedFrameStats) {
                rows.add(new MetricRow(label("nornemex.label.severe_stutters"), Integer.toString(data.frame.severeStutterCount())));
            }
        }

        builder.addMetricRows(rows);
        return builder.build();
    }

    private HudBlock buildMemory(class_327 textRenderer, HudData data, NorneMexConfig config, int width) {
        BlockBuilder builder = new BlockBuilder(textRenderer, width);
        builder.addSectionTitle(label("nornemex.section.memory"));

        List<MetricRow> rows = new ArrayList<>();
        rows.add(new MetricRow(label("nornemex.label.ram_percent"), FormatUtil.percent(data.memory.usagePercent())));
        // The used RAM, max RAM and GC rows are also controlled by showAdvancedFrameStats.
        if (config.showAdvancedFrameStats) {
            rows.add(new MetricRow(label("nornemex.label.used_ram"), FormatUtil.memory(data.memory.usedBytes())));
            rows.add(new MetricRow(label("nornemex.label.max_ram"), FormatUtil.memory(data.memory.maxBytes())));
            rows.add(new MetricRow(label("nornemex.label.gc_count"), FormatUtil.longValue(data.memory.garbageCollectionCount())));
        }
        builder.addMetricRows(rows);
        return builder.build();
    }

    private HudBlock buildNetwork(class_327 textRenderer, HudData data, NorneMexConfig config, int width) {
        BlockBuilder builder = new BlockBuilder(textRenderer, width);
        builder.addSectionTitle(label("nornemex.section.network"));

        List<MetricRow> rows = new ArrayList<>();
        rows.add(new MetricRow(label("nornemex.label.ping"), pingValue(data.network)));
        if (config.showAdvancedFrameStats) {
            // Both network averages can be null; optionalMillis shows N/A for them rather than
            // formatting.
            rows.add(new MetricRow(label("nornemex.label.avg_ping"), optionalMillis(data.network.averagePingMs())));
            rows.add(new MetricRow(label("nornemex.label.ping_jitter"), optionalMillis(data.network.pingJitterMs())));
        }
        builder.addMetricRows(rows);
        return builder.build();
    }

    private HudBlock buildWorld(class_327 textRenderer, HudData data, NorneMexConfig config, int width) {
        BlockBuilder builder = new BlockBuilder(textRenderer, width);
        builder.addSectionTitle(label("nornemex.section.world"));

        List<MetricRow> rows = new ArrayList<>();
        if (config.showEntities) {
            rows.add(new MetricRow(label("nornemex.label.entities"), FormatUtil.integer(data.world.loadedEntityCount())));
        }
        if (config.showGuiState) {
            rows.add(new MetricRow(label("nornemex.label.gui_state"), guiState(data.gui)));
        }
        // Render distance and the moving flag are shown together under a single switch.
        if (config.showWorldStats) {
            rows.add(new MetricRow(label("nornemex.label.render_distance"), FormatUtil.integer(data.world.renderDistance())));
            rows.add(new MetricRow(label("nornemex.label.moving"), booleanText(data.world.movingQuickly())));
        }
        builder.addMetricRows(rows);
        return builder.build();
    }

    private HudBlock buildDiagnosis(class_327 textRenderer, HudData data, NorneMexConfig config, int width, boolean showScores) {
        BlockBuilder builder = new BlockBuilder(textRenderer, width);
        builder.addSectionTitle(label("nornemex.section.diagnosis"));
        builder.addMetricRows(List.of(
                new MetricRow(label("nornemex.label.severity"), severityText(data.diagnosis.severity())),
                new MetricRow(label("nornemex.label.confidence"), data.diagnosis.confidence() + "%")
        ));
        // The title is capped at two lines with no marker. The explanation below it is capped at
        // four lines and gets the more_report line only when text was dropped.
        builder.addWrappedText(mainDiagnosisText(data), SECTION_INDENT, color(data.diagnosis.severity()), 2, null);
        builder.addWrappedText(explanationText(data), SECTION_INDENT, TEXT_PRIMARY, 4, label("nornemex.value.more_report"));

        if (showScores) {
            List<MetricRow> rows = new ArrayList<>();
            // UNKNOWN is dropped, and the rest are ordered by score from highest to lowest; for
            // example, RENDER 70 and MEMORY 20 list RENDER first. The explicit entry type in the
            // comparator lets reversed() compile.
            for (Map.Entry<DiagnosisCategory, Integer> entry : data.diagnosis.scores().entrySet().stream()
                    .filter(scoreEntry -> scoreEntry.getKey() != DiagnosisCategory.UNKNOWN)
                    .sorted(Comparator.comparingInt((Map.Entry<DiagnosisCategory, Integer> scoreEntry) -> scoreEntry.getValue()).reversed())
                    .toList()) {
                rows.add(new MetricRow(scoreLabel(entry.getKey()), Integer.toString(entry.getValue())));
            }
            builder.addMetricRows(rows);
        }
        return builder.build();
    }

    private HudBlock buildRecommendations(class_327 textRenderer, HudData data, int width, int maxLines) {
        // An empty list yields a zero-height block, which combineVertical drops, so no title
        // appears.
        if (data.diagnosis.recommendations().isEmpty()) {
            return new HudBlock(width, 0, List.of(), List.of());
        }

        BlockBuilder builder = new BlockBuilder(textRenderer, width);
        builder.addSectionTitle(label("nornemex.section.recommendations"));

        // One line budget is shared by all recommendations. With a budget of 2, a one-line
        // recommendation followed by a two-line one shows the first, then only the first line of
        // the second, and then the marker.
        int remaining = maxLines;
        boolean truncated = false;
        for (String recommendation : data.diagnosis.recommendations()) {
            // The wrap width is 2 less than the indented width (minimum 60), and continuation
            // lines start with two spaces so they align under the text after "- ".
            List<String> wrapped = TextWrapUtil.wrap(textRenderer, recommendation, Math.max(60, width - SECTION_INDENT - 2));
            for (int i = 0; i < wrapped.size(); i++) {
                if (remaining <= 0) {
                    truncated = true;
                    break;
                }
                String prefix = i == 0 ? "- " : "  ";
                builder.addRawLine(prefix + wrapped.get(i), SECTION_INDENT, TEXT_PRIMARY);
                remaining--;
            }
            // The marker is added whenever the budget reaches zero, including when the last
            // recommendation's final line uses it up exactly.
            if (remaining <= 0) {
                truncated = true;
                break;
            }
        }

        if (truncated) {
            builder.addRawLine(label("nornemex.value.more_report"), SECTION_INDENT, TEXT_MUTED);
        }
        return builder.build();
    }

    private HudBlock buildOptionalMods(class_327 textRenderer, HudData data, int width) {
        BlockBuilder builder = new BlockBuilder(textRenderer, width);
        builder.addSectionTitle(label("nornemex.section.mods"));
        String text = data.mods.loadedPerformanceMods().isEmpty()
                ? label("nornemex.value.none_detected")
                : String.join(", ", data.mods.loadedPerformanceMods());
        // The joined list of mod names is capped at three wrapped lines, followed by the
        // more_report marker when more lines were produced.
        builder.addWrappedText(text, SECTION_INDENT, TEXT_PRIMARY, 3, label("nornemex.value.more_report"));
        return builder.build();
    }

    private HudBlock buildDebug(class_327 textRenderer, HudData data, int width) {
        BlockBuilder builder = new BlockBuilder(textRenderer, width);
        builder.addSectionTitle(label("nornemex.section.debug"));
        builder.addMetricRows(List.of(
                new MetricRow(label("nornemex.label.samples"), Integer.toString(data.frame.sampleCount())),
                new MetricRow(label("nornemex.label.gui_open_samples"), Integer.toString(data.frame.guiOpenSamples())),
                new MetricRow(label("nornemex.label.gui_open_stutters"), Integer.toString(data.frame.stuttersWithScreenOpen()))
        ));
        return builder.build();
    }

    private HudBlock buildSettingsHint(class_327 textRenderer, int width) {
        BlockBuilder builder = new BlockBuilder(textRenderer, width);
        // The hint is a single line that is never wrapped, so its drawn extent is not held to the
        // content width.
        builder.addRawLine(label("nornemex.settings.hint"), 0, TEXT_MUTED);
        return builder.build();
    }

    private HudPanel finalizePanel(HudBlock block, double requestedScale, double minimumScale, int screenWidth, int screenHeight, String corner) {
        int logicalWidth = block.width + (PANEL_PADDING * 2);
        int logicalHeight = block.height + (PANEL_PADDING * 2);
        // The scale never exceeds the configured one and is shrunk until the padded block fits
        // both screen dimensions inside the margins, but never below the minimum scale; a panel
        // that still does not fit makes renderDetailed try a leaner layout. For example,
        // requested 1.0, a 427x240 screen and a 200x300 panel give min(1.0, 415/200 = 2.075,
        // 228/300 = 0.76) = 0.76.
        double fitScale = Math.min(requestedScale,
                Math.min((double) (screenWidth - (SCREEN_MARGIN * 2)) / logicalWidth,
                        (double) (screenHeight - (SCREEN_MARGIN * 2)) / logicalHeight));
        double scale = Math.max(fitScale, minimumScale);
        // A minimum of zero or less, which validate() never leaves, would give no positive
        // scale on a screen no larger than the two margins; this fallback keeps it positive.
        if (scale <= 0.0D) {
            scale = 0.1D;
        }

        // Scaled sizes are rounded up, so 200 logical units at scale 0.76 give 152.
        int actualWidth = (int) Math.ceil(logicalWidth * scale);
        int actualHeight = (int) Math.ceil(logicalHeight * scale);
        // Any corner string ending in "right" anchors to the right edge, and any starting with
        // "bottom" anchors to the bottom edge. For example, "bottom_right" with a 200-wide panel
        // on a 427-wide screen gives x = 221.
        int x = corner.endsWith("right") ? screenWidth - actualWidth - SCREEN_MARGIN : SCREEN_MARGIN;
        int y = corner.startsWith("bottom") ? screenHeight - actualHeight - SCREEN_MARGIN : SCREEN_MARGIN;
        // The upper bound never falls below the margin, so a panel wider or taller than the
        // available room is pinned to the left or top margin.
        x = clamp(x, SCREEN_MARGIN, Math.max(SCREEN_MARGIN, screenWidth - actualWidth - SCREEN_MARGIN));
        y = clamp(y, SCREEN_MARGIN, Math.max(SCREEN_MARGIN, screenHeight - actualHeight - SCREEN_MARGIN));

        return new HudPanel(x, y, logicalWidth, logicalHeight, actualWidth, actualHeight, scale, block.lines, block.debugRects);
    }

    /**
     * Spacing is added only between blocks that have height. For example, heights 30, 0 and 20
     * with spacing 6 give a total of 56, and the third block's rows move down to y = 36. The
     * result uses the given width, not the widths of its children.
     */
    private HudBlock combineVertical(int width, List<HudBlock> blocks, int spacing) {
        List<HudTextLine> lines = new ArrayList<>();
        List<HudRect> debugRects = new ArrayList<>();
        int y = 0;
        boolean first = true;
        for (HudBlock block : blocks) {
            if (block.height <= 0) {
                continue;
            }
            if (!first) {
                y += spacing;
            }
            lines.addAll(offsetLines(block.lines, 0, y));
            debugRects.addAll(offsetRects(block.debugRects, 0, y));
            y += block.height;
            first = false;
        }
        return new HudBlock(width, y, List.copyOf(lines), List.copyOf(debugRects));
    }

    /**
     * The right column's rows are shifted by columnWidth + gap, for example 158 + 12 = 170. The
     * combined height is that of the taller column.
     */
    private HudBlock combineHorizontal(int columnWidth, HudBlock left, HudBlock right, int gap) {
        List<HudTextLine> lines = new ArrayList<>(left.lines.size() + right.lines.size());
        List<HudRect> debugRects = new ArrayList<>(left.debugRects.size() + right.debugRects.size());
        lines.addAll(left.lines);
        lines.addAll(offsetLines(right.lines, columnWidth + gap, 0));
        debugRects.addAll(left.debugRects);
        debugRects.addAll(offsetRects(right.debugRects, columnWidth + gap, 0));
        return new HudBlock(columnWidth * 2 + gap, Math.max(left.height, right.height), List.copyOf(lines), List.copyOf(debugRects));
    }

    /**
     * Returns new records with shifted coordinates and leaves the input list as it was.
     */
    private List<HudTextLine> offsetLines(List<HudTextLine> lines, int dx, int dy) {
        List<HudTextLine> shifted = new ArrayList<>(lines.size());
        for (HudTextLine line : lines) {
            shifted.add(new HudTextLine(line.text, line.x + dx, line.y + dy, line.color));
        }
        return shifted;
    }

    private List<HudRect> offsetRects(List<HudRect> rects, int dx, int dy) {
        List<HudRect> shifted = new ArrayList<>(rects.size());
        for (HudRect rect : rects) {
            shifted.add(new HudRect(rect.x + dx, rect.y + dy, rect.width, rect.height, rect.color));
        }
        return shifted;
    }

    private void drawPanel(class_332 context, HudPanel panel) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_22905((float) panel.scale, (float) panel.scale, 1.0F);

        // panel.x and panel.y are in screen units. Dividing by the scale expresses them in the
        // same logical units as logicalWidth and the row offsets; for example, x = 221 at scale
        // 0.76 becomes 291.
        int logicalX = (int) Math.round(panel.x / panel.scale);
        int logicalY = (int) Math.round(panel.y / panel.scale);

        // The background and outline are drawn first, so the text that follows is painted over
        // them.
        context.method_25294(logicalX, logicalY, logicalX + panel.logicalWidth, logicalY + panel.logicalHeight, PANEL_BACKGROUND);
        drawOutline(context, logicalX, logicalY, panel.logicalWidth, panel.logicalHeight, PANEL_OUTLINE);

        class_327 textRenderer = class_310.method_1551().field_1772;
        for (HudTextLine line : panel.lines) {
            // Each row's block-relative position is shifted by the panel origin plus the padding,
            // matching the padding added in finalizePanel.
            context.method_51433(textRenderer, line.text, logicalX + PANEL_PADDING + line.x, logicalY + PANEL_PADDING + line.y, line.color, true);
        }

        // This call pairs with the method_22903 call at the start, and no return sits between
        // them.
        matrices.method_22909();
    }

    /**
     * Four strips one unit thick are drawn along the edges; the corners are covered twice.
     */
    private static void drawOutline(class_332 context, int x, int y, int width, int height, int color) {
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * If min exceeds max, min wins; the callers in this class pass a max that is never below min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static boolean hasPerformanceSection(NorneMexConfig config) {
        return config.showFps || config.showFrameTime || config.showP95 || config.showStutters;
    }

    private static boolean hasWorldSection(NorneMexConfig config) {
        return config.showEntities || config.showGuiState || config.showWorldStats;
    }

    private static String mainDiagnosisText(HudData data) {
        String text = data.diagnosis.shortTitle();
        // A null or blank title falls back to the unknown-diagnosis label.
        return text != null && !text.isBlank() ? text : label("nornemex.diagnosis.unknown");
    }

    private static String explanationText(HudData data) {
        String text = data.diagnosis.explanation();
        return text != null && !text.isBlank() ? text : label("nornemex.value.collecting");
    }

    /**
     * Produces "label: value", with N/A in place of a null or blank value.
     */
    private static String metricLine(String key, String value) {
        return label(key) + ": " + safeValue(value);
    }

    private static String safeValue(String value) {
        return value != null && !value.isBlank() ? value : "N/A";
    }

    private static String optionalMillis(Double value) {
        return value == null ? "N/A" : FormatUtil.millis(value);
    }

    private static String pingValue(NetworkSnapshot network) {
        // The ping is boxed, so null shows as N/A; 42 shows as "42 ms".
        return network.pingMs() == null ? "N/A" : network.pingMs() + " ms";
    }

    /**
     * A closed screen shows the closed label. An open screen shows its name, or the open label
     * when the name is null or blank.
     */
    private static String guiState(GuiSnapshot gui) {
        if (!gui.screenOpen()) {
            return label("nornemex.value.closed");
        }
        if (gui.screenName() != null && !gui.screenName().isBlank()) {
            return gui.screenName();
        }
        return label("nornemex.value.open");
    }

    private static String booleanText(boolean value) {
        return value ? label("nornemex.value.yes") : label("nornemex.value.no");
    }

    private static String severityText(DiagnosisSeverity severity) {
        // Keeps the first letter of the constant name and lowercases the rest, so WARNING becomes
        // "Warning".
        return severity.name().substring(0, 1) + severity.name().substring(1).toLowerCase(Locale.ROOT);
    }

    private static String scoreLabel(DiagnosisCategory category) {
        // The switch expression must name every constant, so UNKNOWN keeps a label even though
        // buildDiagnosis filters it out.
        return switch (category) {
            case RENDER -> label("nornemex.score.render");
            case MEMORY -> label("nornemex.score.memory");
            case NETWORK -> label("nornemex.score.network");
            case ENTITY -> label("nornemex.score.entity");
            case CHUNK_LOADING -> label("nornemex.score.chunk");
            case GUI -> label("nornemex.score.gui");
            case UNKNOWN -> label("nornemex.score.unknown");
        };
    }

    private static String label(String key) {
        // Every label lookup goes through class_1074.method_4662 with the key as its only
        // argument.
        return class_1074.method_4662(key);
    }

    private static int color(DiagnosisSeverity severity) {
        return switch (severity) {
            case OK -> 0xFF69D28A;
            case WARNING -> 0xFFF2D477;
            case BAD -> 0xFFF0A85A;
            case CRITICAL -> 0xFFF06A6A;
        };
    }

    /**
     * One layout attempt in renderDetailed: column mode, whether the mods section and score rows
     * appear, the recommendation line budget, and whether the single-section metrics replace the
     * columns.
     */
    @Environment(EnvType.CLIENT)
    private record DetailOptions(boolean twoColumns,
                                 boolean showModsSection,
                                 boolean showScores,
                                 int recommendationLines,
                                 boolean minimal) {
    }

    @Environment(EnvType.CLIENT)
    private record MetricRow(String label, String value) {
    }

    /**
     * x and y are relative to the top-left of the enclosing block until drawPanel adds the panel
     * origin and padding.
     */
    @Environment(EnvType.CLIENT)
    private record HudTextLine(String text, int x, int y, int color) {
    }

    @Environment(EnvType.CLIENT)
    private record HudRect(int x, int y, int width, int height, int color) {
    }

    /**
     * height is the total cursor advance of the block. debugRects use the same coordinate space as
     * lines and are shifted with them.
     */
    @Environment(EnvType.CLIENT)
    private record HudBlock(int width,
                            int height,
                            List<HudTextLine> lines,
                            List<HudRect> debugRects) {
    }

    /**
     * x, y, actualWidth and actualHeight are in screen units after scaling; logicalWidth and
     * logicalHeight include the padding and are in unscaled units.
     */
    @Environment(EnvType.CLIENT)
    private record HudPanel(int x,
                            int y,
                            int logicalWidth,
                            int logicalHeight,
                            int actualWidth,
                            int actualHeight,
                            double scale,
                            List<HudTextLine> lines,
                            List<HudRect> debugRects) {
    }

    /**
     * y is a cursor, starting at zero, that each added row advances, and build reports it as the
     * block height. build copies both lists, so a block it has returned is not affected by later
     * additions.
     */
    @Environment(EnvType.CLIENT)
    private static final class BlockBuilder {
        private final class_327 textRenderer;
        private final int width;
        private final List<HudTextLine> lines = new ArrayList<>();
        private final List<HudRect> debugRects = new ArrayList<>();
        private int y;

        private BlockBuilder(class_327 textRenderer, int width) {
            this.textRenderer = textRenderer;
            this.width = width;
        }

        /**
         * Spacing is inserted only when earlier rows exist, so a first title sits at y = 0. The
         * cursor then reaches 12, and the accent rect covers the title row plus the gap.
         */
        private void addSectionTitle(String title) {
            if (!this.lines.isEmpty()) {
                this.y += SECTION_SPACING;
            }
            this.addRawLine(title, 0, SECTION_TITLE);
            this.y += SECTION_TITLE_GAP;
            this.debugRects.add(new HudRect(0, this.y - LINE_HEIGHT - SECTION_TITLE_GAP, this.width, LINE_HEIGHT + SECTION_TITLE_GAP, 0xFF3A84C6));
        }

        private void addMetricRows(List<MetricRow> rows) {
            if (rows.isEmpty()) {
                return;
            }

            int maxLabelWidth = 0;
            for (MetricRow row : rows) {
                // Label widths are taken from method_1727. The widest one is then capped at width
                // - 70, with a floor of 60; for example, a width of 158 gives 88.
                maxLabelWidth = Math.max(maxLabelWidth, this.textRenderer.method_1727(row.label));
            }
            maxLabelWidth = Math.min(maxLabelWidth, Math.max(60, this.width - 70));

            for (MetricRow row : rows) {
                this.addMetricRow(row, maxLabelWidth);
            }
        }

        /**
         * Values are right-aligned to the block edge. A row stays on one line only if the value
         * starts at least ROW_GAP past its own label, capped by the limit. For example, with width
         * 158, label 40 and value 30, valueX = 128 against 48. Otherwise the row is wrapped as
         * "label: value".
         */
        private void addMetricRow(MetricRow row, int labelWidthLimit) {
            String labelText = safeValue(row.label);
            String valueText = safeValue(row.value);
            int valueWidth = this.textRenderer.method_1727(valueText);
            int valueX = this.width - valueWidth;
            int minValueX = Math.min(this.textRenderer.method_1727(labelText), labelWidthLimit) + ROW_GAP;

            if (valueX >= minValueX) {
                this.addRawLine(labelText, 0, TEXT_MUTED);
                // addRawLine has already advanced the cursor, so y - LINE_HEIGHT is the row the
                // label was just written on.
                this.lines.add(new HudTextLine(valueText, valueX, this.y - LINE_HEIGHT, TEXT_PRIMARY));
                this.debugRects.add(new HudRect(0, this.y - LINE_HEIGHT, this.width, LINE_HEIGHT, 0xFF4B596A));
            } else {
                this.addWrappedText(labelText + ": " + valueText, 0, TEXT_PRIMARY, Integer.MAX_VALUE, null);
            }
        }

        private void addInlineOrStacked(String left, String right, int rightColor) {
            int leftWidth = this.textRenderer.method_1727(left);
            int rightWidth = this.textRenderer.method_1727(right);
            if (leftWidth + ROW_GAP + rightWidth <= this.width) {
                this.addRawLine(left, 0, TEXT_PRIMARY);
                // The right text is placed on the row just written, flush with the right edge.
                this.lines.add(new HudTextLine(right, this.width - rightWidth, this.y - LINE_HEIGHT, rightColor));
                this.debugRects.add(new HudRect(0, this.y - LINE_HEIGHT, this.width, LINE_HEIGHT, 0xFF4B596A));
            } else {
                this.addRawLine(left, 0, TEXT_PRIMARY);
                this.addRawLine(right, 0, rightColor);
            }
        }

        private void addWrappedText(String text, int indent, int color, int maxLines, String overflowText) {
            // Text wraps at the width minus the indent, with a floor of 60. If wrapping returns
            // nothing, no row is added.
            List<String> wrapped = TextWrapUtil.wrap(this.textRenderer, text, Math.max(60, this.width - indent));
            if (wrapped.isEmpty()) {
                return;
            }
            int count = Math.min(maxLines, wrapped.size());
            for (int i = 0; i < count; i++) {
                this.addRawLine(wrapped.get(i), indent, color);
            }
            // The overflow line is added only when lines were actually dropped and an overflow
            // text was given; passing Integer.MAX_VALUE as maxLines means nothing is ever dropped.
            if (wrapped.size() > maxLines && overflowText != null) {
                this.addRawLine(overflowText, indent, TEXT_MUTED);
            }
        }

        private void addRawLine(String text, int x, int color) {
            this.lines.add(new HudTextLine(text, x, this.y, color));
            // The rect's width is the text's method_1727 value, limited to the room left after the
            // indent.
            this.debugRects.add(new HudRect(x, this.y, Math.min(this.width - x, this.textRenderer.method_1727(text)), LINE_HEIGHT, SUBTLE_ACCENT));
            this.y += LINE_HEIGHT;
        }

        private HudBlock build() {
            return new HudBlock(this.width, this.y, List.copyOf(this.lines), List.copyOf(this.debugRects));
        }
    }

    @Environment(EnvType.CLIENT)
    private record HudData(FrameTimeSnapshot frame,
                           MemorySnapshot memory,
                           NetworkSnapshot network,
                           WorldSnapshot world,
                           GuiSnapshot gui,
                           ModDetectionSnapshot mods,
                           DiagnosisResult diagnosis) {
        /**
         * Null network, world, gui and mods values are replaced with empty or unavailable
         * snapshots; memory is used as returned. A null diagnosis becomes UNKNOWN with confidence
         * 0, OK severity, and no recommendations or scores, so the detailed panel shows no
         * recommendations block and no score rows.
         */
        private static HudData capture(NorneMexClient norneMex) {
            FrameTimeSnapshot frame = norneMex.frame() == null ? FrameTimeSnapshot.empty() : norneMex.frame();
            MemorySnapshot memory = norneMex.memory();
            NetworkSnapshot network = norneMex.network() == null ? NetworkSnapshot.unavailable() : norneMex.network();
            WorldSnapshot world = norneMex.world() == null ? WorldSnapshot.unavailable() : norneMex.world();
            GuiSnapshot gui = norneMex.gui() == null ? GuiSnapshot.none() : norneMex.gui();
            ModDetectionSnapshot mods = norneMex.mods() == null
                    ? new ModDetectionSnapshot(false, false, false, false, false, false, false, false, List.of())
                    : norneMex.mods();
            DiagnosisResult diagnosis = norneMex.diagnosis();
            if (diagnosis == null) {
                diagnosis = new DiagnosisResult(
                        DiagnosisCategory.UNKNOWN,
                        0,
                        DiagnosisSeverity.OK,
                        label("nornemex.diagnosis.unknown"),
                        label("nornemex.value.collecting"),
                        List.of(),
                        Map.of()
                );
            }
            return new HudData(frame, memory, network, world, gui, mods, diagnosis);
        }
    }
}
