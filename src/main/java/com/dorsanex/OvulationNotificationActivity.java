/*
 * Lets the user turn an ovulation reminder on or off and set its time, how many days ahead it
 * fires, and a custom message for each lead-time case. loadSettings copies the profile into
 * fields, and updateViews redraws every widget from those fields. Each edit opens a child screen
 * through startActivityForResult, and onActivityResult writes the returned value back into a field
 * before redrawing. A notification time of 0 encodes "off", and the checkbox is derived from it.
 * saveSettings writes the fields into the profile, switches to it, pushes the named fields
 * remotely, requests a sync and closes the screen.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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

/**
 * Activity for viewing/editing ovulation notification
 */
public class OvulationNotificationActivity extends GenericAppCompatActivity  {
	/**
	 * Mirrors the enabled state: after updateViews it is ticked exactly when notificationTime is
	 * above zero.
	 */
	private CheckBox notificationCheckBox;

	private Button notificationTimeButton;

	private Button daysBeforeButton;

	private TextView ownMessageTextView;

	/**
	 * Minute of the day for the reminder; 0 means no notification, so there is no separate enabled
	 * flag.
	 */
	private int notificationTime;

	/**
	 * Lead time in days: 0 selects the today message, 1 the tomorrow message, and any larger value
	 * the after-X message.
	 */
	private int daysBefore;

	/**
	 * Custom texts for the three lead-time cases; null or empty means the standard string is shown
	 * instead. All three are saved whether or not the box is ticked.
	 */
	private String ownMessageToday;

	private String ownMessageTomorrow;

	private String ownMessageAfterXDays;

	/*
	 * notification checkbox listener ---------------
	 */

	/**
	 * Checkbox listener
	 */
	private void enableNotification() {
		// Clamped to at least 1 because 0 means disabled; a zero from the clock would make
		// updateViews untick the box straight away.
		notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
		daysBefore = 0;
		updateViews();
	}

	/**
	 * Checkbox listener
	 */
	private void disableNotification() {
		notificationTime = 0;
		daysBefore = 0;
		updateViews();
	}

	/**
	 * Set notification checkbox listener
	 * 
	 * @param set
	 */
	private void setCheckListener(boolean set) {
		// Callers detach the listener around programmatic setChecked calls, so that only user taps
		// reach enableNotification or disableNotification.
		if (set) {
			notificationCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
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
	 * Only copies stored values into fields; nothing goes back to the profile until saveSettings.
	 */
	private void loadSettings() {
		Profile profile = getModel().getSettings();
		notificationTime = profile.getOvulationNotificationTime();
		daysBefore = profile.getOvulationNotificationDaysBefore();
		ownMessageToday = profile.getOwnOvulationTodayNotificationText();
		ownMessageTomorrow = profile.getOwnOvulationTomorrowNotificationText();
		ownMessageAfterXDays = profile.getOwnOvulationInXNotificationText();
		updateViews();
	}

	private void updateViews() {
		// Detach first: the setChecked calls below would otherwise fire the listener, and
		// enableNotification would overwrite notificationTime with the current time and call back
		// into updateViews.
		setCheckListener(false);

		// A time of 0 unticks the box and hides the whole settings layout; the other fields keep
		// their values.
		if (notificationTime > 0) {
			notificationCheckBox.setChecked(true);
			findViewById(R.id.ovulation_layout).setVisibility(View.VISIBLE);

			if (notificationTime > 0) {
				notificationTimeButton
						.setText(AppUtil
								.formatTime(this,
										notificationTime));
			} else {
				notificationTimeButton
						.setText(R.string.time_not_specified);
			}

			// For example, daysBefore = 3 shows "3 " followed by the day abbreviation.
			daysBeforeButton.setText(daysBefore + " " + getString(R.string.day_abbrev));

			if (daysBefore == 0) {
				if (StringUtils.isNullOrEmpty(ownMessageToday)) {
					ownMessageTextView.setText(StringUtils
						.quote(getString(R.string.ovulation_should_start_today)));
				}
				else {
					ownMessageTextView.setText(StringUtils.quote(ownMessageToday));
				}
			}
			else if (daysBefore == 1) {
				if (StringUtils.isNullOrEmpty(ownMessageTomorrow)) {
					ownMessageTextView.setText(StringUtils
						.quote(getString(R.string.ovulation_should_start_tommorow)));
				}
				else {
					ownMessageTextView.setText(StringUtils.quote(ownMessageTomorrow));
				}
			}
			else {
				if (StringUtils.isNullOrEmpty(ownMessageAfterXDays)) {
					// Every " X " token, with a space on each side, is replaced by the count, so
					// daysBefore = 3 inserts " 3 "; an X without those spaces is left unchanged.
					ownMessageTextView.setText(StringUtils
						.quote(getString(
							R.string.ovulation_should_start_after_x_days)
							.replace(" X ", " " + daysBefore + " ")));
				}
				else {
					ownMessageTextView.setText(StringUtils.quote(ownMessageAfterXDays));
				}
			}
		} else {
			notificationCheckBox.setChecked(false);
			findViewById(R.id.ovulation_layout).setVisibility(View.GONE);
		}

		// Reattached only after all programmatic changes are done.
		setCheckListener(true);
	}

	@Override
    public boolean onSupportNavigateUp() {
        close();
        return true;
    }

	public void close() {
		finish();
	}
	
	/**
	 * Starts from the model's current profile. When the box is unticked, time and lead days are
	 * stored as 0, but the custom texts are still written.
	 */
	public void saveSettings() {
		Profile newProfile = getModel().getSettings();
		if (notificationCheckBox.isChecked()) {
			newProfile.setOvulationNotificationTime(notificationTime);
			newProfile.setOvulationNotificationDaysBefore(daysBefore);
			newProfile.setOwnOvulationTodayNotificationText(ownMessageToday);
			newProfile.setOwnOvulationTomorrowNotificationText(ownMessageTomorrow);
			newProfile.setOwnOvulationInXNotificationText(ownMessageAfterXDays);
        } else {
			newProfile.setOvulationNotificationTime(0);
			newProfile.setOvulationNotificationDaysBefore(0);
			newProfile.setOwnOvulationTodayNotificationText(ownMessageToday);
			newProfile.setOwnOvulationTomorrowNotificationText(ownMessageTomorrow);
			newProfile.setOwnOvulationInXNotificationText(ownMessageAfterXDays);
        }
		// Order: switch to the updated profile, send it remotely together with the names of the
		// five changed fields, then request a sync before closing.
		getModel().switchProfile(newProfile);
        getModel().updateProfileRemote(
        		newProfile,
        		new String[] {
        			"ovulationNotificationTime",
        			"ovulationNotificationDaysBefore",
        			"ownOvulationTodayNotificationText",
        			"ownOvulationInXNotificationText",
        			"ownOvulationTomorrowNotificationText"});

		getMainApplication().getSyncManager().requestSync();
		finish();		
	}


	/**
	 * Opens a numeric input seeded with the current daysBefore; the value returns through
	 * onActivityResult under REQUEST_DAYS_BEFORE.
	 */
	public void editDaysBefore(View v) {
		StatEntry entry = new StatEntry();
		entry.setTitle(getString(R.string.set_notification_x_days_before));
		entry.setSortOrder(0);
		entry.setCount(100);
		entry.setTotal(daysBefore);
        startDecimalValueInput(entry, REQUEST_DAYS_BEFORE);
	}
	
	/**
	 * Picks which custom message to edit from the current daysBefore, using the same mapping as
	 * updateViews. The standard text is passed along with the custom one.
	 */
	public void editMessageText(View v) {
		Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
		String existingMessage;
		String standardMessage;

		if (daysBefore == 0) {
			existingMessage = ownMessageToday;
			standardMessage = getString(R.string.ovulation_should_start_today);
		}
		else if (daysBefore == 1) {
			existingMessage = ownMessageTomorrow;
			standardMessage = getString(R.string.ovulation_should_start_tommorow);
		}
		else {
			existingMessage = ownMessageAfterXDays;
			standardMessage = getString(
				R.string.ovulation_should_start_after_x_days)
				.replace(" X ", " " + daysBefore + " ");
		}

        intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", standardMessage);
        intent.putExtra("OWN_MESSAGE_TEXT_VALUE", existingMessage);

        startActivityForResult(intent, REQUEST_MESSAGE_TEXT);
	}
	
	/**
	 * Opens the time input seeded with the current notificationTime; the result comes back under
	 * REQUEST_NOTIFICATION_TIME.
	 */
	public void editNotificationTime(View v) {

        Intent intent = new Intent(Screen.TIME_INPUT.actionName(this));
        DataRecord params = new DataRecord();
        params.setTitle(getString(R.string.notification_time));
        params.setValue(notificationTime);
        intent.putExtra("params", params);
        startActivityForResult(intent, REQUEST_NOTIFICATION_TIME);
	}
	
    @Override
    protected void onActivityResult(
    	int requestCode, int resultCode, Intent data) {

        // Cancelled or failed child screens leave the fields and views unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_NOTIFICATION_TIME) {
            	// A missing extra yields 0, which updateViews treats as disabled.
            	notificationTime = data.getIntExtra("result_value", 0);
            }
            else if (requestCode == REQUEST_DAYS_BEFORE) {
        		daysBefore = data.getIntExtra("result_value", 0);
            }
            else if (requestCode == REQUEST_MESSAGE_TEXT) {
            	String message = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");

    			// The message goes into the slot for the current daysBefore; changing the lead
    			// days later switches which slot is shown.
    			if (daysBefore == 0) {
    				ownMessageToday = message;
    			}
    			else if (daysBefore == 1) {
    				ownMessageTomorrow = message;
    			}
    			else {
    				ownMessageAfterXDays = message;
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
		setContentView(R.layout.ovulation_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ovulation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		notificationCheckBox = (CheckBox) findViewById(R.id.notification_checkbox);
		notificationTimeButton = (Button) findViewById(R.id.notification_time_button);
		daysBeforeButton = (Button) findViewById(R.id.days_before_button);
		ownMessageTextView = (TextView) findViewById(R.id.ownMessageText);
		// Must run after the view lookups above, because updateViews uses every one of them.
		loadSettings();
	}

	/**
	 * Request codes that onActivityResult uses to tell the three child screens apart.
	 */
	private static final int REQUEST_NOTIFICATION_TIME = 1;
	private static final int REQUEST_DAYS_BEFORE = 2;
	private static final int REQUEST_MESSAGE_TEXT = 3;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
	       // Saving finishes the activity, but the item is still passed on to the base class.
	       if (itemId == R.id.action_save) {
            saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }
}
