/*
 * Lets the user choose the first day of the week, or the phone's setting, from a radio group, and
 * saves the choice into UserSettings. Each radio button's ID is replaced by its index, so the
 * checked ID stored as weekStart is an index into dayLabelIds.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.UserSettings;

public class WeekStartsWithSettingActivity extends GenericAppCompatActivity {
	private RadioGroup weekStartGroup;
	/**
	 * Index 0 means the phone setting, and 1 to 7 mean Sunday to Saturday; the index is the value
	 * that gets saved.
	 */
	private int[] dayLabelIds = { R.string.phone_settings, R.string.weekday_long_sun, R.string.weekday_long_mon,
			R.string.weekday_long_tue, R.string.weekday_long_wed, R.string.weekday_long_thu, R.string.weekday_long_fri,
			R.string.weekday_long_sat };
	
	@Override
	public boolean onSupportNavigateUp() {
		// Up only finishes, without setting a result or saving.
		this.finish();
		return true;
	}

	public void saveWeekStart() {
		UserSettings settings = this.getModel().getUserSettings();
		// getCheckedRadioButtonId returns -1 when no button is checked.
		settings.setWeekStart(weekStartGroup.getCheckedRadioButtonId());
		
		this.getModel().updateSettings(settings, true);
		
		finish();
	}

	public void cancelRecord(View v) {
		finish();
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.week_starts_with_setting);

        final Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.week_starts_with);
        this.setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.weekStartGroup = (RadioGroup) this.findViewById(R.id.week_starts_with_radiogroup);
		for (int i = 0; i < dayLabelIds.length; i++) {
			// The group needs a RadioButton child for each of the eight labels, in this order.
			RadioButton button = (RadioButton) this.weekStartGroup.getChildAt(i);
			button.setText(dayLabelIds[i]);
			// The ID is replaced by the index so that check(weekStart) and getCheckedRadioButtonId
			// work directly with the stored value; for example, Monday is 2.
			button.setId(i);
		}

		int weekStart = this.getModel().getUserSettings().getWeekStart();
		weekStartGroup.check(weekStart);
	}

	/**
	 * onCreateOptionsMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.save_menu, menu);
		return true;
	}

	/**
	 * onOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		if (item.getItemId() == R.id.action_save) {
			saveWeekStart();
		}
		return super.onOptionsItemSelected(item);
	}
}
