/*
 * Lets the user turn the breast self-exam reminder on or off and choose its time, schedule mode
 * and message. loadSettings copies the stored profile values into the fields. Every change edits
 * those fields and then calls updateViews to redraw, whether it comes from the checkbox, the radio
 * buttons, or a result that the time, day or message input screens return through
 * onActivityResult. A notificationTime above zero means the reminder is on; a daysAfterCycle above
 * zero selects the days-after-cycle mode, and otherwise the day-of-month mode is used.
 * saveSettings writes the fields back to the profile, sends the four named fields remotely,
 * reschedules notifications and closes the screen.
 */
package com.dorsanex;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.Profile;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;
import com.dorsanex.view.StatEntry;

public class BreastSelfExamNotificationActivity extends GenericAppCompatActivity {

    private CheckBox notificationCheckbox;
    private RadioButton daysAfterRadioButton;
    private RadioButton dayOfMonthRadioButton;
    private Button daysButton;
    private TextView daysText;
    private Button notificationTimeButton;
    private TextView ownMessageTextView;
    /**
     * The mode methods set one of daysAfterCycle and dayOfMonth and zero the other. updateViews
     * decides the mode from daysAfterCycle alone, so any non-zero value there wins.
     */
    private int daysAfterCycle;
    private int dayOfMonth;
    /**
     * Holds the value from TimeUtils.currentMinutesOfDay or from the time input screen; 0 means
     * the reminder is off.
     */
    private int notificationTime;
    private String ownMessage;

    /**
     * Starts at day 1 and clears daysAfterCycle, and the cleared daysAfterCycle is what makes
     * updateViews show this mode.
     */
    private void selectDayOfMonthMode() {
        daysAfterCycle = 0;
        dayOfMonth = 1;
        updateViews();
    }

    /**
     * Starts at 7 days after the cycle begins and clears dayOfMonth, so the saved profile carries
     * only this mode's value.
     */
    private void selectDaysAfterMode() {
        daysAfterCycle = 7;
        dayOfMonth = 0;
        updateViews();
    }

    /**
     * Turns the reminder on at the current minute of the day. Math.max keeps the value at least 1
     * because 0 would read as disabled, so a result of 0 becomes 1. The schedule resets to 7 days
     * after the cycle starts.
     */
    private void enableNotificationWithRandomTime() {
        notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
        daysAfterCycle = 7;
        dayOfMonth = 0;
        updateViews();
    }

    /**
     * Zeroing notificationTime is what hides the detail layout in updateViews and makes
     * saveSettings store a disabled reminder.
     */
    private void disableNotification() {
        notificationTime = 0;
        daysAfterCycle = 0;
        dayOfMonth = 0;
        updateViews();
    }

    /**
     * Passing false detaches the listener, so the setChecked calls in updateViews do not run the
     * enable or disable methods, which would overwrite the loaded time and schedule.
     */
    private void setNotificationCheckListener(boolean b) {
        if (b) {
            notificationCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        enableNotificationWithRandomTime();
                    } else {
                        disableNotification();
                    }
                }
            });
        } else {
            notificationCheckbox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Each listener reacts only to its own button becoming checked and ignores the other button's
     * uncheck event, so one mode switch runs one mode method.
     */
    private void setModeListeners(boolean b) {
        if (b) {
            daysAfterRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        selectDaysAfterMode();
                    }
                }
            });
            dayOfMonthRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        selectDayOfMonthMode();
                    }
                }
            });
        } else {
            daysAfterRadioButton.setOnCheckedChangeListener(null);
            dayOfMonthRadioButton.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Runs once from onCreate after every view has been looked up, because updateViews writes to
     * those views.
     */
    private void loadSettings() {
        Profile settings = getModel().getSettings();
        notificationTime = settings.getBreastSelfExamNotificationTime();
        daysAfterCycle = settings.getBreastSelfExamDaysAfter();
        dayOfMonth = settings.getBreastSelfExamMonthDay();
        ownMessage = settings.getOwnBreastNotificationText();
        updateViews();
    }

    // Listeners are detached while the views are refreshed so that setChecked does not re-trigger them
    private void updateViews() {
        setNotificationCheckListener(false);
        setModeListeners(false);
        // When the reminder is off, only the checkbox changes and the detail layout is hidden; the
        // time, mode and message views keep their last text.
        if (notificationTime > 0) {
            notificationCheckbox.setChecked(true);
            findViewById(R.id.breast_self_exam_layout).setVisibility(View.VISIBLE);
            if (notificationTime > 0) {
                notificationTimeButton
                        .setText(AppUtil.formatTime(this, notificationTime));
            } else {
                notificationTimeButton.setText(R.string.time_not_specified);
            }
            // Both radio buttons are written here together. daysButton shows the active mode's
            // value; for example, daysAfterCycle 7 gives "7 " followed by the day abbreviation.
            if (daysAfterCycle > 0) {
                daysAfterRadioButton.setChecked(true);
                dayOfMonthRadioButton.setChecked(false);
                daysText.setText(getString(R.string.x_days_after_cycle_starts));
                daysButton.setText(daysAfterCycle + " " + getString(R.string.day_abbrev));
            } else {
                daysAfterRadioButton.setChecked(false);
                dayOfMonthRadioButton.setChecked(true);
                daysText.setText(getString(R.string.set_day_of_the_month));
                daysButton.setText(dayOfMonth + " " + getString(R.string.day_abbrev));
            }
            // With no own message, the standard string is shown in quotes. It is the same standard
            // text that editMessageText hands to the message input screen.
            if (StringUtils.isNullOrEmpty(ownMessage)) {
                ownMessageTextView.setText(StringUtils.quote(getString(R.string.do_a_breast_self_exam)));
            } else {
                ownMessageTextView.setText(StringUtils.quote(ownMessage));
            }
        } else {
            notificationCheckbox.setChecked(false);
            findViewById(R.id.breast_self_exam_layout).setVisibility(View.GONE);
        }
        setNotificationCheckListener(true);
        setModeListeners(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        closeActivity();
        return true;
    }

    public void closeActivity() {
        finish();
    }

    /**
     * When the reminder is off, the time and both schedule fields are stored as 0, while the own
     * message is kept in either case. The profile is then sent remotely under the four field
     * names, notifications are rescheduled, and switchProfile applies the updated profile before
     * finish closes the screen.
     */
    public void saveSettings() {
        Profile settings = getModel().getSettings();
        if (notificationTime > 0) {
            settings.setBreastSelfExamNotificationTime(notificationTime);
            settings.setBreastSelfExamDaysAfter(daysAfterCycle);
            settings.setBreastSelfExamMonthDay(dayOfMonth);
            settings.setOwnBreastNotificationText(ownMessage);
        } else {
            settings.setBreastSelfExamNotificationTime(0);
            settings.setBreastSelfExamMonthDay(0);
            settings.setBreastSelfExamDaysAfter(0);
            settings.setOwnBreastNotificationText(ownMessage);
        }
        getModel()
                .updateProfileRemote(
                        settings,
                        new String[]{"breastSelfExamNotificationTime",
                                "breastSelfExamNotificationDaysAfter",
                                "breastSelfExamNotificationMonthDay",
                                "ownBreastNotificationText"});
        getMainApplication().getNotificationScheduler().reschedule();
        getModel().switchProfile(settings);
        finish();
    }

    /**
     * Opens a numeric input for whichever mode is active. Days after the cycle starts uses a count
     * of 15 and request code 2; day of the month uses a count of 31 and code 4. setTotal passes
     * the current value, and onActivityResult uses the code to pick the field that receives the
     * result.
     */
    public void editDays(View view) {
        StatEntry dataParams = new StatEntry();
        dataParams.setSortOrder(1);
        int resultId;
        if (daysAfterCycle > 0) {
            dataParams.setTitle(getString(R.string.x_days_after_cycle_starts));
            dataParams.setCount(15);
            dataParams.setTotal(daysAfterCycle);
            resultId = 2;
        } else {
            dataParams.setTitle(getString(R.string.set_day_of_the_month));
            dataParams.setCount(31);
            dataParams.setTotal(dayOfMonth);
            resultId = 4;
        }
        startDecimalValueInput(dataParams, resultId);
    }

    /**
     * Sends both the standard text and the current own message, which may be null. The edited own
     * message comes back under the same key with request code 3.
     */
    public void editMessageText(View view) {
        Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
        String standardMessage = getString(R.string.do_a_breast_self_exam);
        String ownMessage = this.ownMessage;
        intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", standardMessage);
        intent.putExtra("OWN_MESSAGE_TEXT_VALUE", ownMessage);
        startActivityForResult(intent, 3);
    }

    /**
     * Passes the current time, 0 when the reminder is off, inside a DataRecord; the chosen value
     * returns under result_value with request code 1.
     */
    public void editNotificationTime(View view) {
        Intent intent = new Intent(Screen.TIME_INPUT.actionName(this));
        DataRecord params = new DataRecord();
        params.setTitle(getString(R.string.notification_time));
        params.setValue(notificationTime);
        intent.putExtra("params", params);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing. A missing int extra falls back to 0, so a time result
        // without a value turns the reminder off on redraw. A message result can set ownMessage to
        // null, which updateViews treats as no own message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                notificationTime = data
                        .getIntExtra("result_value", 0);
            } else if (requestCode == 2) {
                daysAfterCycle = data
                        .getIntExtra("result_value", 0);
            } else if (requestCode == 4) {
                dayOfMonth = data
                        .getIntExtra("result_value", 0);
            } else if (requestCode == 3) {
                ownMessage = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            }
            updateViews();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.breast_self_exam_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.breast_self_exam);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationCheckbox = findViewById(R.id.notification_checkbox);
        daysAfterRadioButton = findViewById(R.id.days_after_radiobutton);
        dayOfMonthRadioButton = findViewById(R.id.day_of_month_radiobutton);
        daysButton = findViewById(R.id.days_button);
        daysText = findViewById(R.id.days_text);
        notificationTimeButton = findViewById(R.id.notification_time_button);
        ownMessageTextView = findViewById(R.id.ownMessageText);
        loadSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save writes the settings and closes the screen; every item, save included, is still
        // passed on to the superclass.
        if (item.getItemId() == R.id.action_save) {
            saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }

}
