/*
 * Edits the breast self-exam reminder settings held in four fields: loadSettings fills them from
 * the stored profile in onCreate, the check box and radio handlers rewrite them, and refreshViews
 * redraws every widget from them. Time, days and message are edited in separate input fragments
 * opened through the main activity, and the public setters store values into the fields without
 * redrawing. Saving copies the fields into the profile, switches the data store to it, sends four
 * named fields remotely, requests a sync and pops the back stack. A notification time of zero
 * means the reminder is off, and a positive daysAfter selects the days-after mode over the
 * day-of-month mode.
 */
package com.dorsanex.contraceptive.patch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.fragment.DecimalInputFragment;
import com.dorsanex.fragment.GenericFragment;
import com.dorsanex.fragment.MessageTextFragment;
import com.dorsanex.fragment.TimeInputFragment;
import com.dorsanex.model2.Profile;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;
import com.dorsanex.view.StatEntry;

public class BreastSelfExamFragment extends GenericFragment {
	private CheckBox notificationCheckBox;
	private TextView daysText;
	private TextView messageText;
	private Button daysButton;
	private Button notificationTimeButton;
	private RadioButton daysAfterRadio;
	private RadioButton dayOfMonthRadio;
	/**
	 * Minutes of the day for the reminder; zero is read as disabled by refreshViews and
	 * saveSettings.
	 */
	private int notificationTime;

	/**
	 * The mode handlers leave at most one of these two nonzero, and refreshViews and
	 * showDaysDialog choose the mode by daysAfter > 0 alone.
	 */
	private int daysAfter;
	private int dayOfMonth;
	/**
	 * Custom reminder text; null or empty makes refreshViews show the default message instead.
	 */
	private String ownText;

	/**
	 * Zeroing daysAfter is what makes refreshViews show day-of-month mode; the day starts at 1.
	 */
	private void selectDayOfMonth() {
		daysAfter = 0;
		dayOfMonth = 1;
		refreshViews();
	}

	/**
	 * Switching to days-after mode starts at 7 days and clears the day of month.
	 */
	private void selectDaysAfter() {
		daysAfter = 7;
		dayOfMonth = 0;
		refreshViews();
	}

	/**
	 * Math.max keeps the time at least 1 so that a current time of 0 still counts as enabled; for
	 * example a result of 0 is stored as 1.
	 */
	private void enableNotification() {
		notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
		daysAfter = 7;
		dayOfMonth = 0;
		refreshViews();
	}

	/**
	 * Zeroing all three values makes refreshViews hide the settings layout and saveSettings store
	 * the reminder as off.
	 */
	private void disableNotification() {
		notificationTime = 0;
		daysAfter = 0;
		dayOfMonth = 0;
		refreshViews();
	}

	/**
	 * Detaching matters because refreshViews calls setChecked; a live listener would run
	 * enableNotification or disableNotification, overwrite the loaded fields and call refreshViews
	 * again.
	 */
	private void bindCheckListener(boolean bind) {
		if (bind) {
			notificationCheckBox
					.setOnCheckedChangeListener(
							new CompoundButton.OnCheckedChangeListener() {
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										enableNotification();
									} else {
										disableNotification();
									}
								}
							});
		} else {
			notificationCheckBox.setOnCheckedChangeListener(null);
		}
	}

	/**
	 * Only the isChecked == true call acts, so the false event from the other radio button being
	 * unchecked is ignored.
	 */
	private void bindModeListeners(boolean bind) {
		if (bind) {
			daysAfterRadio
					.setOnCheckedChangeListener(
							new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										selectDaysAfter();
									}
								}
							});

			dayOfMonthRadio
					.setOnCheckedChangeListener(
							new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										selectDayOfMonth();
									}
								}
							});
		} else {
			daysAfterRadio.setOnCheckedChangeListener(null);
			dayOfMonthRadio.setOnCheckedChangeListener(null);
		}
	}

	/**
	 * Reads the profile once; afterwards the fields are the working copy until saveSettings writes
	 * them back.
	 */
	private void loadSettings() {
		Profile settings = getDataStore().getSettings();
		notificationTime = settings.getBreastSelfExamNotificationTime();
		daysAfter = settings.getBreastSelfExamDaysAfter();
		dayOfMonth = settings.getBreastSelfExamMonthDay();
		ownText = settings.getOwnBreastNotificationText();
	}

	/**
	 * Listeners are detached first so the setChecked calls below do not fire the handlers;
	 * checking the box, for example, would otherwise replace a loaded time with the current time.
	 */
	private void refreshViews() {
		bindCheckListener(false);
		bindModeListeners(false);

		if (notificationTime > 0) {
			notificationCheckBox.setChecked(true);
			rootView.findViewById(R.id.breast_self_exam_layout)
					.setVisibility(View.VISIBLE);
			if (notificationTime > 0) {
				notificationTimeButton.setText(
						AppUtil.formatTime(this.getContext(), notificationTime));
			} else {
				notificationTimeButton.setText(R.string.time_not_specified);
			}

			// When both daysAfter and dayOfMonth are zero, this falls to day-of-month mode and the
			// button shows "0".
			if (daysAfter > 0) {
				daysAfterRadio.setChecked(true);
				dayOfMonthRadio.setChecked(false);
				daysText.setText(getString(R.string.x_days_after_cycle_starts));
				daysButton.setText(daysAfter + " " + getString(R.string.day_abbrev));
			} else {
				daysAfterRadio.setChecked(false);
				dayOfMonthRadio.setChecked(true);
				daysText.setText(getString(R.string.set_day_of_the_month));
				daysButton.setText(dayOfMonth + " " + getString(R.string.day_abbrev));
			}

			if (StringUtils.isNullOrEmpty(ownText)) {
				messageText.setText(StringUtils.quote(
						getString(R.string.do_a_breast_self_exam)));
			} else {
				messageText.setText(StringUtils.quote(ownText));
			}
		} else {
			notificationCheckBox.setChecked(false);
			rootView.findViewById(R.id.breast_self_exam_layout).setVisibility(View.GONE);
		}

		// Listeners are reattached only after every widget matches the fields, so later changes
		// come from the user alone.
		bindCheckListener(true);
		bindModeListeners(true);
	}

	/**
	 * Neither this nor the other setters redraw; the new value appears at the next refreshViews
	 * call, such as in onViewCreated.
	 */
	public void setDaysAfter(int newDaysAfter) {
		this.daysAfter = newDaysAfter;
	}

	public void setDayOfMonth(int newDayOfMonth) {
		this.dayOfMonth = newDayOfMonth;
	}

	/**
	 * Builds the picker arguments by mode: with daysAfter = 7 the title is the days-after text,
	 * count 15, total 7 and tag "BREAST_EXAM_DAYS_AFTER_TAG"; in day-of-month mode the count is
	 * 31. The same tag is passed as the argument key and the fragment tag.
	 */
	public void showDaysDialog() {
		StatEntry params = new StatEntry();
		params.setSortOrder(1);
		String tag;
		if (daysAfter > 0) {
			params.setTitle(getString(R.string.x_days_after_cycle_starts));
			params.setCount(15);
			params.setTotal(daysAfter);
			tag = "BREAST_EXAM_DAYS_AFTER_TAG";
		} else {
			params.setTitle(getString(R.string.set_day_of_the_month));
			params.setCount(31);
			params.setTotal(dayOfMonth);
			tag = "BREAST_EXAM_DAY_OF_MONTH_TAG";
		}

		GenericFragment fragment = new DecimalInputFragment();
		fragment.setListParams(params, tag);
		getMainActivity().showSettingsFragment(fragment, tag);
	}

	/**
	 * Passes both the default and the custom text, so the message editor can show either.
	 */
	public void showMessageDialog() {
		String standardText = getString(R.string.do_a_breast_self_exam);
		String ownText = this.ownText;
		GenericFragment fragment = new MessageTextFragment();
		fragment.setTextParams(standardText, ownText, "BREAST_EXAM_TEXT_TAG");
		getMainActivity().showSettingsFragment(fragment, "BREAST_EXAM_TEXT_TAG");
	}

	/**
	 * Passes the current notification time as the editor's starting value.
	 */
	public void showTimeDialog() {
		DataRecord params = new DataRecord();
		params.setTitle(getString(R.string.notification_time));
		params.setValue(notificationTime);
		GenericFragment fragment = new TimeInputFragment();
		fragment.setEditParams(params, "BREAST_EXAM_TIME_TAG");
		getMainActivity().showSettingsFragment(fragment, "BREAST_EXAM_TIME_TAG");
	}

	/**
	 * When the reminder is off, time and both day values are stored as zero but ownText is still
	 * kept. The local profile is switched before the remote update and sync request, and the back
	 * stack is popped last.
	 */
	public void saveSettings() {
		Profile originalSettings = getDataStore().getSettings();
		if (notificationTime > 0) {
			originalSettings.setBreastSelfExamNotificationTime(notificationTime);
			originalSettings.setBreastSelfExamDaysAfter(daysAfter);
			originalSettings.setBreastSelfExamMonthDay(dayOfMonth);
			originalSettings.setOwnBreastNotificationText(ownText);
		} else {
			originalSettings.setBreastSelfExamNotificationTime(0);
			originalSettings.setBreastSelfExamMonthDay(0);
			originalSettings.setBreastSelfExamDaysAfter(0);
			originalSettings.setOwnBreastNotificationText(ownText);
		}

		getDataStore().switchProfile(originalSettings);
		getDataStore().updateProfileRemote(
				originalSettings,
				new String[]{
						"breastSelfExamNotificationTime",
						"breastSelfExamNotificationDaysAfter",
						"breastSelfExamNotificationMonthDay",
						"ownBreastNotificationText"});
		getMainApplication().getSyncManager().requestSync();
		popBackStack();
	}

	public void setText(String ownText) {
		this.ownText = ownText;
	}


	public void setTime(int notificationTime) {
		this.notificationTime = notificationTime;
	}

	/**
	 * Loading here rather than in onCreateView means that when the view is rebuilt on returning
	 * from the back stack, the fields keep unsaved edits.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadSettings();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(MenuIds.save_menu, menu);
	}

	/**
	 * rootView is stored in the inherited field because refreshViews looks up the settings layout
	 * through it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.breast_self_exam_notification,
				container,
				false);
		setHasOptionsMenu(true);
		this.rootView = rootView;
		return rootView;
	}

	/**
	 * Saving also pops this fragment; the item is then still passed to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int action = item.getItemId();
		if (action == R.id.action_save) {
			saveSettings();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finds all widgets and sets the click listeners before the final refreshViews, which uses
	 * every widget field.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View backgroundView = view.findViewById(R.id.background);
		backgroundView.setBackgroundColor(getResources().getColor(R.color.white));
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.breast_self_exam);
		getCompatActivity().setSupportActionBar(toolbar);
		getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		notificationCheckBox = view.findViewById(R.id.notification_checkbox);
		daysAfterRadio = view.findViewById(R.id.days_after_radiobutton);
		dayOfMonthRadio = view.findViewById(R.id.day_of_month_radiobutton);
		daysButton = view.findViewById(R.id.days_button);
		daysText = view.findViewById(R.id.days_text);
		notificationTimeButton = view.findViewById(R.id.notification_time_button);
		messageText = view.findViewById(R.id.ownMessageText);

		Button daysButtonTemp = view.findViewById(R.id.days_button);
		daysButtonTemp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDaysDialog();
			}
		});

		notificationTimeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTimeDialog();
			}
		});

		Button messageButtonTemp1 = view.findViewById(R.id.messageTextSetButton);
		messageButtonTemp1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMessageDialog();
			}
		});

		refreshViews();
	}
}
