/*
 * Turns a LengthUnit into its localized abbreviation for display, resolving the string through the
 * Context given to the constructor.
 */
package com.dorsanex.info;

import android.content.Context;

import com.dorsanex.R;
import com.dorsanex.model2.LengthUnit;
import com.dorsanex.model2.UnitFormatter;

public class HeightUnitFormatter implements UnitFormatter {

	private Context context;

	public HeightUnitFormatter(Context context) {
		this.context = context;
	}

	private int getHeightUnitRes(LengthUnit unit) {
		if (unit == LengthUnit.CENTIMETER) {
			return R.string.height_unit_abbrev_centimeters;
		} else if (unit == LengthUnit.INCH) {
			return R.string.height_unit_abbrev_inches;
		} else if (unit == LengthUnit.FEET) {
			return R.string.height_unit_abbrev_feets;
		} else {
			// 0 marks a unit with no abbreviation; getUnitLabel checks for it and returns an empty
			// string instead of looking it up.
			return 0;
		}
	}

	@Override
	public String getUnitLabel(LengthUnit unit) {
		final int res = getHeightUnitRes(unit);
		if (res != 0) {
			return context.getString(res);
		} else {
			return "";
		}
	}
}
