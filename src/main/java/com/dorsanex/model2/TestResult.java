/*
 * Declares three outcome constants, POSITIVE, NEGATIVE and UNCERTAIN, with no behavior.
 */
package com.dorsanex.model2;

public enum TestResult {
    POSITIVE,
    NEGATIVE,
    UNCERTAIN
}
