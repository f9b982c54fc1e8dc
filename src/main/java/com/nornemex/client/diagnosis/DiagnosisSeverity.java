/*
 * Ordered from mildest to worst; severity() returns the first match, starting from CRITICAL.
 */
package com.nornemex.client.diagnosis;

public enum DiagnosisSeverity {
    OK,
    WARNING,
    BAD,
    CRITICAL
}
