/*
 * Candidate causes of lag; UNKNOWN is never chosen by score.
 */
package com.nornemex.client.diagnosis;

public enum DiagnosisCategory {
    RENDER,
    MEMORY,
    NETWORK,
    ENTITY,
    CHUNK_LOADING,
    GUI,
    UNKNOWN
}
