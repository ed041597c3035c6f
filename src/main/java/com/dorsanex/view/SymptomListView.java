/*
 * Wraps a single vertical ListView backed by SymptomListAdapter2. Every public method delegates to
 * that adapter by row position: reading and setting intensity, getting the row's TrackableItem,
 * filtering by text, and loading all symptoms or those from the last three or six months.
 */
package com.dorsanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorsanex.adapter.SymptomListAdapter2;
import com.dorsanex.model2.TrackableItem;

public class SymptomListView extends LinearLayout {
	private SymptomListAdapter2 adapter;
	private ListView listView;
	
	public SymptomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		
		this.adapter = new SymptomListAdapter2(this.getContext());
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
	
	public TrackableItem getSymptom(int position) {
		// The cast expects every adapter row to be a TrackableItem.
		return (TrackableItem)adapter.getItem(position);
	}

	public void filterSymptoms(String filter) {
		this.adapter.filter(filter);
	}

	public void setSymptomAt(int position, int value) {
		this.adapter.setIntensity(position, value);
	}

	public void showAllSymptoms() {
		this.adapter.populateSymptoms();
	}

	public void showLastThreeMonths() {
		this.adapter.loadSymptomsThreeMonthsAgo();
	}

	public int getSymptomCount() {
		// The count reflects whatever filter or load was applied last.
		return this.adapter.getCount();
	}

	public void showLastSixMonths() {
		this.adapter.loadSymptomsSixMonthsAgo();
	}
}
