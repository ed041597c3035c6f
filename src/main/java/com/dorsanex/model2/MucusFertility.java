/*
 * Maps three fertility levels to sets of cervical mucus values: a wider allowed set and a narrower
 * strict set. Each call builds a new HashSet, so callers may change the result without affecting
 * later calls.
 */
package com.dorsanex.model2;

import java.util.HashSet;
import java.util.Set;

/**
 * Predefined sets of allowed mucus values
 */
public enum MucusFertility {
	INFERTILE, PROBABLY_FERTILE, FERTILE;
	
	/**
	 * No value appears in more than one level's allowed set, so each listed value points to a
	 * single level.
	 */
	public Set<CervicalMucus> getAllowedMucus() {
		Set<CervicalMucus> set = new HashSet<>();
		switch (this) {
		case INFERTILE:
			set.add(CervicalMucus.FEELING_DRY);
			set.add(CervicalMucus.COLOR_NONE);
			set.add(CervicalMucus.TYPE_NONE);
			break;
		case PROBABLY_FERTILE:
			set.add(CervicalMucus.FEELING_WET);
			set.add(CervicalMucus.COLOR_WHITE);
			set.add(CervicalMucus.COLOR_TURBID);
			set.add(CervicalMucus.TYPE_THICK);
			set.add(CervicalMucus.TYPE_STICKY_CLOTTED);
			set.add(CervicalMucus.TYPE_STRETCHY);
			break;
		case FERTILE:
			set.add(CervicalMucus.FEELING_DAMP);
			set.add(CervicalMucus.FEELING_DAMP_SLICK);
			set.add(CervicalMucus.FEELING_OILY);
			set.add(CervicalMucus.COLOR_TURBID_PURE);
			set.add(CervicalMucus.COLOR_TRANSPARENT);
			set.add(CervicalMucus.TYPE_SLICK_GLUTINOUS);
			set.add(CervicalMucus.TYPE_RAW_EGG_WHITE);
			break;
		}
		return set;
	}

	/**
	 * Each strict set holds exactly one FEELING_, one COLOR_ and one TYPE_ value, all drawn from
	 * the same level's allowed set; for INFERTILE the two sets are equal.
	 */
	public Set<CervicalMucus> getStrictMucus() {
		Set<CervicalMucus> set = new HashSet<>();

		switch (this) {
		case INFERTILE:
			set.add(CervicalMucus.FEELING_DRY);
			set.add(CervicalMucus.COLOR_NONE);
			set.add(CervicalMucus.TYPE_NONE);
			break;
		case PROBABLY_FERTILE:
			set.add(CervicalMucus.FEELING_WET);
			set.add(CervicalMucus.COLOR_WHITE);
			set.add(CervicalMucus.TYPE_THICK);
			break;
		case FERTILE:
			set.add(CervicalMucus.FEELING_DAMP);
			set.add(CervicalMucus.COLOR_TURBID_PURE);
			set.add(CervicalMucus.TYPE_SLICK_GLUTINOUS);
			break;
		}
		return set;
	}

}
