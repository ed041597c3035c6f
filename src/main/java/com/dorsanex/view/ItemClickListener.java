package com.dorsanex.view;

import com.dorsanex.model2.TrackableItem;

/**
 * Called with the symptom and its new intensity.
 */
public interface ItemClickListener {
	void onIntensityUpdate(TrackableItem item, int value);
}
