/*
 * Immutable outcome of one diagnose() call, including per-category scores capped at 100.
 */
package com.nornemex.client.diagnosis;

import java.util.List;
import java.util.Map;

public record DiagnosisResult(
        DiagnosisCategory primaryCause,
        int confidence,
        DiagnosisSeverity severity,
        String shortTitle,
        String explanation,
        List<String> recommendations,
        Map<DiagnosisCategory, Integer> scores
) {
}
