/*
 * Orders moods by their localized label strings using String.compareTo, so the order is
 * case-sensitive by character code rather than by locale collation.
 */
package com.dorsanex.util;

import android.content.Context;

import com.dorsanex.icons.MoodResources;
import com.dorsanex.model2.Mood;

import java.util.Comparator;

public class MoodLabelComparator implements Comparator<Mood> {

	private Context context;

	public MoodLabelComparator(Context context) {
		this.context = context;
	}

	@Override
	public int compare(Mood mood1, Mood mood2) {
		return context.getString(MoodResources.getMoodRes(mood1)).compareTo(
				context.getString(MoodResources.getMoodRes(mood2)));
	}

}
