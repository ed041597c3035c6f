/*
 * Lists two start modes, FIRST and ALWAYS, with no behavior.
 */
package com.dorsanex.model2;

public enum StartMode {
        FIRST,
        ALWAYS
}
