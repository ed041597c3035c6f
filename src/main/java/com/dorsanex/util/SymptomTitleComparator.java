/*
 * Orders trackable items by localized symptom title via String.compareTo, a case-sensitive
 * character-code order. The held Context resolves each title on every comparison.
 */
package com.dorsanex.util;

import android.content.Context;

import com.dorsanex.icons.SymptomResources;
import com.dorsanex.model2.TrackableItem;

import java.util.Comparator;

public class SymptomTitleComparator implements Comparator<TrackableItem> {

	private Context context;

	public SymptomTitleComparator(Context context) {
		this.context = context;
	}

	@Override
	public int compare(TrackableItem symptom1, TrackableItem symptom2) {
		return context.getString(SymptomResources.getSymptomTitleRes(symptom1)).compareTo(
				context.getString(SymptomResources.getSymptomTitleRes(symptom2)));
	}

}
