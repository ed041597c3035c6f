/*
 * Asks for a time of day and returns it to the caller as minutes of the day, under the extra
 * "result_value". The "params" extra, a DataRecord, supplies the toolbar title, an optional
 * subtitle and the starting value. The set action in the menu triggers returnTime, and Up cancels
 * with RESULT_CANCELED.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;

import java.util.Calendar;

public class TimeInputActivity extends GenericAppCompatActivity {
	private TimePicker timePicker;

	@Override
	public boolean onSupportNavigateUp() {
		this.cancel();
		return true;
	}

	/**
	 * cancel
	 */
	public void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * returnTime
	 */
	public void returnTime() {
		Intent intent = new Intent();
		// The picker's hour and minute are combined by TimeUtils.toMinutesOfDay, and the caller
		// reads the result from "result_value".
		int value = TimeUtils.toMinutesOfDay(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		intent.putExtra("result_value", value);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.time_input);
		this.timePicker = (TimePicker) this.findViewById(R.id.timepicker);
		TextView descriptionView = (TextView) this
				.findViewById(R.id.description_textview);
		// params must be present; its title, subtitle and value are all read below.
		DataRecord param = (DataRecord) this.getIntent().getSerializableExtra(
				"params");

        final Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(param.getTitle());
        this.setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (param.getSubtitle() != null) {
			descriptionView.setText(param.getSubtitle());
		} else {
			descriptionView.setVisibility(View.GONE);
		}

		Calendar now = Calendar.getInstance();

        int hours = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);
        // A stored value of 0 or less counts as unset, so the picker opens at the current time
        // instead.
        if (param.getValue() > 0) {
            hours = TimeUtils.getHours(param.getValue());
            minutes = TimeUtils.getMinutes(param.getValue());
        }

		// The hour and minute are set while the picker is in 24-hour mode, and the device's own
		// 12- or 24-hour format is applied afterwards.
		this.timePicker.setIs24HourView(Boolean.TRUE);
		this.timePicker.setCurrentHour(hours);
		this.timePicker.setCurrentMinute(minutes);
		this.timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
	}
	
	/**
	 * onCreateOptionsMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.set_menu, menu);
		return true;
	}
	
	/**
	 * onOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
        if (item.getItemId() == R.id.action_set) {
        	this.returnTime();
        }
        return super.onOptionsItemSelected(item);
	}
}
