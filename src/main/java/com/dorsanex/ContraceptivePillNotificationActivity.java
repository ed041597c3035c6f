/*
 * Backs a settings screen with three mutually exclusive pill reminder modes: a daily time, a
 * periodic take/break cycle with an optional advance reminder, and a reminder on a range of cycle
 * days. The mode settings live in plain fields, where a time of zero (or a null first date) marks
 * a mode as off, and updateViews is the single place that turns those fields into checkbox states,
 * visible sections and button labels. Edits go out to input screens with startActivityForResult,
 * and onActivityResult writes each result back into one field by request code. Nothing reaches the
 * Profile until saveSettings runs, which stores the fields, requests a sync and closes the screen.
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
import com.dorsanex.view.StatEntry;
import com.dorsanex.view.StatSummary;
import com.dorsanex.view.ValueRange;

public class ContraceptivePillNotificationActivity extends GenericAppCompatActivity {
    /**
     * Each mode checkbox gets its listener from the matching set...Listener method, and
     * updateViews detaches all three while it sets their checked state.
     */
    private CheckBox dailyCheckBox;

    private Button dailyTimeButton;

    private CheckBox periodicCheckBox;

    private Button periodicFirstDateButton;

    private Button periodicTakeDaysButton;

    private Button periodicBreakDaysButton;

    private Button periodicTimeButton;

    private Button periodicBeforeButton;

    private CheckBox definedCheckBox;

    private Button definedTimeButton;

    private Button definedStartDayButton;

    private Button definedEndDayButton;

    private TextView definedMessageText;

    private TextView dailyMessageText;

    private TextView periodicTakeMessageText;

    private TextView periodicBreakMessageText;

    private TextView remindMessageText;

    /**
     * Daily reminder time in minutes of the day; a value of zero means the daily mode is off, so
     * every test of this mode is dailyMinutes > 0.
     */
    private int dailyMinutes;

    /**
     * Start date of the periodic take/break cycle; it is null when the periodic mode is off.
     */
    private SimpleDate periodicFirstDate;

    /**
     * Days of taking pills in one periodic cycle; enablePeriodic sets it to 21.
     */
    private int periodicTakeDays;

    /**
     * Break days after the take days in one periodic cycle; enablePeriodic sets it to 7.
     */
    private int periodicBreakDays;

    /**
     * Periodic reminder time in minutes of the day; the periodic section is shown only while it is
     * above zero.
     */
    private int periodicMinutes;

    /**
     * Days ahead of the cycle restart for the advance reminder; 0, 1 and above 1 each select a
     * different default message and message field.
     */
    private int periodicBeforeDays;

    /**
     * Time of day for the advance reminder; zero hides the reminder section whatever
     * periodicBeforeDays holds.
     */
    private int periodicBeforeMinutes;

    /**
     * Custom take message, shared by the daily and periodic sections; null or empty falls back to
     * the built-in text.
     */
    private String takeMessage;

    private String breakMessage;

    /**
     * This field and the next two hold custom advance reminder texts for 0, 1 and more than 1 days
     * ahead.
     */
    private String remindTodayMessage;

    private String remindTomorrowMessage;

    private String remindInXMessage;

    /**
     * Time for the cycle-day range reminder; zero means that mode is off.
     */
    private int definedMinutes;

    /**
     * First cycle day of the range; enableDefined sets it to 16, with 25 as the end.
     */
    private int definedStartDay;

    private int definedEndDay;

    private String definedMessage;

    /**
     * Turning a mode on first clears the other two, so at most one mode has a time above zero
     * after any enable call.
     */
    private void enableDaily() {
        disablePeriodic();
        disableDefined();
        // A current minute count of 0 is raised to 1, because a stored 0 would read as off and
        // updateViews would uncheck the box at once.
        dailyMinutes = Math.max(1, TimeUtils.currentMinutesOfDay());
        updateViews();
    }

    private void enableDefined() {
        disableDaily();
        disablePeriodic();
        definedMinutes = Math.max(1, TimeUtils.currentMinutesOfDay());
        // Defaults give the range from cycle day 16 to 25 inclusive of both labels shown by
        // updateViews.
        definedStartDay = 16;
        definedEndDay = 25;
        updateViews();
    }

    /**
     * Only the time is cleared; a zero time is enough for updateViews to uncheck the box and hide
     * the section.
     */
    private void disableDaily() {
        dailyMinutes = 0;
        updateViews();
    }

    private void disableDefined() {
        definedMinutes = 0;
        definedStartDay = 0;
        definedEndDay = 0;
        updateViews();
    }

    /**
     * All periodic values are zeroed, including the advance reminder, so its section is hidden
     * too.
     */
    private void disablePeriodic() {
        periodicFirstDate = null;
        periodicTakeDays = 0;
        periodicBreakDays = 0;
        periodicMinutes = 0;
        periodicBeforeDays = 0;
        periodicBeforeMinutes = 0;
        updateViews();
    }

    private void enablePeriodic() {
        disableDaily();
        disableDefined();
        // New cycle defaults: starts today, 21 take days and 7 break days, reminder at the current
        // minute, and an advance reminder one day before at the same time.
        periodicFirstDate = SimpleDate.now();
        periodicTakeDays = 21;
        periodicBreakDays = 7;
        periodicMinutes = Math.max(1, TimeUtils.currentMinutesOfDay());
        periodicBeforeDays = 1;
        periodicBeforeMinutes = periodicMinutes;
        updateViews();
    }

    /**
     * Passing false removes the listener so setChecked can run without calling enable or disable
     * again.
     */
    private void setDailyListener(boolean enable) {
        if (enable) {
            dailyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener turns user clicks into field changes; both branches end in
                    // updateViews.
                    if (isChecked)
                        enableDaily();
                    else
                        disableDaily();
                }
            });
        } else {
            dailyCheckBox.setOnCheckedChangeListener(null);
        }
    }

    private void setDefinedListener(boolean enable) {
        if (enable) {
            definedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        enableDefined();
                        else
                    disableDefined();
                }
            });
        } else {
            definedCheckBox.setOnCheckedChangeListener(null);
        }
    }

    private void setPeriodicListener(boolean enable) {
        if (enable) {
            periodicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        enablePeriodic();
                    else
                        disablePeriodic();
                }
            });
        } else {
            periodicCheckBox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Copies every stored setting into the fields and then draws the screen; the view fields must
     * already be bound, so onCreate calls this last.
     */
    private void loadProfile() {
        Profile profile = getModel().getProfile();
        dailyMinutes = profile.getPillNotificationTime();
        takeMessage = profile.getOwnContraceptiveRegularNotificationText();
        periodicFirstDate = profile.getPeriodicPillFirstDate();
        periodicTakeDays = profile.getPeriodicPillTakeDays();
        periodicBreakDays = profile.getPeriodicPillBreakDays();
        periodicMinutes = profile.getPeriodicPillNotificationTime();
        periodicBeforeDays = profile.getPeriodicPillBeforeNotificationDays();
        periodicBeforeMinutes = profile.getPeriodicPillBeforeNotificationTime();
        definedMinutes = profile.getDefinedNotificationTime();
        definedStartDay = profile.getDefinedStartDay();
        definedEndDay = profile.getDefinedEndDay();
        definedMessage = profile.getOwnDefinedNotificationMessageText();
        breakMessage = profile.getOwnContraceptiveStopNotificationText();
        remindTodayMessage = profile.getOwnContraceptiveTodayNotificationText();
        remindTomorrowMessage = profile.getOwnContraceptiveTomorrowNotificationText();
        remindInXMessage = profile.getOwnContraceptiveInXNotificationText();
        updateViews();
    }

    /**
     * Rebuilds the whole screen from the fields and is called after every change.
     */
    private void updateViews() {
        // Listeners are detached first because setChecked fires them; otherwise drawing a loaded
        // profile with dailyMinutes 480 would call enableDaily and overwrite it with the current
        // time.
        setDailyListener(false);
        setPeriodicListener(false);
        setDefinedListener(false);
        if (dailyMinutes > 0) {
            dailyCheckBox.setChecked(true);
            findViewById(R.id.daily_layout).setVisibility(View.VISIBLE);
            // A missing custom text shows the built-in take text in quotes.
            if (StringUtils.isNullOrEmpty(takeMessage)) {
                dailyMessageText.setText(StringUtils.quote(getString(R.string.take_contraceptive_pill)));
            } else {
                dailyMessageText.setText(StringUtils.quote(takeMessage));
            }
        } else {
            dailyCheckBox.setChecked(false);
            findViewById(R.id.daily_layout).setVisibility(View.GONE);
        }
        // The time label is set apart from the section toggle so a hidden section still holds a
        // valid label.
        if (dailyMinutes > 0) {
            dailyTimeButton.setText(AppUtil.formatTime(this, dailyMinutes));
        } else {
            dailyTimeButton.setText(R.string.time_not_specified);
        }
        if (periodicMinutes > 0) {
            periodicCheckBox.setChecked(true);
            findViewById(R.id.periodic_layout).setVisibility(View.VISIBLE);
            // The periodic section shows both the take text and the break text, each with its own
            // built-in fallback.
            if (StringUtils.isNullOrEmpty(takeMessage)) {
                periodicTakeMessageText.setText(StringUtils.quote(getString(R.string.take_contraceptive_pill)));
            } else {
                periodicTakeMessageText.setText(StringUtils.quote(takeMessage));
            }
            if (StringUtils.isNullOrEmpty(breakMessage)) {
                periodicBreakMessageText.setText(StringUtils.quote(getString(R.string.stop_taking_contraceptive_pills)));
            } else {
                periodicBreakMessageText.setText(StringUtils.quote(breakMessage));
            }
        } else {
            periodicCheckBox.setChecked(false);
            findViewById(R.id.periodic_layout).setVisibility(View.GONE);
        }
        // An empty label covers the null date left by disablePeriodic.
        if (periodicFirstDate != null) {
            periodicFirstDateButton.setText(AppUtil.formatDateLocaleDefault(this, periodicFirstDate));
        } else {
            periodicFirstDateButton.setText("");
        }
        // Day counts are shown with the day abbreviation even when they are 0 and the section is
        // hidden.
        periodicTakeDaysButton.setText(String.valueOf(periodicTakeDays) + " " + getString(R.string.day_abbrev));
        periodicBreakDaysButton.setText(String.valueOf(periodicBreakDays) + " " + getString(R.string.day_abbrev));
        if (periodicMinutes > 0) {
            periodicTimeButton.setText(AppUtil.formatTime(this, periodicMinutes));
        } else {
            periodicTimeButton.setText(R.string.time_not_specified);
        }
        // The advance reminder section depends only on periodicBeforeMinutes, not on whether the
        // periodic time is set.
        if (periodicBeforeMinutes > 0) {
            findViewById(R.id.remind_layout).setVisibility(View.VISIBLE);
            // The label puts a minus sign before the day count, so 2 days at 480 minutes reads as
            // "-2", the day abbreviation and 480 minutes formatted as a time.
            periodicBeforeButton.setText("-" + periodicBeforeDays + " " + getString(R.string.day_abbrev) + ", " + AppUtil.formatTime(this, periodicBeforeMinutes));
            // The message follows the day count: 0 uses the today text, 1 the tomorrow text and
            // above 1 the in-X text; a negative count leaves the previous text in place.
            if (periodicBeforeDays == 0) {
                if (StringUtils.isNullOrEmpty(remindTodayMessage)) {
                    remindMessageText.setText(StringUtils.quote(getString(R.string.start_taking_contraceptive_pills_today)));
                } else {
                    remindMessageText.setText(StringUtils.quote(remindTodayMessage));
                }
            } else if (periodicBeforeDays == 1) {
                if (StringUtils.isNullOrEmpty(remindTomorrowMessage)) {
                    remindMessageText.setText(StringUtils.quote(getString(R.string.start_taking_contraceptive_pills_tomorrow)));
                } else {
                    remindMessageText.setText(StringUtils.quote(remindTomorrowMessage));
                }
            } else if (periodicBeforeDays > 1) {
                if (StringUtils.isNullOrEmpty(remindInXMessage)) {
                    // Only an X with a space on each side is replaced, so with 3 days " X "
                    // becomes " 3 ".
                    remindMessageText.setText(StringUtils.quote(getString(R.string.start_taking_contraceptive_pills_after_x_days).replace(" X ", " " + periodicBeforeDays + " ")));
                } else {
                    remindMessageText.setText(StringUtils.quote(remindInXMessage));
                }
            }
        } else {
            findViewById(R.id.remind_layout).setVisibility(View.GONE);
            periodicBeforeButton.setText(R.string.not_set);
        }
        if (definedMinutes > 0) {
            definedTimeButton.setText(AppUtil.formatTime(this, definedMinutes));
        } else {
            definedTimeButton.setText(R.string.time_not_specified);
        }

        // The defined section falls back to the same built-in take text as the daily section, but
        // its custom text is kept in definedMessage.
        if (definedMinutes > 0) {
            definedCheckBox.setChecked(true);
            findViewById(R.id.defined_layout).setVisibility(View.VISIBLE);
            if (StringUtils.isNullOrEmpty(definedMessage)) {
                definedMessageText.setText(StringUtils.quote(getString(R.string.take_contraceptive_pill)));
            } else {
                definedMessageText.setText(StringUtils.quote(definedMessage));
            }
        } else {
            definedCheckBox.setChecked(false);
            findViewById(R.id.defined_layout).setVisibility(View.GONE);
        }
        // Range labels are written every time, even when the defined mode is off and both days are
        // 0.
        definedStartDayButton.setText(String.valueOf(definedStartDay) + " " + getString(R.string.day_abbrev));
        definedEndDayButton.setText(String.valueOf(definedEndDay) + " " + getString(R.string.day_abbrev));
        // Listeners go back on only after every setChecked call above has run.
        setDailyListener(true);
        setPeriodicListener(true);
        setDefinedListener(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaves without calling saveSettings, so edits held in the fields are dropped.
        closeScreen();
        return true;
    }

    public void closeScreen() {
        finish();
    }

    /**
     * The model is updated field by field and then saved. The name list passed to
     * updateProfile covers the same 16 values set here, so a new setter also needs its name
     * added to the list.
     */
    public void saveSettings() {
        // saveProfile runs before updateProfile, and both receive the same profile object.
        Profile profile = getModel().getProfile();
        profile.setPillNotificationTime(dailyMinutes);
        profile.setPeriodicPillFirstDate(periodicFirstDate);
        profile.setPeriodicPillTakeDays(periodicTakeDays);
        profile.setPeriodicPillBreakDays(periodicBreakDays);
        profile.setPeriodicPillNotificationTime(periodicMinutes);
        profile.setPeriodicPillBeforeNotificationDays(periodicBeforeDays);
        profile.setPeriodicPillBeforeNotificationTime(periodicBeforeMinutes);
        profile.setOwnContraceptiveRegularNotificationText(takeMessage);
        profile.setDefinedNotificationTime(definedMinutes);
        profile.setDefinedStartDay(definedStartDay);
        profile.setDefinedEndDay(definedEndDay);
        profile.setOwnDefinedNotificationMessageText(definedMessage);
        profile.setOwnContraceptiveStopNotificationText(breakMessage);
        profile.setOwnContraceptiveTodayNotificationText(remindTodayMessage);
        profile.setOwnContraceptiveTomorrowNotificationText(remindTomorrowMessage);
        profile.setOwnContraceptiveInXNotificationText(remindInXMessage);
        getModel().saveProfile(profile);
        // These strings are field keys passed to updateProfile, not the Java setter names.
        // Each one must match the key of the value it pairs with above.
        getModel().updateProfile(profile, new String[]{"pillNotificationTime", "periodicContraceptivePillNotificationTime", "periodicContraceptivePillFirstDate", "periodicContraceptivePillTakeDays", "periodicContraceptivePillBreakDays", "periodicContraceptivePillBeforeNotificationDays", "periodicContraceptivePillBeforeNotificationTime", "definedNotificationTime", "definedStartDay", "definedEndDay", "ownContraceptiveRegularNotificationText", "ownContraceptiveStopNotificationText", "ownContraceptiveTodayNotificationText", "ownContraceptiveTomorrowNotificationText", "ownContraceptiveInXNotificationText", "ownDefinedNotificationMessageText"});
        // A sync is requested only after both model calls return, then the screen closes.
        getMainApplication().getSyncManager().requestSync();
        finish();
    }

    public void editBreakMessageText(View view) {
        // The input screen gets the built-in break text and the current custom text; its answer
        // returns under request code 12.
        Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
        intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(R.string.stop_taking_contraceptive_pills));
        intent.putExtra("OWN_MESSAGE_TEXT_VALUE", breakMessage);
        startActivityForResult(intent, 12);
    }

    public void editDailyNotificationTime(View view) {
        Intent intent = new Intent(Screen.TIME_INPUT.actionName(this));
        // The current time goes in as the value, so a zero time opens the picker with 0; the
        // result comes back under code 1.
        DataRecord params = new DataRecord();
        params.setTitle(getString(R.string.notification_time));
        params.setValue(dailyMinutes);
        intent.putExtra("params", params);
        startActivityForResult(intent, 1);
    }

    public void editDefinedEndDay(View view) {
        StatEntry data = new StatEntry();
        data.setTitle(getString(R.string.to_cycle_day));
        // sortOrder takes the start day and count takes 99, while editDefinedStartDay puts 1 and
        // the end day in the same slots; total carries the current end day.
        data.setSortOrder(definedStartDay);
        data.setCount(99);
        data.setTotal(definedEndDay);
        // The chosen end day returns under request code 10.
        startDecimalValueInput(data, 10);
    }

    public void editDefinedMessageText(View view) {
        Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
        intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(R.string.take_contraceptive_pill));
        intent.putExtra("OWN_MESSAGE_TEXT_VALUE", definedMessage);
        // Results from this screen land in definedMessage through code 11.
        startActivityForResult(intent, 11);
    }

    public void editDefinedNotificationTime(View view) {
        Intent intent = new Intent(Screen.TIME_INPUT.actionName(this));
        DataRecord params = new DataRecord();
        params.setTitle(getString(R.string.notification_time));
        params.setValue(definedMinutes);
        intent.putExtra("params", params);
        // Code 8 writes the result to definedMinutes, and a result of 0 turns the defined mode off
        // on the next updateViews.
        startActivityForResult(intent, 8);
    }

    public void editDefinedStartDay(View view) {
        StatEntry data = new StatEntry();
        data.setTitle(getString(R.string.from_cycle_day));
        // sortOrder gets 1 and count gets the current end day; total carries the current start
        // day, returned under code 9.
        data.setSortOrder(1);
        data.setCount(definedEndDay);
        data.setTotal(definedStartDay);
        startDecimalValueInput(data, 9);
    }

    public void editMessageText(View view) {
        Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
        intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(R.string.take_contraceptive_pill));
        intent.putExtra("OWN_MESSAGE_TEXT_VALUE", takeMessage);
        startActivityForResult(intent, 7);
    }

    /**
     * Both values of the advance reminder go out in one StatSummary: days in total and minutes in
     * percent.
     */
    public void editPeriodicBeforeNotification(View view) {
        StatSummary data = new StatSummary();
        data.setTitle(getString(R.string.contraceptive_pill_notify_before));
        data.setSortOrder(0);
        data.setCount(99);
        // With no reminder set, the editor starts from 1 day before at the current minute of the
        // day.
        if (periodicBeforeMinutes > 0) {
            data.setTotal(periodicBeforeDays);
            data.setPercent(periodicBeforeMinutes);
        } else {
            data.setTotal(1);
            data.setPercent(TimeUtils.currentMinutesOfDay());
        }
        // The answer comes back under code 6 as a ValueRange or null.
        startDecimalValueTimeInput(data, 6);
    }

    public void editPeriodicBreakDays(View view) {
        StatEntry data = new StatEntry();
        data.setTitle(getString(R.string.break_n_days));
        data.setSortOrder(0);
        data.setCount(99);
        data.setTotal(periodicBreakDays);
        startDecimalValueInput(data, 4);
    }

    public void editPeriodicFirstDate(View view) {
        DayHolder data = new DayHolder();
        data.setLabel(getString(R.string.start_date));
        // A null first date is passed on as is when the periodic mode is off.
        data.setDay(periodicFirstDate);
        startCalendarDateInput(data, 2);
    }

    public void editPeriodicNotificationTime(View view) {
        DataRecord data = new DataRecord();
        data.setTitle(getString(R.string.notification_time));
        // Unlike the daily editor, this one goes through startTimeInput, and the result returns
        // under code 5.
        data.setValue(periodicMinutes);
        startTimeInput(data, 5);
    }

    public void editPeriodicTakeDays(View view) {
        StatEntry data = new StatEntry();
        data.setTitle(getString(R.string.take_n_days));
        data.setSortOrder(0);
        data.setCount(99);
        data.setTotal(periodicTakeDays);
        // Take days are sent with sortOrder 0 and count 99, the same slots the break-day editor
        // uses; the result returns under code 3.
        startDecimalValueInput(data, 3);
    }

    /**
     * Builds the remind message request for the text that matches the current day count, so the
     * reply fills the same field updateViews reads.
     */
    public void editRemindMessageText(View view) {
        String standardText = "";
        String ownText = "";
        // Code 13 stays as the default, so a negative day count opens the screen with two empty
        // texts and saves to remindTodayMessage.
        int requestCode = 13;
        Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
        if (periodicBeforeDays == 0) {
            standardText = getString(R.string.start_taking_contraceptive_pills_today);
            ownText = remindTodayMessage;
        } else if (periodicBeforeDays == 1) {
            standardText = getString(R.string.start_taking_contraceptive_pills_tomorrow);
            ownText = remindTomorrowMessage;
            requestCode = 14;
        } else if (periodicBeforeDays > 1) {
            // Uses the same " X " replacement as updateViews, so the built-in text here matches
            // the text on screen.
            standardText = getString(R.string.start_taking_contraceptive_pills_after_x_days).replace(" X ", " " + periodicBeforeDays + " ");
            ownText = remindInXMessage;
            requestCode = 15;
        }
        intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", standardText);
        intent.putExtra("OWN_MESSAGE_TEXT_VALUE", ownText);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Sends the same request as editMessageText; both replies fill takeMessage through code 7.
     */
    public void editTakeMessageText(View view) {
        Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
        intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(R.string.take_contraceptive_pill));
        intent.putExtra("OWN_MESSAGE_TEXT_VALUE", takeMessage);
        startActivityForResult(intent, 7);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the fields and the screen stay as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // getIntExtra falls back to 0 when the extra is missing, and a 0 time turns the
                // daily mode off on the next redraw.
                dailyMinutes = data.getIntExtra("result_value", 0);
            } else if (requestCode == 2) {
                // The cast gives null when no date came back, which updateViews shows as an empty
                // label.
                periodicFirstDate = (SimpleDate) data.getSerializableExtra("result_value");
            } else if (requestCode == 5) {
                periodicMinutes = data.getIntExtra("result_value", 0);
            } else if (requestCode == 3) {
                periodicTakeDays = data.getIntExtra("result_value", 0);
            } else if (requestCode == 4) {
                periodicBreakDays = data.getIntExtra("result_value", 0);
            } else if (requestCode == 6) {
                // The range's start is the day count and its end the time; a null range clears
                // both and hides the reminder section.
                ValueRange data2 = (ValueRange) data.getSerializableExtra("result_value");
                if (data2 != null) {
                    periodicBeforeDays = data2.getStartValue();
                    periodicBeforeMinutes = data2.getEndValue();
                } else {
                    periodicBeforeDays = 0;
                    periodicBeforeMinutes = 0;
                }
            } else if (requestCode == 7) {
                // Each text reply may come back null, which updateViews shows as the built-in
                // text.
                takeMessage = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            } else if (requestCode == 8) {
                definedMinutes = data.getIntExtra("result_value", 0);
            } else if (requestCode == 9) {
                definedStartDay = data.getIntExtra("result_value", 0);
            } else if (requestCode == 10) {
                definedEndDay = data.getIntExtra("result_value", 0);
            } else if (requestCode == 11) {
                definedMessage = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            } else if (requestCode == 12) {
                breakMessage = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            } else if (requestCode == 13) {
                remindTodayMessage = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            } else if (requestCode == 14) {
                remindTomorrowMessage = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            } else if (requestCode == 15) {
                remindInXMessage = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            }
            // A single redraw follows whatever field changed, including an unknown request code
            // that changes nothing.
            updateViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.contraceptive_pill_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.contraceptive_pill);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // All view fields must be bound here, since updateViews uses each of them without null
        // checks.
        dailyCheckBox = (CheckBox) findViewById(R.id.daily_checkbox);
        dailyTimeButton = (Button) findViewById(R.id.daily_notification_time_button);
        periodicCheckBox = (CheckBox) findViewById(R.id.periodic_checkbox);
        periodicFirstDateButton = (Button) findViewById(R.id.periodic_first_date_button);
        periodicTakeDaysButton = (Button) findViewById(R.id.periodic_take_days_button);
        periodicBreakDaysButton = (Button) findViewById(R.id.periodic_break_days_button);
        periodicTimeButton = (Button) findViewById(R.id.periodic_notification_time_button);
        periodicBeforeButton = (Button) findViewById(R.id.periodic_before_notification_button);
        dailyMessageText = (TextView) findViewById(R.id.ownMessageText);
        definedCheckBox = (CheckBox) findViewById(R.id.defined_checkbox);
        definedTimeButton = (Button) findViewById(R.id.defined_notification_time_button);
        definedStartDayButton = (Button) findViewById(R.id.defined_start_day);
        definedEndDayButton = (Button) findViewById(R.id.defined_end_day);
        definedMessageText = (TextView) findViewById(R.id.ownDefinedMessageText);
        periodicTakeMessageText = (TextView) findViewById(R.id.ownTakeMessageText);
        periodicBreakMessageText = (TextView) findViewById(R.id.ownBreakMessageText);
        remindMessageText = (TextView) findViewById(R.id.ownRemindMessageText);

        ((TextView) findViewById(R.id.takeMessageTextLine)).setText(getString(R.string.message_text).concat(" (").concat(getString(R.string.take_n_days)).concat(")"));
        ((TextView) findViewById(R.id.breakMessageTextLine)).setText(getString(R.string.message_text).concat(" (").concat(getString(R.string.break_n_days)).concat(")"));
        ((TextView) findViewById(R.id.remindMessageTextLine)).setText(getString(R.string.message_text).concat(" (").concat(getString(R.string.take_after_brake)).concat(")"));

        // Runs after every view is bound, so the first updateViews can reach them.
        loadProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs saveSettings, which also finishes the screen, and then the item still goes on
        // to the base class.
        if (item.getItemId() == R.id.action_save) {
            saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }
}
