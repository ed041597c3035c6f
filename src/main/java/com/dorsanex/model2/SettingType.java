/*
 * Lists six setting kinds; both edition methods return the full values() array, a new copy on each
 * call.
 */
package com.dorsanex.model2;

public enum SettingType {
	CYCLE_LENGTH, PERIOD_LENGTH, LUTEAL_PHASE_LENGTH, PERIOD_FORECAST, FERTILITY_FORECAST,
	CYCLE_DAY_NUMBERING;

	public static SettingType[] proEditionValues() {
		return values();
	}

	public static SettingType[] standardEditionValues() {
		return values();
	}
}
