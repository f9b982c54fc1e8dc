/*
 * Turns one set of metric snapshots into a DiagnosisResult by scoring each DiagnosisCategory with
 * fixed additive rules. diagnose() seeds every category at zero and adds points per rule through
 * add(), which caps a score at 100. choosePrimary() then picks the highest non-UNKNOWN category,
 * and a top score under 35 falls back to UNKNOWN. severity(), title(), explanation() and
 * recommendations() derive the rest of the result from the chosen category and the snapshots. No
 * state is kept between calls.
 */
package com.nornemex.client.diagnosis;

import com.nornemex.client.compat.ModDetectionSnapshot;
import com.nornemex.client.metrics.FrameTimeSnapshot;
import com.nornemex.client.metrics.GuiSnapshot;
import com.nornemex.client.metrics.MemorySnapshot;
import com.nornemex.client.metrics.NetworkSnapshot;
import com.nornemex.client.metrics.WorldSnapshot;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class DiagnosisEngine {
    public DiagnosisResult diagnose(
            FrameTimeSnapshot frame,
            MemorySnapshot memory,
            NetworkSnapshot network,
            WorldSnapshot world,
            GuiSnapshot gui,
            ModDetectionSnapshot mods
    ) {
        // Every category starts at 0 so add() and scores.get() never see a missing entry.
        EnumMap<DiagnosisCategory, Integer> scores = new EnumMap<>(DiagnosisCategory.class);
        for (DiagnosisCategory category : DiagnosisCategory.values()) {
            scores.put(category, 0);
        }

        // frameBad uses a p95 over 33 ms, roughly below 30 FPS, and frameVeryBad uses one over 50
        // ms; either also trips on stutter counts alone.
        boolean frameBad = frame.p95FrameMs() > 33.0D || frame.stutterCount() >= 3;
        boolean frameVeryBad = frame.p95FrameMs() > 50.0D || frame.severeStutterCount() > 0;
        // Guards the division when there are no stutters; for example, 4 of 5 stutters with a
        // screen open gives 0.8.
        double guiStutterShare = frame.stutterCount() <= 0
                ? 0.0D
                : frame.stuttersWithScreenOpen() / (double) frame.stutterCount();
        // GUI points need all three conditions; for instance, 20 GUI samples, 3 screen stutters
        // and a share of 0.6 qualify.
        boolean strongGuiEvidence = frame.guiOpenSamples() >= 20
                && frame.stuttersWithScreenOpen() >= 3
                && guiStutterShare >= 0.60D;

        // UNKNOWN points only appear in the scores map, because choosePrimary() skips UNKNOWN.
        if (frame.sampleCount() < 30) {
            add(scores, DiagnosisCategory.UNKNOWN, 40);
        }
        if (frameBad) {
            add(scores, DiagnosisCategory.RENDER, 35);
        }
        if (frameVeryBad) {
            add(scores, DiagnosisCategory.RENDER, 25);
        }
        // A small baseline for RENDER when memory and ping do not explain the lag. The || order
        // checks availability and null before unboxing pingMs.
        if (memory.usagePercent() < 80.0D && (!network.available() || network.pingMs() == null || network.pingMs() < 150)) {
            add(scores, DiagnosisCategory.RENDER, 10);
        }

        // The memory rules stack: 92% usage with stutters and garbage collections gives
        // 35+35+25+10 = 105, which add() caps at 100.
        if (memory.usagePercent() >= 80.0D) {
            add(scores, DiagnosisCategory.MEMORY, 35);
        }
        if (memory.usagePercent() >= 90.0D) {
            add(scores, DiagnosisCategory.MEMORY, 35);
        }
        if (memory.usagePercent() >= 85.0D && frame.stutterCount() > 0) {
            add(scores, DiagnosisCategory.MEMORY, 25);
        }
        if (memory.garbageCollectionCount() != null && memory.garbageCollectionCount() > 0L && frame.stutterCount() > 0) {
            add(scores, DiagnosisCategory.MEMORY, 10);
        }

        // Network rules run only with a non-null ping, so the unboxing comparisons below are
        // guarded; jitter has its own null check.
        if (network.available() && network.pingMs() != null) {
            if (network.pingMs() >= 150) {
                add(scores, DiagnosisCategory.NETWORK, 40);
            }
            if (network.pingMs() >= 250) {
                add(scores, DiagnosisCategory.NETWORK, 30);
            }
            if (network.pingJitterMs() != null && network.pingJitterMs() >= 60.0D) {
                add(scores, DiagnosisCategory.NETWORK, 30);
            }
        }

        // Entity count thresholds stack, and a count of 250 or more adds 30 more when frames are
        // also bad.
        if (world.available() && world.loadedEntityCount() != null) {
            if (world.loadedEntityCount() >= 250) {
                add(scores, DiagnosisCategory.ENTITY, 25);
            }
            if (world.loadedEntityCount() >= 500) {
                add(scores, DiagnosisCategory.ENTITY, 25);
            }
            if (world.loadedEntityCount() >= 250 && frameBad) {
                add(scores, DiagnosisCategory.ENTITY, 30);
            }
        }

        // Two or more stutters while moving point to loading; moving quickly with bad frames adds
        // more.
        if (frame.stuttersWhileMoving() >= 2) {
            add(scores, DiagnosisCategory.CHUNK_LOADING, 40);
        }
        if (world.movingQuickly() && frameBad) {
            add(scores, DiagnosisCategory.CHUNK_LOADING, 20);
        }

        if (strongGuiEvidence) {
            add(scores, DiagnosisCategory.GUI, 35);
            if (gui.screenOpen()) {
                add(scores, DiagnosisCategory.GUI, 15);
            }
            if (guiStutterShare >= 0.75D) {
                add(scores, DiagnosisCategory.GUI, 10);
            }
        }

        // Ties go to the earlier enum constant because of the strict >; with all scores at 0,
        // RENDER is returned and then replaced by UNKNOWN below.
        DiagnosisCategory primary = choosePrimary(scores);
        int topScore = scores.get(primary);
        // GUI is never kept as primary without strong evidence: its score is zeroed and the choice
        // is made again.
        if (primary == DiagnosisCategory.GUI && !strongGuiEvidence) {
            scores.put(DiagnosisCategory.GUI, 0);
            primary = choosePrimary(scores);
            topScore = scores.get(primary);
        }
        boolean collecting = frame.sampleCount() < 30;
        // Below 35 no cause is named, but confidence still reports the top category's score, and
        // the UNKNOWN entry is raised to at least that score. Example: 50 samples, p95 40 ms, 50%
        // memory and no network gives RENDER 35+10 = 45, so RENDER stays primary with confidence
        // 45.
        if (topScore < 35) {
            primary = DiagnosisCategory.UNKNOWN;
            scores.put(DiagnosisCategory.UNKNOWN, Math.max(scores.get(DiagnosisCategory.UNKNOWN), topScore));
        }

        // Severity comes from raw metrics as well as the score, so UNKNOWN can still be WARNING or
        // worse.
        DiagnosisSeverity severity = severity(frame, memory, network, topScore);
        return new DiagnosisResult(
                primary,
                Math.min(100, topScore),
                severity,
                title(primary, Math.min(100, topScore), collecting),
                explanation(primary, severity, collecting),
                recommendations(primary, mods),
                Map.copyOf(scores)
        );
    }

    private static void add(EnumMap<DiagnosisCategory, Integer> scores, DiagnosisCategory category, int amount) {
        scores.put(category, Math.min(100, scores.get(category) + amount));
    }

    /**
     * Starting bestScore at -1 ensures some non-UNKNOWN category is returned even when all are 0.
     */
    private static DiagnosisCategory choosePrimary(EnumMap<DiagnosisCategory, Integer> scores) {
        DiagnosisCategory best = DiagnosisCategory.UNKNOWN;
        int bestScore = -1;
        for (DiagnosisCategory category : DiagnosisCategory.values()) {
            if (category == DiagnosisCategory.UNKNOWN) {
                continue;
            }
            int score = scores.get(category);
            if (score > bestScore) {
                bestScore = score;
                best = category;
            }
        }
        return best;
    }

    private static DiagnosisSeverity severity(FrameTimeSnapshot frame, MemorySnapshot memory, NetworkSnapshot network, int score) {
        // Checks run from worst to mildest, so the first match wins; && binds tighter than ||, so
        // the ping null check guards its comparison.
        if (memory.usagePercent() >= 95.0D || frame.severeStutterCount() >= 3 || network.pingMs() != null && network.pingMs() >= 500) {
            return DiagnosisSeverity.CRITICAL;
        }
        // A p95 of exactly 50 ms gives BAD here, while frameVeryBad needs more than 50.
        if (memory.usagePercent() >= 90.0D || frame.p95FrameMs() >= 50.0D || score >= 70) {
            return DiagnosisSeverity.BAD;
        }
        // Any stutter at all is enough for WARNING; the previous example with p95 40 ms and score
        // 45 lands here.
        if (memory.usagePercent() >= 80.0D || frame.p95FrameMs() >= 33.0D || frame.stutterCount() > 0 || score >= 35) {
            return DiagnosisSeverity.WARNING;
        }
        return DiagnosisSeverity.OK;
    }

    /**
     * A confidence of 60 or more reads "Likely" and anything lower reads "Possible"; UNKNOWN
     * ignores confidence and reports only whether samples are still being collected.
     */
    private static String title(DiagnosisCategory category, int confidence, boolean collecting) {
        String prefix = confidence >= 60 ? "Likely" : "Possible";
        return switch (category) {
            case RENDER -> prefix + " render lag";
            case MEMORY -> prefix + " memory pressure";
            case NETWORK -> prefix + " network lag";
            case ENTITY -> prefix + " entity lag";
            case CHUNK_LOADING -> prefix + " chunk/loading lag";
            case GUI -> prefix + " GUI lag";
            case UNKNOWN -> collecting ? "Collecting data..." : "No clear cause detected";
        };
    }

    private static String explanation(DiagnosisCategory category, DiagnosisSeverity severity, boolean collecting) {
        // Only the quiet UNKNOWN case gets the softer text; an UNKNOWN result with a non-OK
        // severity falls through to the switch below.
        if (severity == DiagnosisSeverity.OK && category == DiagnosisCategory.UNKNOWN) {
            return collecting
                    ? "NorneMex is still collecting enough data for a diagnosis."
                    : "No clear lag pattern stands out right now.";
        }
        return switch (category) {
            case RENDER -> "Frame times and stutters point mostly to rendering work on this client.";
            case MEMORY -> "RAM usage is high, and stutters can happen when Java has little room to breathe.";
            case NETWORK -> "Ping is high or unstable, so multiplayer actions may feel delayed.";
            case ENTITY -> "Many loaded entities can make the client spend more time updating and rendering the world.";
            case CHUNK_LOADING -> "Stutters line up with movement, which often means loading or generating nearby world data.";
            case GUI -> "Stutters are happening mostly while screens are open.";
            case UNKNOWN -> collecting
                    ? "NorneMex needs a few more seconds of samples."
                    : "NorneMex cannot point to one clear cause from the recent samples.";
        };
    }

    /**
     * The base advice is always added, and mod-specific advice is skipped when the matching flag
     * in the detection snapshot is already set.
     */
    private static List<String> recommendations(DiagnosisCategory category, ModDetectionSnapshot mods) {
        List<String> recommendations = new ArrayList<>();
        switch (category) {
            case RENDER -> {
                recommendations.add("Try lowering render distance, simulation distance, particles, or shader settings.");
                if (!mods.sodium()) {
                    recommendations.add("Sodium may help with render performance.");
                }
                if (!mods.immediatelyFast()) {
                    recommendations.add("ImmediatelyFast may help some HUD and rendering workloads.");
                }
            }
            case MEMORY -> {
                recommendations.add("Close memory-heavy apps or give Minecraft a sensible amount of RAM.");
                if (!mods.ferriteCore()) {
                    recommendations.add("FerriteCore may reduce memory usage.");
                }
            }
            case NETWORK -> recommendations.add("Check Wi-Fi strength, VPNs, background downloads, or server distance.");
            case ENTITY -> {
                recommendations.add("Move away from farms, crowded areas, or large groups of mobs.");
                if (!mods.entityCulling()) {
                    recommendations.add("Entity Culling may help when many entities are visible.");
                }
            }
            case CHUNK_LOADING -> {
                recommendations.add("Lower render distance and avoid flying quickly while testing.");
                if (!mods.sodium()) {
                    recommendations.add("Sodium may help smooth chunk rendering.");
                }
            }
            case GUI -> recommendations.add("Close heavy screens and check resource packs or mods that change menus.");
            case UNKNOWN -> recommendations.add("Keep playing for a few more seconds, then export a report if the lag continues.");
        }
        // Returns an unmodifiable copy, so a caller cannot alter the stored advice.
        return List.copyOf(recommendations);
    }
}
