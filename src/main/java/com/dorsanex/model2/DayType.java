/*
 * Four kinds of day: period, forecast period, fertility and ovulation.
 */
package com.dorsanex.model2;

public enum DayType {PERIOD, 
                     PERIOD_FORECAST,
                     FERTILITY, OVULATION}
