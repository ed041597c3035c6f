/*
 * Declares NO then YES, so NO has ordinal 0 and YES has ordinal 1.
 */
package com.dorsanex.model2;

public enum YesNo {
    NO,
    YES
}
