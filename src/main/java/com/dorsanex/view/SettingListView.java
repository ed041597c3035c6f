/*
 * Shows settings as a white ListView without dividers, backed by a SettingListAdapter. Clicking a
 * row passes that row's SettingsItem to the registered OptionSelectionListener. The adapter is
 * refreshed whenever the window gains or loses focus.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorsanex.adapter.SettingListAdapter;
import com.dorsanex.model2.SettingsItem;
import com.dorsanex.util.OptionSelectionListener;

public class SettingListView extends LinearLayout {
	private ListView listView;
	private SettingListAdapter settingAdapter;
	private OptionSelectionListener settingItemListener;

	public SettingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		this.listView = new ListView(getContext());
		this.listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		this.addView(this.listView);
		this.listView.setBackgroundColor(Color.WHITE);
		this.listView.setDividerHeight(0);

		this.settingAdapter = new SettingListAdapter(getContext());
		this.listView.setAdapter(this.settingAdapter);

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The cast expects the adapter to return SettingsItem rows; with no listener set,
				// clicks are ignored.
				SettingsItem option = (SettingsItem) parent.getAdapter().getItem(position);
				if (SettingListView.this.settingItemListener != null)
					SettingListView.this.settingItemListener.onOptionSelected(option);
			}
		});
	}

	/**
	 * Runs on both focus gain and focus loss, so the rows are re-read when returning from another
	 * screen.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		this.settingAdapter.refresh();
	}

	/**
	 * Replaces any earlier listener; null turns click forwarding off.
	 */
	public void setSettingItemSelectedListener(OptionSelectionListener settingItemListener) {
		this.settingItemListener = settingItemListener;
	}
}
