/*
 * Declares two constants, ONCE and DAILY, with no behavior of their own.
 */
package com.dorsanex.model2;

public enum ReminderInterval {
    ONCE,
    DAILY
}
