/*
 * Lists the fourteen kinds of parameter, from period start and end to test results.
 */
package com.dorsanex.model2;

public enum ParameterType {
	START_PERIOD,
	END_PERIOD,
	BBT,
	SYMPTOMS,
	PILL,
	WEIGHT,
	MOOD,
	SEX,
	NOTE,
	CERVICAL_MUCUS,
	OVULATION_DATE,
	OVULATION_TEST,
	PREGNANCY_TEST,
	BLOOD_PRESSURE
}
