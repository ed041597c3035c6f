/*
 * Edits the IUD reminder settings of the current profile. Settings are read from
 * getModel().getSettings() into fields, and those fields are the only working copy. Each value is
 * changed in a child screen started with its own request code, and every path ends in
 * refreshViews, which redraws the screen from the fields. The checkbox switches between the
 * enableIud defaults and the disableIud zeros, and notificationTime > 0 is what marks the reminder
 * as on. Nothing is written until the save menu item runs saveSettings; leaving with Up drops the
 * edits.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;
import com.dorsanex.view.DayHolder;
import com.dorsanex.view.StatEntry;

public class IUDNotificationActivity extends GenericAppCompatActivity {

    private TextView ownCheckMessageTextView;
    private TextView ownRemoveMessageTextView;
    private String ownCheckMessageText;
    private String ownRemoveMessageText;
    private CheckBox iudCheckbox;
    private Button startDateButton;
    private Button timePeriodButton;
    private Button notificationTimeButton;
    private Button checkMonthsButton;
    private int timePeriodYears;
    private int checkIntervalMonths;
    /**
     * Minute-of-day value shown through AppUtil.formatTime; zero means the reminder is off and
     * hides the whole settings block.
     */
    private int notificationTime;
    private SimpleDate iudStartDate;

    private void enableIud() {
        // If the current minute-of-day is 0, max raises it to 1, so the reminder still counts as
        // on and refreshViews shows the block.
        notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
        iudStartDate = SimpleDate.now();
        timePeriodYears = 1;
        checkIntervalMonths = 1;
        refreshViews();
    }

    /**
     * Zeroing notificationTime is what turns the reminder off; the other zeros are only for
     * display, since saveSettings stores its own values for the off case.
     */
    private void disableIud() {
        notificationTime = 0;
        iudStartDate = null;
        timePeriodYears = 0;
        checkIntervalMonths = 0;
        refreshViews();
    }

    private void setCheckChangeListenerEnabled(boolean isEnabled) {
        // Ticking runs enableIud and unticking runs disableIud, so re-ticking replaces any earlier
        // start date and periods with today and 1/1.
        if (isEnabled)
            iudCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                    enableIud();
                else
                    disableIud();
            });
        else
            iudCheckbox.setOnCheckedChangeListener(null);
    }

    private void loadSettings() {
        Profile profile = getModel().getSettings();

        iudStartDate = profile.getIudStartDate();
        notificationTime = profile.getIudNotificationTime();
        timePeriodYears = profile.getIudTimePeriod();
        checkIntervalMonths = profile.getIudCheckInterval();
        ownCheckMessageText = profile.getOwnIudCheckMessageText();
        ownRemoveMessageText = profile.getOwnIudRemoveMessageText();
        refreshViews();
    }

    /**
     * Redraws every widget from the fields and is called after each state change. Without the
     * listener detach, setChecked would call enableIud or disableIud and overwrite the fields
     * being shown.
     */
    private void refreshViews() {
        // Detach the listener so that setting the checkbox here does not trigger it
        setCheckChangeListenerEnabled(false);
        // The on/off state comes only from notificationTime, not from iudStartDate or the other
        // fields.
        if (notificationTime > 0) {
            iudCheckbox.setChecked(true);
            findViewById(R.id.iud_layout).setVisibility(View.VISIBLE);

            if (iudStartDate != null) {
                startDateButton.setText(AppUtil.formatDateLocaleDefault(this, iudStartDate));
            } else
                startDateButton.setText("");

            timePeriodButton.setText(String.valueOf(timePeriodYears));

            if (notificationTime > 0) {
                notificationTimeButton.setText(AppUtil.formatTime(this, notificationTime));
            } else {
                notificationTimeButton.setText(R.string.time_not_specified);
            }

            checkMonthsButton.setText(String.valueOf(checkIntervalMonths));

            // A null or empty custom text means the standard string is shown instead, quoted like
            // the custom one.
            if (StringUtils.isNullOrEmpty(ownCheckMessageText)) {
                ownCheckMessageTextView.setText(StringUtils.quote(getString(R.string.iud_strings_notification_text)));
            } else {
                ownCheckMessageTextView.setText(StringUtils.quote(ownCheckMessageText));
            }
            if (StringUtils.isNullOrEmpty(ownRemoveMessageText)) {
                ownRemoveMessageTextView.setText(StringUtils.quote(getString(R.string.iud_remove_notification_text)));
            } else {
                ownRemoveMessageTextView.setText(StringUtils.quote(ownRemoveMessageText));
            }
        } else {
            iudCheckbox.setChecked(false);
            findViewById(R.id.iud_layout).setVisibility(View.GONE);
        }
        // Re-attached only after all setChecked calls, so that only later user taps reach
        // enableIud or disableIud.
        setCheckChangeListenerEnabled(true);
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
     * Copies the fields into the profile, applies it locally, sends it to the server, asks for a
     * sync, then closes the screen.
     */
    public void saveSettings() {
        Profile profile = getModel().getSettings();

        if (notificationTime > 0) {
            profile.setIudNotificationTime(notificationTime);
            profile.setIudTimePeriod(timePeriodYears);
            profile.setIudCheckInterval(checkIntervalMonths);
            profile.setIudStartDate(iudStartDate);
            profile.setOwnIudCheckMessageText(ownCheckMessageText);
            profile.setOwnIudRemoveMessageText(ownRemoveMessageText);
        } else {
            // When off, the profile gets fixed values (time 0, 1 year, 1 month, no start date),
            // but the custom message texts are kept either way.
            profile.setIudNotificationTime(0);
            profile.setIudTimePeriod(1);
            profile.setIudCheckInterval(1);
            profile.setIudStartDate(null);
            profile.setOwnIudCheckMessageText(ownCheckMessageText);
            profile.setOwnIudRemoveMessageText(ownRemoveMessageText);
        }
        getModel().switchProfile(profile);
        // Only these six named profile fields are sent to the server.
        getModel().updateProfileRemote(profile, new String[]{
                "iudNotificationTime", "iudStartDate", "iudTimePeriod",
                "iudCheckInterval", "ownIudCheckMessageText", "ownIudRemoveMessageText"});
        getMainApplication().getSyncManager().requestSync();
        finish();
    }

    /**
     * The child screen gets the standard text and the current custom text; its answer returns as
     * request 5 under OWN_MESSAGE_TEXT_VALUE.
     */
    public void editCheckMessageText(View view) {
        Intent i = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
        i.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(R.string.iud_strings_notification_text));
        i.putExtra("OWN_MESSAGE_TEXT_VALUE", ownCheckMessageText);
        startActivityForResult(i, 5);
    }

    /**
     * The result comes back as request 4. The entry carries 36 as its count and the current months
     * as its total.
     */
    public void editCheckMonths(View view) {
        StatEntry entry = new StatEntry();
        entry.setTitle(getString(R.string.iud_check_interval) + " (" + getString(R.string.iud_time_months) + ")");
        entry.setSortOrder(1);
        entry.setCount(36);
        entry.setTotal(checkIntervalMonths);
        startDecimalValueInput(entry, 4);
    }

    /**
     * The current minute value is passed in a DataRecord under "params"; the answer returns as
     * request 3.
     */
    public void editNotificationTime(View view) {
        Intent i = new Intent(Screen.TIME_INPUT.actionName(this));
        DataRecord record = new DataRecord();
        record.setTitle(getString(R.string.notification_time));
        record.setValue(notificationTime);
        i.putExtra("params", record);
        startActivityForResult(i, 3);
    }

    public void editRemoveMessageText(View view) {
        Intent i = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
        i.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(R.string.iud_remove_notification_text));
        i.putExtra("OWN_MESSAGE_TEXT_VALUE", ownRemoveMessageText);
        startActivityForResult(i, 6);
    }

    /**
     * The answer returns as request 1 and is read as a SimpleDate.
     */
    public void editStartDate(View view) {
        DayHolder holder = new DayHolder();
        holder.setLabel(getString(R.string.start_date));
        holder.setDay(iudStartDate);
        startCalendarDateInput(holder, 1);
    }

    /**
     * The result comes back as request 2. The entry carries 10 as its count and the current years
     * as its total.
     */
    public void editTimeYears(View view) {
        StatEntry entry = new StatEntry();
        entry.setTitle(getString(R.string.iud_time_period) + " (" + getString(R.string.iud_time_years) + ")");
        entry.setSortOrder(1);
        entry.setCount(10);
        entry.setTotal(timePeriodYears);
        startDecimalValueInput(entry, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results leave the fields as they were, but the views are still redrawn below.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                iudStartDate = (SimpleDate) intent.getSerializableExtra("result_value");
            } else if (requestCode == 2) {
                // A result without the extra falls back to 1 year; the months branch below does
                // the same with 1 month.
                timePeriodYears = intent.getIntExtra("result_value", 1);
            } else if (requestCode == 4) {
                checkIntervalMonths = intent.getIntExtra("result_value", 1);
            } else if (requestCode == 3) {
                // A result without the extra gives 0, which turns the reminder off on the next
                // refresh.
                notificationTime = intent.getIntExtra("result_value", 0);
            } else if (requestCode == 5) {
                ownCheckMessageText = intent.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            } else if (requestCode == 6) {
                ownRemoveMessageText = intent.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            }
        }
        refreshViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view lookup must come before loadSettings at the end, because refreshViews writes
        // into these widgets.
        setContentView(R.layout.iud_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.iud);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        iudCheckbox = findViewById(R.id.iud_checkbox);
        startDateButton = findViewById(R.id.startdate_datepicker);

        ((TextView) findViewById(R.id.time_period_textview)).setText(getString(R.string.iud_time_period) + " (" + getString(R.string.iud_time_years) + ")");
        ((TextView) findViewById(R.id.check_period_textview)).setText(getString(R.string.iud_check_interval) + " (" + getString(R.string.iud_time_months) + ")");

        timePeriodButton = findViewById(R.id.iud_time_years);
        notificationTimeButton = findViewById(R.id.notification_time_button);
        checkMonthsButton = findViewById(R.id.iud_check_months_button);

        ownCheckMessageTextView = findViewById(R.id.ownCheckMessageText);
        ownRemoveMessageTextView = findViewById(R.id.ownRemoveMessageText);

        ((TextView) findViewById(R.id.checkMessageTextLine)).setText(getString(R.string.message_text).concat(" (").concat(getString(R.string.iud_check)).concat(")"));
        ((TextView) findViewById(R.id.removeMessageTextLine)).setText(getString(R.string.message_text).concat(" (").concat(getString(R.string.iud_remove)).concat(")"));
        loadSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // saveSettings already calls finish; the item is still passed on to the superclass.
        if (id == R.id.action_save) {
            saveSettings();
        }

        return super.onOptionsItemSelected(item);
    }
}
