/*
 * Lets the user choose the first day of the week and stores the choice in the user settings.
 * onViewCreated labels the radio group's buttons from weekdayNames and sets each button's id to
 * its position, so the checked id is the stored setting. The save action writes that id back and
 * leaves the screen.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model2.UserSettings;

public class WeekStartEditor extends GenericFragment {
	/**
	 * Label resources ordered by stored value: index 0 labels the phone-settings choice, followed
	 * by Sunday through Saturday.
	 */
	private int[] weekdayNames = {R.string.phone_settings, R.string.weekday_long_sun, R.string.weekday_long_mon,
		R.string.weekday_long_tue, R.string.weekday_long_wed, R.string.weekday_long_thu, R.string.weekday_long_fri,
		R.string.weekday_long_sat};
	private RadioGroup weekStartGroup;

	public void saveWeekStart() {
		UserSettings settings = getDataStore().getUserSettings();
		// getCheckedRadioButtonId returns -1 when no button is checked, and that value would then
		// be stored.
		settings.setWeekStart(weekStartGroup.getCheckedRadioButtonId());
		getDataStore().updateSettings(settings, true);
		popBackStack();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(MenuIds.save_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.week_starts_with_setting, container, false);

		setHasOptionsMenu(true);
		
		this.rootView = view;
		
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			saveWeekStart();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		view.findViewById(R.id.background).setBackgroundColor(
				getResources().getColor(R.color.white));
		
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.week_starts_with);
		getCompatActivity().setSupportActionBar(toolbar);
		getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		weekStartGroup = (RadioGroup) view.findViewById(R.id.week_starts_with_radiogroup);
		
		// Each button's id is its index, which is the stored week start value
		for (int i = 0; i < weekdayNames.length; i++) {
			// The layout's radio group must hold at least eight RadioButton children in this
			// order. getChildAt gives null past the last child, and setText would then fail.
			RadioButton button = (RadioButton) weekStartGroup.getChildAt(i);
			button.setText(weekdayNames[i]);
			button.setId(i);
		}
		
		int weekStart = getDataStore().getUserSettings().getWeekStart();
		// A stored value from 0 to 7 checks the matching button. This runs after the ids are
		// reassigned, because before that the buttons carry the layout's own ids.
		weekStartGroup.check(weekStart);
	}
}
