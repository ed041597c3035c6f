package com.dorsanex.view;

import com.dorsanex.model2.TrackableItem;

/**
 * Called with the item and a resource id supplied by the caller.
 */
public interface ItemClickListener {
	void onIntensityUpdate(TrackableItem item, int resourceId);
}
