/*
 * Edits the period reminder of the current profile: a time of day in minutes, where 0 means off, a
 * number of days before the expected start, and optional custom texts for the same day, the day
 * before, and more days before. loadSettings copies the profile into fields, and every change ends
 * in updateViews, which redraws the screen. The time, days and text editors are started for a
 * result with request codes 1, 2 and 3, and onActivityResult writes each returned value into the
 * matching field. saveSettings writes the fields back, pushes them to the remote profile, requests
 * a sync and closes the screen.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.Profile;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;
import com.dorsanex.view.StatEntry;

public class MenstruationNotificationActivity extends GenericAppCompatActivity {
	/**
	 * Minutes since midnight; 0 means the reminder is off and hides the settings block.
	 */
	private int notificationTime;
	private int daysBefore;
	private CheckBox notificationCheckbox;
	private Button notificationTimeButton;
	private Button daysBeforeButton;
	/**
	 * Custom texts for daysBefore 0, 1, and 2 or more; a null or empty text means the standard
	 * message is shown.
	 */
	private String todayMessageText;
	private String tomorrowMessageText;
	private String futureMessageText;
	private TextView ownMessageText;
	
	private void enableNotification() {
		// Kept at 1 or more, because 0 means off: if the current minute of day is 0, the time
		// becomes 1 instead of switching the reminder straight back off.
		notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
		daysBefore = 1;
		updateViews();
	}

	private void disableNotification() {
		notificationTime = 0;
		daysBefore = 0;
		updateViews();
	}

	private void setCheckListenerEnabled(boolean b) {
		if (b) {
			notificationCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						enableNotification();
					} else {
						disableNotification();
					}
				}			
			});
		} else {
			notificationCheckbox.setOnCheckedChangeListener(null);
		}
	}
	
	private void loadSettings() {
		Profile s = getModel().getSettings();
		notificationTime = s.getPeriodNotificationTime();
		daysBefore = s.getPeriodNotificationDaysBefore();
		todayMessageText = s.getOwnPeriodTodayNotificationText();
		tomorrowMessageText = s.getOwnPeriodTomorrowNotificationText();
		futureMessageText = s.getOwnPeriodInXNotificationText();
		updateViews();
	}

	private void updateViews() {
		// The listener is detached while setChecked runs; otherwise this programmatic change would
		// call enable or disable and overwrite the loaded time and days.
		setCheckListenerEnabled(false);
		if (notificationTime > 0) {
			notificationCheckbox.setChecked(true);
			findViewById(R.id.menstruation_layout).setVisibility(View.VISIBLE);
			if (notificationTime > 0) {
				String formattedTime = AppUtil.formatTime(this, notificationTime);
				notificationTimeButton.setText(formattedTime);
			} else {
				notificationTimeButton.setText(R.string.time_not_specified);
			}
			// With daysBefore 3, for example, the button reads "3 " followed by the day
			// abbreviation.
			daysBeforeButton.setText(daysBefore + " " + getString(R.string.day_abbrev));
			if (daysBefore == 0) {
				if (StringUtils.isNullOrEmpty(todayMessageText)) {
					ownMessageText.setText(StringUtils.quote(getString(R.string.your_cycle_should_start_today)));
				} else {
					ownMessageText.setText(StringUtils.quote(todayMessageText));
				}
			} else if (daysBefore == 1) {
				if (StringUtils.isNullOrEmpty(tomorrowMessageText)) {
					ownMessageText.setText(StringUtils.quote(getString(R.string.your_cycle_should_start_tommorow)));
				} else {
					ownMessageText.setText(StringUtils.quote(tomorrowMessageText));
				}
			} else {
				if (StringUtils.isNullOrEmpty(futureMessageText)) {
					// The standard text has " X " replaced by the day count, so with daysBefore 3,
					// " X " becomes " 3 ".
					ownMessageText.setText(StringUtils.quote(getString(R.string.your_cycle_should_start_after_x_days).replace(" X ", " " + daysBefore + " ")));
				} else {
					ownMessageText.setText(StringUtils.quote(futureMessageText));
				}
			}
		} else {
			notificationCheckbox.setChecked(false);
			findViewById(R.id.menstruation_layout).setVisibility(View.GONE);
		}
		setCheckListenerEnabled(true);
	}

	@Override
	public boolean onSupportNavigateUp() {
		closeScreen();
		return true;
	}
	
	public void closeScreen() {
		finish();
	}

	public void saveSettings() {
		Profile s = getModel().getSettings();
		if (notificationCheckbox.isChecked()) {
			s.setPeriodNotificationTime(notificationTime);
			s.setPeriodNotificationDaysBefore(daysBefore);
			s.setOwnPeriodTodayNotificationText(todayMessageText);
			s.setOwnPeriodTomorrowNotificationText(tomorrowMessageText);
			s.setOwnPeriodInXNotificationText(futureMessageText);
		} else {
			// With the box unchecked, time and days are stored as 0, but the custom texts are
			// still saved.
			s.setPeriodNotificationTime(0);
			s.setPeriodNotificationDaysBefore(0);
			s.setOwnPeriodTodayNotificationText(todayMessageText);
			s.setOwnPeriodTomorrowNotificationText(tomorrowMessageText);
			s.setOwnPeriodInXNotificationText(futureMessageText);
		}
		// The names list the profile fields this save changed; the sync request and switchProfile
		// follow before the screen closes.
		getModel().updateProfileRemote(s, new String[] {
				"periodNotificationTime",
				"periodNotificationDaysBefore",
				"ownPeriodTodayNotificationText",
				"ownPeriodTomorrowNotificationText",
				"ownPeriodInXNotificationText"
				});
		getMainApplication().getSyncManager().requestSync();
		getModel().switchProfile(s);
		finish();
	}

	public void editDaysBefore(View view) {
		// The days editor gets the current value as its total and 100 as its count;
		// onActivityResult reads request code 2 as the new days value.
		StatEntry value = new StatEntry();
		value.setTitle(getString(R.string.set_notification_x_days_before));
		value.setSortOrder(0);
		value.setCount(100);
		value.setTotal(daysBefore);
		startDecimalValueInput(value, 2);
	}

	public void editMessageText(View view) {
		Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
		String standardMessageText = "";
		String ownMessageText = "";
		// The text being edited is chosen by the current daysBefore, and onActivityResult stores
		// the result into the bucket matching daysBefore.
		if (daysBefore == 0) {
			standardMessageText = getString(R.string.your_cycle_should_start_today);
			ownMessageText = todayMessageText;
		} else if (daysBefore == 1) {
			standardMessageText = getString(R.string.your_cycle_should_start_tommorow);
			ownMessageText = tomorrowMessageText;
		} else {
			standardMessageText = getString(R.string.your_cycle_should_start_after_x_days).replace(" X ", " " + daysBefore + " ");
			ownMessageText = futureMessageText;
		}
		intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", standardMessageText);
		intent.putExtra("OWN_MESSAGE_TEXT_VALUE", ownMessageText);
		startActivityForResult(intent, 3);
	}

	public void editNotificationTime(View view) {
		Intent intent = new Intent(Screen.TIME_INPUT.actionName(this));
		DataRecord data = new DataRecord();
		data.setTitle(getString(R.string.notification_time));
		data.setValue(notificationTime);
		intent.putExtra("params", data);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. A missing int extra reads as 0, so a time
		// result of 0 switches the reminder off in updateViews.
		if (resultCode == RESULT_OK) {  
		    if (requestCode == 1) {
				int time = data.getIntExtra("result_value", 0);
				notificationTime = time;
		    } else if (requestCode == 2) {
				int value = data.getIntExtra("result_value", 0);
				daysBefore = value;
		    } else if (requestCode == 3) {
				String ownMessageText = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
				if (daysBefore == 0) {
					todayMessageText = ownMessageText;
				} else if (daysBefore == 1) {
					tomorrowMessageText = ownMessageText;
				} else {
					futureMessageText = ownMessageText;
				}
		    }
			updateViews();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
		setContentView(R.layout.menstruation_notification);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.menstruation);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		notificationCheckbox = (CheckBox) findViewById(R.id.notification_checkbox);
		notificationTimeButton = (Button) findViewById(R.id.notification_time_button);
		daysBeforeButton = (Button) findViewById(R.id.days_before_button);
		ownMessageText = (TextView) findViewById(R.id.ownMessageText);
		loadSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuIds.save_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			saveSettings();
		}
		return super.onOptionsItemSelected(item);
	}

}
