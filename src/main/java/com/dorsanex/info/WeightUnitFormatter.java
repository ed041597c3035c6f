/*
 * Turns a WeightUnit into its localized abbreviation through the constructor's Context; label and
 * format return the same text.
 */
package com.dorsanex.info;

import android.content.Context;

import com.dorsanex.R;
import com.dorsanex.model2.UnitLabeler;
import com.dorsanex.model2.WeightUnit;

public class WeightUnitFormatter implements UnitLabeler {
	private Context context;

	public WeightUnitFormatter(Context context) {
		this.context = context;
	}
	
	private int getWeightUnitRes(WeightUnit unit) {
		if (unit == WeightUnit.KILOGRAM) {
			return R.string.kg;
		} else if (unit == WeightUnit.POUND) {
			return R.string.lb;
		} else if (unit == WeightUnit.STONE) {
			return R.string.st;
		} else {
			// 0 stands for no string; label returns an empty string for it, since 0 is not a valid
			// resource id to look up.
			return 0;
		}
	}
	
	@Override
	public String label(WeightUnit unit) {
		final int res = getWeightUnitRes(unit);
		if (res != 0) {
			return context.getString(res);
		} else {
			return "";
		}
	}

	public String format(WeightUnit unit) {
		return label(unit);
	}
}
