/*
 * Edits an injection reminder: whether it is on, the notification time, the first injection date
 * and an optional own message. The state lives in three fields loaded from the Profile, and a
 * notificationTime above 0 means the reminder is on. updateView redraws the checkbox and detail
 * section from these fields after every change. The edit methods open sub-activities with request
 * codes 1 (date), 2 (time) and 3 (message), whose results update the fields in onActivityResult;
 * only the save action writes them to the Profile and reschedules notifications.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;
import com.dorsanex.view.DayHolder;

public class DepoProveraNotificationActivity extends GenericAppCompatActivity {

    private CheckBox depoCheckBox;

    /**
     * Minutes of the day for the notification. 0 means the reminder is off, so any on-state needs
     * a value of at least 1.
     */
    private int notificationTime;

    /**
     * Null while the reminder is off; a null date is shown as an empty button label.
     */
    private SimpleDate firstInsertDate;

    /**
     * The own message text. When it is empty, the standard notification text is displayed instead,
     * but this field stays empty and is saved that way.
     */
    private String messageText;

    private Button notificationTimeButton;

    private Button firstDateButton;

    private TextView ownMessageTextView;

    private void enableNotification() {
        // At midnight the current minutes of the day are 0, which would read as off, so Math.max
        // raises the value to 1 and the reminder stays on.
        notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay()); // default value
        firstInsertDate = SimpleDate.today();
        updateView();
    }

    private void disableNotification() {
        notificationTime = 0;
        firstInsertDate = null;
        updateView();
    }

    private void updateCheckListener(boolean activate) {
        if (activate) {
            depoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked) {
                        enableNotification();
                    } else {
                        disableNotification();
                    }
                }
            });
        } else {
            depoCheckBox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Copies the stored values into the fields without touching the Profile; changes stay local
     * until saveSettings.
     */
    private void loadSettings() {
        Profile profile = getModel().getProfile();
        firstInsertDate = profile.getDepoProveraFirstDate();
        notificationTime = profile.getDepoProveraNotificationTime();
        messageText = profile.getOwnDepoProveraNotificationText();
        updateView();
    }

    private void updateView() {
        // The listener is detached so that setting the check state does not trigger it
        updateCheckListener(false);
        if (notificationTime > 0) {
            depoCheckBox.setChecked(true);
            findViewById(R.id.depo_layout).setVisibility(View.VISIBLE);
            if (notificationTime > 0) {
                notificationTimeButton.setText(AppUtil.formatTime(this, notificationTime));
            } else {
                notificationTimeButton.setText(R.string.time_not_specified);
            }
            if (StringUtils.isEmpty(messageText)) {
                ownMessageTextView.setText(StringUtils.toDisplayText(getString(R.string.depo_provera_notification_text)));
            } else {
                ownMessageTextView.setText(StringUtils.toDisplayText(messageText));
            }
            if (firstInsertDate != null) {
                firstDateButton.setText(AppUtil.formatDateLocaleDefault(this, firstInsertDate));
            } else {
                firstDateButton.setText("");
            }
        } else {
            depoCheckBox.setChecked(false);
            findViewById(R.id.depo_layout).setVisibility(View.GONE);
        }
        updateCheckListener(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.closeActivity();
        return true;
    }

    public void closeActivity() {
        finish();
    }

    public void saveSettings() {
        Profile dbProfile = this.getModel().getProfile();

        // When the reminder is off, the time and date are cleared. The own message is kept in both
        // branches, so loadSettings finds it again later.
        if (notificationTime > 0) {
            dbProfile.setDepoProveraNotificationTime(notificationTime);
            dbProfile.setDepoProveraFirstDate(firstInsertDate);
            dbProfile.setOwnDepoProveraNotificationText(messageText);
        } else {
            dbProfile.setDepoProveraNotificationTime(0);
            dbProfile.setDepoProveraFirstDate(null);
            dbProfile.setOwnDepoProveraNotificationText(messageText);
        }

        // The profile is set in the model first. Then only the three reminder columns are written,
        // and notifications are rescheduled before the screen closes.
        this.getModel().setProfile(dbProfile);
        this.getModel().updateProfile(dbProfile, new String[]{"depoProveraNotificationTime", "depoProveraFirstDate", "ownDepoProveraNotificationText"});
        this.getMainApplication().getNotificationScheduler().reschedule();
        finish();
    }

    /**
     * The date input is preset with the current first date, which may be null. Its SimpleDate
     * result arrives under request code 1.
     */
    public void editFirstInsertDate(View v) {
        DayHolder day = new DayHolder();
        day.setLabel(getString(R.string.first_insertion_date));
        day.setDay(firstInsertDate);
        startCalendarDateInput(day, 1);
    }

    /**
     * Sends both the standard text and the current own text. On request code 3, only the own text
     * is read back.
     */
    public void editMessageText(View v) {
        Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
        intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(R.string.depo_provera_notification_text));
        intent.putExtra("OWN_MESSAGE_TEXT_VALUE", messageText);
        startActivityForResult(intent, 3);
    }

    public void editNotificationTime(View v) {
        Intent intent = new Intent(Screen.TIME_INPUT.actionName(this));
        DataRecord params = new DataRecord();
        params.setTitle(getString(R.string.notification_time));
        params.setValue(notificationTime);
        intent.putExtra("params", params);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results only change the local fields; nothing is saved until saveSettings. A time result
        // missing its extra yields 0, which shows the reminder as off on the next updateView.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                firstInsertDate = (SimpleDate) data.getSerializableExtra("result_value");
            } else if (requestCode == 2) {
                notificationTime = data.getIntExtra("result_value", 0);
            } else if (requestCode == 3) {
                messageText = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            }
        }
        // Runs for cancelled results too, redrawing from the unchanged fields.
        updateView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.depo_provera_notification);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.depo_provera_injection);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        depoCheckBox = (CheckBox) findViewById(R.id.depo_checkbox);
        notificationTimeButton = (Button) findViewById(R.id.notification_time_button);
        firstDateButton = (Button) findViewById(R.id.firstdate_datepicker);
        ownMessageTextView = (TextView) findViewById(R.id.ownInsertMessageText);

        loadSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }
}
