/*
 * Edits or removes the pregnancy test result for one date, given through setParameter before the
 * fragment is shown. onViewCreated loads any stored result and time for that date into the radio
 * buttons and the time field. The time button opens a TimePickerDialog whose onTimeSet callback
 * stores minutes of the day. Saving replaces the stored entry, and removal asks for confirmation
 * first.
 */
package com.dorsanex.fragment;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.PregnancyTestResult;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.TimeUtils;

public class PregnancyTestFragment	extends GenericFragment
   	implements TimePickerDialog.OnTimeSetListener {
	private RadioButton positiveButton;
	private RadioButton negativeButton;
	private Button timeButton;
	/**
	 * Date being edited; onCreateOptionsMenu and onViewCreated both query the data store with it,
	 * so it must be set before the fragment is shown.
	 */
	private SimpleDate parameter;
	/**
	 * Minutes of the day; zero means no time, shown as not specified.
	 */
	private int time;

	private void updateTimeButton() {
		if (time > 0) {
			this.timeButton.setText(AppUtil.formatTime(this.getContext(), this.time));
		} else {
			timeButton.setText(R.string.time_not_specified);
		}
	}

	/**
	 * Yes removes the entry if one exists and then reports through onParameterSaved; No only
	 * dismisses the dialog.
	 */
	public void confirmRemove() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setMessage(R.string.delete_entry_warning);
		alert.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CalendarModel dataStore = getDataStore();
						if (dataStore.hasPregnancyTest(parameter)) {
							dataStore.removePregnancyTest(parameter);
						}
						getMainActivity().onParameterSaved();
					}
				});
		alert.setNeutralButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		alert.show();
	}

	/**
	 * The old entry is removed first so an edit replaces it rather than adding a second one. If
	 * neither radio is checked, result stays null and nothing is added, so saving with no
	 * selection leaves the date with no test.
	 */
	public void saveParameter() {
		CalendarModel dataStore = getDataStore();
		if (dataStore.hasPregnancyTest(parameter)) {
			dataStore.removePregnancyTest(parameter);
		}

		PregnancyTestResult result = null;

		if (positiveButton.isChecked()) {
			result = PregnancyTestResult.POSITIVE;
		}

		if (negativeButton.isChecked()) {
			result = PregnancyTestResult.NEGATIVE;
		}

		if (result != null) {
			getDataStore().addPregnancyTestResult(parameter, result, time);
		}

		getMainActivity().onParameterSavedFromList();
	}

	public void setParameter(SimpleDate newParameter) {
		this.parameter = newParameter;
	}

	/**
	 * The remove item is hidden when the date has no stored test, since there is nothing to
	 * delete.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(MenuIds.edit_parameter, menu);
		if (!getDataStore().hasPregnancyTest(parameter)) {
			menu.setGroupVisible(R.id.group_remove_parameter, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pregnancy_test, container,
				false);
		setHasOptionsMenu(true);

		this.rootView = rootView;
		return rootView;
	}

	/**
	 * Both actions are checked separately, and the item is then passed to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int action = item.getItemId();

		if (action == R.id.action_save_parameter) {
			saveParameter();
		}

		if (action == R.id.action_remove_parameter) {
			confirmRemove();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Converts the picked hour and minute to minutes of the day and redraws the button.
	 */
	public void onTimeSet(TimePicker view, int hour, int minute) {
		time = TimeUtils.toMinutesOfDay(hour, minute);
		updateTimeButton();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View backgroundView = view.findViewById(R.id.background);
		backgroundView.setBackgroundColor(getResources().getColor(R.color.white));
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.pregnancy_test);
		getCompatActivity().setSupportActionBar(toolbar);
		getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.positiveButton = view.findViewById(R.id.positive_radiobutton);
		this.negativeButton = view.findViewById(R.id.negative_radiobutton);
		this.timeButton = view.findViewById(R.id.time_button);

		// Any stored result other than POSITIVE checks the negative button.
		if (getDataStore().hasPregnancyTest(parameter)) {
			if (getDataStore().getPregnancyTestResult(parameter)
					== PregnancyTestResult.POSITIVE) {
				positiveButton.setChecked(true);
			} else {
				negativeButton.setChecked(true);
			}
			time = getDataStore().getPregnancyTestValue(parameter);
		}

		// The click passes null, which setTime does not use.
		Button timeButtonTemp = view.findViewById(R.id.time_button);

		timeButtonTemp.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						setTime(null);
					}
				});

		// Runs after the stored time is loaded so the button shows it; hideAds relies on rootView
		// set in onCreateView.
		updateTimeButton();
		hideAds();
	}

	/**
	 * The picker opens at the stored time if one is set, otherwise at the current time, and uses
	 * the device's 24-hour setting.
	 */
	public void setTime(View view) {
		// Use the current time as the default values for the picker
		final Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		if (time > 0) {
			hour = TimeUtils.getHours(time);
			minute = TimeUtils.getMinutes(time);
		}

		// Show a time picker preset to the chosen time
		TimePickerDialog dialog = new TimePickerDialog(getContext(),
				this,
				hour,
				minute,
				DateFormat.is24HourFormat(getContext()));
		dialog.show();
	}
}
