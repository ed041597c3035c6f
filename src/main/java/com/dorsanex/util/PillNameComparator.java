/*
 * Orders trackable items by their localized pill name strings via String.compareTo, which is
 * case-sensitive and compares character codes, not locale collation.
 */
package com.dorsanex.util;

import android.content.Context;

import com.dorsanex.icons.PillResources;
import com.dorsanex.model2.TrackableItem;

import java.util.Comparator;

public class PillNameComparator implements Comparator<TrackableItem> {

	private Context context;

	public PillNameComparator(Context context) {
		this.context = context;
	}

	@Override
	public int compare(TrackableItem symptom1, TrackableItem symptom2) {
		return context.getString(PillResources.getNameRes(symptom1)).compareTo(
				context.getString(PillResources.getNameRes(symptom2)));
	}

}
