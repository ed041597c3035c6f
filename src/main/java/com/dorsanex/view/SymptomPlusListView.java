/*
 * Wraps a vertical ListView backed by SymptomListAdapter, with every method delegating by row
 * position. Rows may be ItemHolder objects whose owner is the symptom. When intensity is set, the
 * item is passed along with the value.
 */
package com.dorsanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorsanex.adapter.SymptomListAdapter;
import com.dorsanex.model2.ItemHolder;
import com.dorsanex.model2.TrackableItem;

public class SymptomPlusListView extends LinearLayout {
	private SymptomListAdapter adapter;
	private ListView listView;
	
	public SymptomPlusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		
		this.adapter = new SymptomListAdapter(this.getContext());
		this.listView = new ListView(getContext());
		LinearLayout.LayoutParams listParams =
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		this.listView.setLayoutParams(listParams);
		this.listView.setAdapter(adapter);
		this.listView.setDividerHeight(0);
		
		this.addView(listView);
	}

	public int getIntensityAt(int position) {
		return adapter.getIntensity(position);
	}
	
	/**
	 * Returns the owner of ItemHolder rows and null for any other row object, so callers must
	 * handle null.
	 */
	public TrackableItem getSymptom(int position) {
		Object l = adapter.getItem(position);
		if (l instanceof ItemHolder) {
			return ((ItemHolder)l).getOwner();
		}
		return null;
	}

	/**
	 * The adapter gets the item too, so it can record which symptom the value belongs to.
	 */
	public void setSymptomAt(int position, int value, TrackableItem item) {
		this.adapter.setIntensityAndType(position, value, item);
	}

	public int getSymptomCount() {
		return this.adapter.getCount();
	}
}
