/*
 * Edits the contraceptive pill reminder settings stored in the profile. There are three modes: a
 * daily reminder, a periodic take/break cycle with an optional advance reminder, and a reminder
 * between two cycle days. Enabling one mode through its checkbox clears the other two. onCreate
 * copies the profile values into fields, onViewCreated binds widgets and click handlers, and
 * updateViews redraws every section from those fields, treating a positive time as "mode on". Each
 * button opens an input fragment under its own tag, and the public setters store new values
 * without redrawing; saving writes every field back, reschedules notifications and leaves the
 * screen.
 */
package com.dorsanex.contraceptive.patch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.fragment.CalendarDateInputFragment;
import com.dorsanex.fragment.DecimalInputFragment;
import com.dorsanex.fragment.DecimalValueTimeInputFragment;
import com.dorsanex.fragment.GenericFragment;
import com.dorsanex.fragment.MessageTextFragment;
import com.dorsanex.fragment.TimeInputFragment;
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

/**
 * The fields below are the working copy of the settings; nothing reaches the profile until
 * saveSettings runs.
 */
public class ContraceptivePillNotificationFragment extends GenericFragment {
    /**
     * Widgets assigned in onViewCreated. updateViews and the enable and disable methods use them,
     * so none of those may run before onViewCreated has found them.
     */
    private CheckBox dailyCheckBox;
    private Button dailyTimeButton;
    private TextView dailyMessageView;
    private CheckBox periodicCheckBox;
    private Button periodicFirstDateButton;
    private Button takeDaysButton;
    private Button breakDaysButton;
    private Button periodicTimeButton;
    private Button remindButton;
    private TextView periodicTakeMessageView;
    private TextView periodicBreakMessageView;
    private TextView remindMessageView;
    private CheckBox definedCheckBox;
    private Button definedTimeButton;
    private Button definedStartDayButton;
    private Button definedEndDayButton;
    private TextView definedMessageView;

    /**
     * Times are minutes of the day, and 0 marks a mode as off. updateViews tests dailyTime,
     * periodicTime, remindTime and definedTime for > 0 to decide each section's checkbox state and
     * visibility.
     */
    private int dailyTime;
    /**
     * Null while the periodic mode is off; the first-date button then shows an empty label.
     */
    private SimpleDate periodicStartDate;
    private int takeDays;
    private int breakDays;
    private int periodicTime;
    private int remindTime;
    /**
     * Used together with remindTime. An offset of 0, 1, or above 1 selects the today, tomorrow or
     * in-N-days reminder text, both for display and for editing.
     */
    private int remindDayOffset;
    private int definedTime;
    private int definedStartDay;
    private int definedEndDay;
    /**
     * Custom notification texts. A null or empty value means the default resource string is shown
     * instead. dailyMessage feeds both the daily message view and the periodic take message view.
     */
    private String dailyMessage;
    private String breakMessage;
    private String remindTodayMessage;
    private String remindTomorrowMessage;
    private String remindInDaysMessage;
    private String definedMessage;

    /**
     * Clears the periodic and defined modes first, then starts the daily mode at the current
     * minute. Each disable call and the final call redraw the screen, so updateViews runs three
     * times here.
     */
    private void enableDaily() {
        disablePeriodic();
        disableDefined();
        // Math.max keeps the time at least 1: at midnight the current minute is 0, which
        // updateViews would read as "off" and immediately uncheck the box.
        this.dailyTime = Math.max(1, TimeUtils.currentMinutesOfDay());
        updateViews();
    }

    private void enableDefined() {
        disableDaily();
        disablePeriodic();
        this.definedTime = Math.max(1, TimeUtils.currentMinutesOfDay());
        // Default window is cycle days 16 to 25, which the start and end day buttons then display.
        this.definedStartDay = 16;
        this.definedEndDay = 25;
        updateViews();
    }

    /**
     * Starts the periodic mode with fresh defaults: first day today, 21 take days, 7 break days,
     * notification at the current minute.
     */
    private void enablePeriodic() {
        disableDaily();
        disableDefined();
        this.periodicStartDate = SimpleDate.now();
        this.takeDays = 21;
        this.breakDays = 7;
        this.periodicTime = Math.max(1, TimeUtils.currentMinutesOfDay());
        this.remindDayOffset = 1;
        // The advance reminder starts at the same minute as the pill notification with an offset
        // of 1. The reminder section therefore appears at once (remindTime > 0) showing the
        // tomorrow text.
        this.remindTime = this.periodicTime;
        updateViews();
    }

    /**
     * Setting the time to 0 is all that marks the mode off. updateViews then unchecks the box and
     * hides the section, while the custom text stays in its field and is still saved.
     */
    private void disableDaily() {
        this.dailyTime = 0;
        updateViews();
    }

    /**
     * All three values go back to 0, so the start and end day buttons read 0 followed by the day
     * abbreviation.
     */
    private void disableDefined() {
        this.definedTime = 0;
        this.definedStartDay = 0;
        this.definedEndDay = 0;
        updateViews();
    }

    /**
     * Clears the whole periodic set including the reminder, so the reminder section hides as well;
     * the custom texts stay and are saved as they are.
     */
    private void disablePeriodic() {
        this.periodicStartDate = null;
        this.takeDays = 0;
        this.breakDays = 0;
        this.periodicTime = 0;
        this.remindDayOffset = 0;
        this.remindTime = 0;
        updateViews();
    }

    /**
     * Opens a number input for the first day of the window. The StatEntry gets 1 in the sort-order
     * slot, the current end day as count and the current start day as total.
     * showDefinedEndDayPicker fills the same slots with the start day, 99 and the end day, so each
     * picker receives the other end of the window. The same tag string is passed to setListParams
     * and showFragment.
     */
    private void showDefinedStartDayPicker() {
        StatEntry valueRange = new StatEntry();
        valueRange.setTitle(getString(R.string.from_cycle_day));
        valueRange.setSortOrder(1);
        valueRange.setCount(this.definedEndDay);
        valueRange.setTotal(this.definedStartDay);

        GenericFragment fragment = new DecimalInputFragment();
        fragment.setListParams(valueRange, "CONTRACEPTIVE_PILL_DEFINED_FROM_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_DEFINED_FROM_NOTIFICATION_TAG");
    }

    /**
     * Passes 0 and 99 in the sort-order and count slots and the current break-day count as total,
     * under the break-days tag.
     */
    private void showBreakDaysPicker() {
        StatEntry valueRange = new StatEntry();
        valueRange.setTitle(getString(R.string.break_n_days));
        valueRange.setSortOrder(0);
        valueRange.setCount(99);
        valueRange.setTotal(this.breakDays);

        GenericFragment fragment = new DecimalInputFragment();
        fragment.setListParams(valueRange, "CONTRACEPTIVE_PILL_PERIODIC_BREAK_DAYS_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_BREAK_DAYS_NOTIFICATION_TAG");
    }

    /**
     * Built the same way as the break-days picker, with the take-days title, value and tag.
     */
    private void showTakeDaysPicker() {
        StatEntry valueRange = new StatEntry();
        valueRange.setTitle(getString(R.string.take_n_days));
        valueRange.setSortOrder(0);
        valueRange.setCount(99);
        valueRange.setTotal(this.takeDays);

        GenericFragment fragment = new DecimalInputFragment();
        fragment.setListParams(valueRange, "CONTRACEPTIVE_PILL_PERIODIC_TAKE_DAYS_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_TAKE_DAYS_NOTIFICATION_TAG");
    }

    /**
     * Attaches or removes the checkbox handler. While it is removed, setChecked from updateViews
     * changes the box without calling enableDaily or disableDaily. Those calls would reset the
     * time to defaults and call updateViews again from inside itself.
     */
    private void setDailyListener(boolean status) {
        if (status) {
            this.dailyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    // A user check restarts the mode with fresh defaults rather than restoring a
                    // previous time; an uncheck only sets the time to 0.
                    if (checked) {
                        enableDaily();
                    } else {
                        disableDaily();
                    }
                }
            });
        } else {
            this.dailyCheckBox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Same attach and detach scheme as setDailyListener, routed to enableDefined and
     * disableDefined.
     */
    private void setDefinedListener(boolean status) {
        if (status) {
            this.definedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    if (checked) {
                        enableDefined();
                    } else {
                        disableDefined();
                    }
                }
            });
        } else {
            this.definedCheckBox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Same attach and detach scheme as setDailyListener, routed to enablePeriodic and
     * disablePeriodic.
     */
    private void setPeriodicListener(boolean status) {
        if (status) {
            this.periodicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    if (checked) {
                        enablePeriodic();
                    } else {
                        disablePeriodic();
                    }
                }
            });
        } else {
            this.periodicCheckBox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Copies every setting from the profile into the fields, covering the same sixteen values
     * saveSettings writes back.
     */
    private void loadSettings() {
        Profile profile = getDataStore().getProfile();
        this.dailyTime = profile.getPillNotificationTime();
        this.dailyMessage = profile.getOwnContraceptiveRegularNotificationText();
        this.periodicStartDate = profile.getPeriodicPillFirstDate();
        this.takeDays = profile.getPeriodicPillTakeDays();
        this.breakDays = profile.getPeriodicPillBreakDays();
        this.periodicTime = profile.getPeriodicPillNotificationTime();
        this.remindDayOffset = profile.getPeriodicPillBeforeNotificationDays();
        this.remindTime = profile.getPeriodicPillBeforeNotificationTime();
        this.definedTime = profile.getDefinedNotificationTime();
        this.definedStartDay = profile.getDefinedStartDay();
        this.definedEndDay = profile.getDefinedEndDay();
        this.definedMessage = profile.getOwnDefinedNotificationMessageText();
        this.breakMessage = profile.getOwnContraceptiveStopNotificationText();
        this.remindTodayMessage = profile.getOwnContraceptiveTodayNotificationText();
        this.remindTomorrowMessage = profile.getOwnContraceptiveTomorrowNotificationText();
        this.remindInDaysMessage = profile.getOwnContraceptiveInXNotificationText();
    }

    /**
     * Redraws all three sections from the fields. It only reads fields and never changes them, so
     * repeated calls give the same screen. Daily visibility follows dailyTime, periodic follows
     * periodicTime, the reminder follows remindTime and the defined section follows definedTime.
     */
    private void updateViews() {
        // Listeners are detached so that setting the checkboxes here does not trigger them
        setDailyListener(false);
        setPeriodicListener(false);
        setDefinedListener(false);
        if (this.dailyTime > 0) {
            this.dailyCheckBox.setChecked(true);
            this.rootView.findViewById(R.id.daily_layout).setVisibility(View.VISIBLE);
            // A null or empty custom text falls back to the default take-pill string; both cases
            // are wrapped by StringUtils.quote.
            if (StringUtils.isNullOrEmpty(this.dailyMessage)) {
                this.dailyMessageView.setText(StringUtils.quote(getString(R.string.take_contraceptive_pill)));
            } else {
                this.dailyMessageView.setText(StringUtils.quote(this.dailyMessage));
            }
        } else {
            this.dailyCheckBox.setChecked(false);
            this.rootView.findViewById(R.id.daily_layout).setVisibility(View.GONE);
        }

        // The time button is labelled even while its section is hidden, showing the not-specified
        // string when the time is 0.
        if (this.dailyTime > 0) {
            this.dailyTimeButton.setText(AppUtil.formatTime(getContext(), this.dailyTime));
        } else {
            this.dailyTimeButton.setText(R.string.time_not_specified);
        }

        if (this.periodicTime > 0) {
            this.periodicCheckBox.setChecked(true);
            this.rootView.findViewById(R.id.periodic_layout).setVisibility(View.VISIBLE);
            // The periodic take message reads dailyMessage, the same text the daily section shows
            // and showDailyMessageDialog edits.
            if (StringUtils.isNullOrEmpty(this.dailyMessage)) {
                this.periodicTakeMessageView.setText(
                        StringUtils.quote(getString(R.string.take_contraceptive_pill)));
            } else {
                this.periodicTakeMessageView.setText(
                        StringUtils.quote(this.dailyMessage));
            }

            if (StringUtils.isNullOrEmpty(this.breakMessage)) {
                this.periodicBreakMessageView.setText(
                        StringUtils.quote(getString(R.string.stop_taking_contraceptive_pills)));
            } else {
                this.periodicBreakMessageView.setText(
                        StringUtils.quote(this.breakMessage));
            }
        } else {
            this.periodicCheckBox.setChecked(false);
            this.rootView.findViewById(R.id.periodic_layout).setVisibility(View.GONE);
        }

        // Without a first date the button text is cleared rather than left with an earlier date.
        if (this.periodicStartDate != null) {
            this.periodicFirstDateButton.setText(AppUtil.formatDateLocaleDefault(getContext(), this.periodicStartDate));
        } else {
            this.periodicFirstDateButton.setText("");
        }

        // Day counts are shown as stored, so a disabled periodic mode reads 0 followed by the day
        // abbreviation.
        this.takeDaysButton.setText(this.takeDays + " " + getString(R.string.day_abbrev));
        this.breakDaysButton.setText(this.breakDays + " " + getString(R.string.day_abbrev));

        if (this.periodicTime > 0) {
            this.periodicTimeButton.setText(AppUtil.formatTime(getContext(), this.periodicTime));
        } else {
            this.periodicTimeButton.setText(R.string.time_not_specified);
        }

        // The reminder button joins a minus sign, the offset, the day abbreviation, a comma and
        // the formatted time. With offset 2 and remindTime 480 it reads "-2", the abbreviation,
        // then AppUtil.formatTime of 480.
        if (this.remindTime > 0) {
            this.rootView.findViewById(R.id.remind_layout).setVisibility(View.VISIBLE);
            this.remindButton.setText("-" + this.remindDayOffset + " " + getString(R.string.day_abbrev) + ", " + AppUtil.formatTime(getContext(), this.remindTime));
            // Offsets 0, 1, and above 1 select the today, tomorrow and in-N-days texts. A negative
            // offset matches no branch, and the message view keeps whatever text it had before.
            if (this.remindDayOffset == 0) {
                if (StringUtils.isNullOrEmpty(this.remindTodayMessage)) {
                    this.remindMessageView.setText(
                            StringUtils.quote(getString(R.string.start_taking_contraceptive_pills_today)));
                } else {
                    this.remindMessageView.setText(
                            StringUtils.quote(this.remindTodayMessage));
                }
            } else if (this.remindDayOffset == 1) {
                if (StringUtils.isNullOrEmpty(this.remindTomorrowMessage)) {
                    this.remindMessageView.setText(
                            StringUtils.quote(getString(R.string.start_taking_contraceptive_pills_tomorrow)));
                } else {
                    this.remindMessageView.setText(
                            StringUtils.quote(this.remindTomorrowMessage));
                }
            } else if (this.remindDayOffset > 1) {
                if (StringUtils.isNullOrEmpty(this.remindInDaysMessage)) {
                    // The default in-N-days string carries a literal X between spaces, which is
                    // replaced by the offset; for offset 3, " X " becomes " 3 ". A custom text is
                    // shown as saved, without that substitution.
                    this.remindMessageView.setText(
                            StringUtils.quote(getString(R.string.start_taking_contraceptive_pills_after_x_days).replace(" X ", " " + this.remindDayOffset + " ")));
                } else {
                    this.remindMessageView.setText(
                            StringUtils.quote(this.remindInDaysMessage));
                }
            }
        } else {
            this.rootView.findViewById(R.id.remind_layout).setVisibility(View.GONE);
            this.remindButton.setText(R.string.not_set);
        }

        // Like the daily time, the defined time button is labelled whether or not the section is
        // visible.
        if (this.definedTime > 0) {
            this.definedTimeButton.setText(AppUtil.formatTime(getContext(), this.definedTime));
        } else {
            this.definedTimeButton.setText(R.string.time_not_specified);
        }

        if (this.definedTime > 0) {
            this.definedCheckBox.setChecked(true);
            this.rootView.findViewById(R.id.defined_layout).setVisibility(View.VISIBLE);

            if (StringUtils.isNullOrEmpty(this.definedMessage)) {
                this.definedMessageView.setText(
                        StringUtils.quote(getString(R.string.take_contraceptive_pill)));
            } else {
                this.definedMessageView.setText(
                        StringUtils.quote(this.definedMessage));
            }
        } else {
            this.definedCheckBox.setChecked(false);
            this.rootView.findViewById(R.id.defined_layout).setVisibility(View.GONE);
        }
        // Start and end day labels are set whether or not the defined mode is on.
        this.definedStartDayButton.setText(this.definedStartDay + " " + getString(R.string.day_abbrev));
        this.definedEndDayButton.setText(this.definedEndDay + " " + getString(R.string.day_abbrev));

        // Listeners go back on only after every checkbox holds its new state; they are first
        // attached here, at the end of the updateViews call from onViewCreated.
        setDailyListener(true);
        setPeriodicListener(true);
        setDefinedListener(true);
    }

    /**
     * Opens a text editor titled with the default stop-taking string and seeded with the current
     * custom break text, which may be null.
     */
    public void showBreakMessageDialog() {
        String breakTitle = getString(R.string.stop_taking_contraceptive_pills);
        String breakText = this.breakMessage;
        GenericFragment fragment = new MessageTextFragment();
        fragment.setTextParams(breakTitle, breakText, "CONTRACEPTIVE_PILL_PERIODIC_BREAK_TEXT_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_BREAK_TEXT_NOTIFICATION_TAG");
    }

    /**
     * Hands the current daily time to a time input in a DataRecord; the value is 0 when the daily
     * mode is off.
     */
    public void showDailyTimePicker() {
        DataRecord element = new DataRecord();
        element.setTitle(getString(R.string.notification_time));
        element.setValue(this.dailyTime);

        GenericFragment fragment = new TimeInputFragment();
        fragment.setEditParams(element, "CONTRACEPTIVE_PILL_DAILY_TIME_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_DAILY_TIME_NOTIFICATION_TAG");
    }

    /**
     * Counterpart of showDefinedStartDayPicker: start day as sort order, 99 as count, current end
     * day as total.
     */
    public void showDefinedEndDayPicker() {
        StatEntry valueRange = new StatEntry();
        valueRange.setTitle(getString(R.string.to_cycle_day));
        valueRange.setSortOrder(this.definedStartDay);
        valueRange.setCount(99);
        valueRange.setTotal(this.definedEndDay);

        GenericFragment fragment = new DecimalInputFragment();
        fragment.setListParams(valueRange, "CONTRACEPTIVE_PILL_DEFINED_TO_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_DEFINED_TO_NOTIFICATION_TAG");
    }

    /**
     * Uses the same default take-pill title as the daily message dialog; only the seeded text and
     * the tag differ.
     */
    public void showDefinedMessageDialog() {
        String title = getString(R.string.take_contraceptive_pill);
        String text = this.definedMessage;
        GenericFragment fragment = new MessageTextFragment();
        fragment.setTextParams(title, text, "CONTRACEPTIVE_PILL_DEFINED_MESSAGE_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_DEFINED_MESSAGE_NOTIFICATION_TAG");
    }

    /**
     * Hands the current defined time, 0 when the mode is off, to a time input under the
     * defined-time tag.
     */
    public void showDefinedTimePicker() {
        DataRecord element = new DataRecord();
        element.setTitle(getString(R.string.notification_time));
        element.setValue(this.definedTime);

        GenericFragment fragment = new TimeInputFragment();
        fragment.setEditParams(element, "CONTRACEPTIVE_PILL_DEFINED_TIME_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_DEFINED_TIME_NOTIFICATION_TAG");
    }

    /**
     * Reached from both the daily section's message button and the periodic take-message button,
     * since both show dailyMessage.
     */
    public void showDailyMessageDialog() {
        String title = getString(R.string.take_contraceptive_pill);
        String text = this.dailyMessage;
        GenericFragment fragment = new MessageTextFragment();
        fragment.setTextParams(title, text, "CONTRACEPTIVE_PILL_DAILY_TEXT_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_DAILY_TEXT_NOTIFICATION_TAG");
    }

    /**
     * The DayHolder carries the label and the current first date, which is null while the periodic
     * mode is off.
     */
    public void showPeriodicStartDatePicker() {
        DayHolder holder = new DayHolder();
        holder.setLabel(getString(R.string.start_date));
        holder.setDay(this.periodicStartDate);

        GenericFragment fragment = new CalendarDateInputFragment();
        fragment.setCustomParams(holder, "CONTRACEPTIVE_PILL_PERIODIC_START_DATE_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_START_DATE_NOTIFICATION_TAG");
    }

    /**
     * Hands the current periodic time, 0 when the mode is off, to a time input under its own tag.
     */
    public void showPeriodicTimePicker() {
        DataRecord element = new DataRecord();
        element.setTitle(getString(R.string.notification_time));
        element.setValue(this.periodicTime);

        GenericFragment fragment = new TimeInputFragment();
        fragment.setEditParams(element, "CONTRACEPTIVE_PILL_PERIODIC_NOTIF_TIME_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_NOTIF_TIME_NOTIFICATION_TAG");
    }

    /**
     * When a reminder is set, the summary carries its day offset as total and its minute of day as
     * percent. Otherwise it proposes one day ahead at the current minute, which is not raised to 1
     * here as it is in the enable methods. Sort order 0 and count 99 are passed as for the
     * day-count pickers.
     */
    public void showRemindPicker() {
        StatSummary summary = new StatSummary();
        summary.setTitle(getString(R.string.contraceptive_pill_notify_before));
        summary.setSortOrder(0);
        summary.setCount(99);
        if (this.remindTime > 0) {
            summary.setTotal(this.remindDayOffset);
            summary.setPercent(this.remindTime);
        } else {
            summary.setTotal(1);
            summary.setPercent(TimeUtils.currentMinutesOfDay());
        }

        GenericFragment fragment = new DecimalValueTimeInputFragment();
        fragment.setMenuParams(summary, "CONTRACEPTIVE_PILL_PERIODIC_REMIND_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_REMIND_NOTIFICATION_TAG");
    }

    /**
     * Picks the title and seed text by the same offset rules as updateViews, so the edited text is
     * the one currently displayed. For offset 2 the title becomes the in-N-days string with 2 in
     * place of X. A negative offset leaves both as empty strings.
     */
    public void showRemindMessageDialog() {
        String title = "";
        String text = "";

        if (this.remindDayOffset == 0) {
            title = getString(R.string.start_taking_contraceptive_pills_today);
            text = this.remindTodayMessage;
        } else if (this.remindDayOffset == 1) {
            title = getString(R.string.start_taking_contraceptive_pills_tomorrow);
            text = this.remindTomorrowMessage;
        } else if (this.remindDayOffset > 1) {
            title = getString(R.string.start_taking_contraceptive_pills_after_x_days);
            title = title.replace(" X ", " " + this.remindDayOffset + " ");
            text = this.remindInDaysMessage;
        }
        GenericFragment fragment = new MessageTextFragment();
        fragment.setTextParams(title, text, "CONTRACEPTIVE_PILL_PERIODIC_REMIND_TEXT_NOTIFICATION_TAG");
        getMainActivity().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_REMIND_TEXT_NOTIFICATION_TAG");
    }

    /**
     * Writes every field to the profile, then hands it to the data store twice: saveProfile with
     * the whole object and updateProfile with the names of the changed settings. Notifications are
     * rescheduled only after both writes, and the screen then pops itself off the back stack.
     */
    public void saveSettings() {
        Profile profile = getDataStore().getProfile();
        profile.setPillNotificationTime(this.dailyTime);

        profile.setPeriodicPillFirstDate(this.periodicStartDate);
        profile.setPeriodicPillTakeDays(this.takeDays);
        profile.setPeriodicPillBreakDays(this.breakDays);
        profile.setPeriodicPillNotificationTime(this.periodicTime);
        profile.setPeriodicPillBeforeNotificationDays(this.remindDayOffset);
        profile.setPeriodicPillBeforeNotificationTime(this.remindTime);
        profile.setOwnContraceptiveRegularNotificationText(this.dailyMessage);

        profile.setDefinedNotificationTime(this.definedTime);
        profile.setDefinedStartDay(this.definedStartDay);
        profile.setDefinedEndDay(this.definedEndDay);
        profile.setOwnDefinedNotificationMessageText(this.definedMessage);

        profile.setOwnContraceptiveStopNotificationText(this.breakMessage);
        profile.setOwnContraceptiveTodayNotificationText(this.remindTodayMessage);
        profile.setOwnContraceptiveTomorrowNotificationText(this.remindTomorrowMessage);
        profile.setOwnContraceptiveInXNotificationText(this.remindInDaysMessage);

        getDataStore().saveProfile(profile);
        // Sixteen names, matching the sixteen profile setters called above one for one.
        getDataStore().updateProfile(profile, new String[]{
                "pillNotificationTime",
                "periodicContraceptivePillNotificationTime",
                "periodicContraceptivePillFirstDate",
                "periodicContraceptivePillTakeDays",
                "periodicContraceptivePillBreakDays",
                "periodicContraceptivePillBeforeNotificationDays",
                "periodicContraceptivePillBeforeNotificationTime",
                "definedNotificationTime",
                "definedStartDay",
                "definedEndDay",
                "ownContraceptiveRegularNotificationText",
                "ownContraceptiveStopNotificationText",
                "ownContraceptiveTodayNotificationText",
                "ownContraceptiveTomorrowNotificationText",
                "ownContraceptiveInXNotificationText",
                "ownDefinedNotificationMessageText"});
        // Runs after the profile has been stored, so any profile read the scheduler makes sees the
        // new values.
        getMainApplication().getNotificationScheduler().reschedule();
        popBackStack();
    }

    /**
     * Stores the value only. Like the other public setters it does not call updateViews, so the
     * change appears the next time updateViews runs, for example from onViewCreated.
     */
    public void setPeriodicBreakText(String message) {
        this.breakMessage = message;
    }

    /**
     * A value of 0 here switches the daily mode off at the next redraw, since updateViews tests
     * dailyTime > 0.
     */
    public void setDailyTime(int minuteOfDay) {
        this.dailyTime = minuteOfDay;
    }

    /**
     * Stores the day as given, with no comparison against definedEndDay.
     */
    public void setDefinedFrom(int day) {
        this.definedStartDay = day;
    }

    public void setDefinedMessage(String message) {
        this.definedMessage = message;
    }

    /**
     * A value of 0 switches the defined mode off at the next redraw.
     */
    public void setDefinedTime(int minuteOfDay) {
        this.definedTime = minuteOfDay;
    }

    public void setDefinedTo(int day) {
        this.definedEndDay = day;
    }

    /**
     * Settings load here rather than in onViewCreated. When the fragment returns from the back
     * stack only its view is rebuilt, so values stored through the setters in the meantime are not
     * overwritten by the profile.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSettings();
    }

    /**
     * Adds the save action whose selection onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.save_menu, menu);
    }

    /**
     * setHasOptionsMenu makes the host call onCreateOptionsMenu, which adds the save action.
     * rootView must be set before onViewCreated calls updateViews, because the section layouts are
     * looked up through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int themedLayoutId = R.layout.contraceptive_pill_notification;
        View view = inflater.inflate(themedLayoutId, container, false);
        setHasOptionsMenu(true);
        this.rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving already leaves the screen; the item is still passed on to the superclass
        // afterwards.
        if (item.getItemId() == R.id.action_save) {
            saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Installs the toolbar as the action bar with an up arrow, finds every widget and attaches the
     * button handlers. It then builds the three periodic message labels and draws the fields with
     * updateViews, which also attaches the checkbox handlers.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.contraceptive_pill);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.dailyCheckBox = ((CheckBox) view.findViewById(R.id.daily_checkbox));
        this.dailyTimeButton = (Button) view.findViewById(R.id.daily_notification_time_button);
        this.dailyTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showDailyTimePicker();
            }
        });
        ((Button) view.findViewById(R.id.messageTextSetButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showDailyMessageDialog();
            }
        });

        this.periodicCheckBox = ((CheckBox) view.findViewById(R.id.periodic_checkbox));
        this.periodicFirstDateButton = (Button) view.findViewById(R.id.periodic_first_date_button);
        this.takeDaysButton = (Button) view.findViewById(R.id.periodic_take_days_button);
        this.breakDaysButton = (Button) view.findViewById(R.id.periodic_break_days_button);
        this.periodicTimeButton = (Button) view.findViewById(R.id.periodic_notification_time_button);
        this.remindButton = (Button) view.findViewById(R.id.periodic_before_notification_button);
        this.dailyMessageView = (TextView) view.findViewById(R.id.ownMessageText);

        this.periodicFirstDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showPeriodicStartDatePicker();
            }
        });
        this.takeDaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showTakeDaysPicker();
            }
        });
        ((Button) view.findViewById(R.id.takeMessageTextSetButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The periodic take-message button opens the same dialog as the daily one, since
                // both sections share dailyMessage.
                ContraceptivePillNotificationFragment.this.showDailyMessageDialog();
            }
        });
        this.breakDaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showBreakDaysPicker();
            }
        });
        ((Button) view.findViewById(R.id.breakMessageTextSetButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showBreakMessageDialog();
            }
        });
        this.periodicTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showPeriodicTimePicker();
            }
        });
        this.remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showRemindPicker();
            }
        });
        ((Button) view.findViewById(R.id.remindMessageTextSetButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showRemindMessageDialog();
            }
        });

        this.definedCheckBox = ((CheckBox) view.findViewById(R.id.defined_checkbox));
        this.definedTimeButton = (Button) view.findViewById(R.id.defined_notification_time_button);
        this.definedTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showDefinedTimePicker();
            }
        });
        this.definedStartDayButton = (Button) view.findViewById(R.id.defined_start_day);
        this.definedStartDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showDefinedStartDayPicker();
            }
        });
        this.definedEndDayButton = (Button) view.findViewById(R.id.defined_end_day);
        this.definedEndDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showDefinedEndDayPicker();
            }
        });
        this.definedMessageView = (TextView) view.findViewById(R.id.ownDefinedMessageText);
        ((Button) view.findViewById(R.id.definedMessageTextSetButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContraceptivePillNotificationFragment.this.showDefinedMessageDialog();
            }
        });

        this.periodicTakeMessageView = (TextView) view.findViewById(R.id.ownTakeMessageText);
        this.periodicBreakMessageView = (TextView) view.findViewById(R.id.ownBreakMessageText);
        // Each periodic message label is the message-text string followed by its section name in
        // parentheses, such as the take-days title for the take message.
        this.remindMessageView = (TextView) view.findViewById(R.id.ownRemindMessageText);
        ((TextView) view.findViewById(R.id.takeMessageTextLine)).setText(
                getString(R.string.message_text).concat(" (").concat(getString(R.string.take_n_days)).concat(")"));
        ((TextView) view.findViewById(R.id.breakMessageTextLine)).setText(
                getString(R.string.message_text).concat(" (").concat(getString(R.string.break_n_days)).concat(")"));
        ((TextView) view.findViewById(R.id.remindMessageTextLine)).setText(
                getString(R.string.message_text).concat(" (").concat(getString(R.string.take_after_brake)).concat(")"));

        updateViews();
    }

    /**
     * Shared by the daily message and the periodic take message.
     */
    public void setDailyText(String message) {
        this.dailyMessage = message;
    }

    public void setPeriodicBreakDays(int days) {
        this.breakDays = days;
    }

    public void setPeriodicStartDate(SimpleDate date) {
        this.periodicStartDate = date;
    }

    /**
     * A value of 0 switches the periodic mode off at the next redraw, but leaves the other
     * periodic fields as they are.
     */
    public void setPeriodicTime(int minuteOfDay) {
        this.periodicTime = minuteOfDay;
    }

    /**
     * The range's start value becomes the day offset and its end value the minute of day. A null
     * range clears both, and a remindTime of 0 hides the reminder section at the next redraw.
     */
    public void setRemindSetting(ValueRange setting) {
        if (setting != null) {
            this.remindDayOffset = setting.getStartValue();
            this.remindTime = setting.getEndValue();
        } else {
            this.remindDayOffset = 0;
            this.remindTime = 0;
        }
    }

    public void setPeriodicTakeDays(int days) {
        this.takeDays = days;
    }

    /**
     * Stores the text in the slot chosen by the current offset, following the same split as
     * showRemindMessageDialog: 1 goes to tomorrow, above 1 to in-N-days, and 0 or a negative
     * offset to today. The offset must therefore not change between opening the dialog and storing
     * its text, or the text lands in another slot.
     */
    public void setPeriodicRemindText(String message) {
        if (this.remindDayOffset == 1) {
            this.remindTomorrowMessage = message;
        } else if (this.remindDayOffset > 1) {
            this.remindInDaysMessage = message;
        } else {
            this.remindTodayMessage = message;
        }
    }
}
