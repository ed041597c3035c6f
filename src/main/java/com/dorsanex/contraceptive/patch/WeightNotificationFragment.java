/*
 * Shows a screen where the user turns a weight reminder on or off and picks its time of day, then
 * stores that choice in the profile. onCreateView inflates the layout and turns on the options
 * menu. onViewCreated binds the checkbox and time picker and fills them from the stored profile.
 * The save menu item calls saveNotification, which writes the time, asks the reminder scheduler to
 * reschedule and leaves the screen, while the checkbox controls the picker's visibility through
 * setTimeVisible.
 */
package com.dorsanex.contraceptive.patch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.fragment.GenericFragment;
import com.dorsanex.model2.Profile;
import com.dorsanex.util.TimeUtils;

public class WeightNotificationFragment extends GenericFragment {

	private CheckBox notificationCheckBox;
	private TimePicker notificationTimePicker;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.weight_notification, container, false);
		// Without this call the fragment's onCreateOptionsMenu is never invoked, so the save
		// action would not appear.
		setHasOptionsMenu(true);
		// setTimeVisible looks up the time label through rootView, so rootView must be set here,
		// before onViewCreated runs.
		rootView = v;
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(MenuIds.save_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.action_save) {
			saveNotification();
		}
		// Saving does not consume the event: the item is still passed to the superclass, and the
		// superclass's result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	public void saveNotification() {
		final Profile profile = getDataStore().getProfile();
		if (notificationCheckBox.isChecked()) {
			// Clearing focus commits a value that is still being typed into the picker, so the
			// reads below see it.
			notificationTimePicker.clearFocus();
			profile.setWeightNotificationTime(
					TimeUtils.toMinutesOfDay(
							notificationTimePicker.getCurrentHour(), 
							notificationTimePicker.getCurrentMinute()));
		} else {
			// When the box is unchecked, 0 is written in place of a time, whatever the picker
			// shows.
			profile.setWeightNotificationTime(0);
		}
		getDataStore().setProfile(profile);
		getDataStore().updateProfile(profile, new String[] { "weightNotificationTime" });
		getMainApplication().getReminderScheduler().reschedule();
		popBackStack();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
		final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.weight);
	    getCompatActivity().setSupportActionBar(toolbar);
	    getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		notificationCheckBox = (CheckBox) view.findViewById(R.id.notification_checkbox);
		notificationTimePicker = (TimePicker) view.findViewById(R.id.notification_time_timepicker);
		
		// set current notification time
		Profile profile = getDataStore().getProfile();
		// The initial state is applied before the listener is attached, so visibility is set by
		// hand in both branches.
		if (profile.hasWeightNotification()) {
			notificationCheckBox.setChecked(true);
			notificationTimePicker.setCurrentHour(TimeUtils.getHours(profile.getWeightNotificationTime()));
			notificationTimePicker.setCurrentMinute(TimeUtils.getMinutes(profile.getWeightNotificationTime()));
			setTimeVisible(true);
		} else {
			setTimeVisible(false);
		}
		notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setTimeVisible(isChecked);
			}
		});
	}
	
	private void setTimeVisible(boolean value) {
		if (value) {
			notificationTimePicker.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.notification_time_textview).setVisibility(View.VISIBLE);
		} else {
			notificationTimePicker.setVisibility(View.GONE);
			rootView.findViewById(R.id.notification_time_textview).setVisibility(View.GONE);
		}
	}
}
