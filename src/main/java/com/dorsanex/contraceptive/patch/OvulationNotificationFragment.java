/*
 * Edits the ovulation reminder in the current profile: its time of day, how many days before
 * ovulation it fires, and three custom message texts. Which text is used depends on the
 * days-before value. onCreate copies the profile into fields, and other input fragments change
 * them through the public setters. updateView redraws the form from those fields, and saveSettings
 * writes them back. saveSettings then flags the five fields, reschedules notifications and closes
 * the screen. A notification time above 0 is what marks the reminder as on.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.fragment.GenericFragment;
import com.dorsanex.fragment.MessageTextFragment;
import com.dorsanex.fragment.TimeInputFragment;
import com.dorsanex.model2.Profile;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;
import com.dorsanex.view.StatEntry;

public class OvulationNotificationFragment extends GenericFragment {
    private CheckBox notificationCheckBox;
    /**
     * Above 0 means on. 0 means off and hides the whole ovulation layout.
     */
    private int notificationTime;
    private int daysBefore;
    private String ownOvulationTodayText;
    private String ownOvulationInXText;
    private String ownOvulationTomorrowText;
    private Button notificationTimeButton;
    private Button daysBeforeButton;
    private TextView messageTextView;

    private void enableOvulation() {
        // Forced to at least 1, so a current minute-of-day value of 0 still counts as on. The
        // days-before value starts again at 0.
        notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
        daysBefore = 0;
        updateView();
    }

    /**
     * Clears only the time and the days-before value. The custom texts stay in their fields and
     * are saved either way.
     */
    private void disableOvulation() {
        notificationTime = 0;
        daysBefore = 0;
        updateView();
    }

    /**
     * Detaching the listener lets updateView set the checkbox without calling enableOvulation.
     * That call would reset a loaded time to now and days-before to 0.
     */
    private void setCheckedListenerEnabled(boolean enabled) {
        if (enabled) {
            notificationCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {
                                enableOvulation();
                            } else {
                                disableOvulation();
                            }
                        }
                    });
        } else {
            notificationCheckBox.setOnCheckedChangeListener(null);
        }

    }

    /**
     * Loaded once in onCreate. A rebuilt view keeps values set through the setters instead of
     * reloading them from the profile.
     */
    private void loadSettings() {
        Profile profile = this.getDataStore().getCurrentProfile();
        notificationTime = profile.getOvulationNotificationTime();
        daysBefore = profile.getOvulationNotificationDaysBefore();
        ownOvulationTodayText = profile.getOwnOvulationTodayNotificationText();
        ownOvulationInXText = profile.getOwnOvulationInXNotificationText();
        ownOvulationTomorrowText = profile.getOwnOvulationTomorrowNotificationText();
    }

    private void updateView() {
        // detach the listener while the checkbox state is set from code
        setCheckedListenerEnabled(false);
        // The state comes from notificationTime, not from the checkbox. The checkbox is made to
        // match it.
        if (notificationTime > 0) {
            notificationCheckBox.setChecked(true);
            rootView.findViewById(R.id.ovulation_layout).setVisibility(View.VISIBLE);
            if (notificationTime > 0) {
                notificationTimeButton.setText(AppUtil.formatTime(getContext(), notificationTime));
            } else {
                notificationTimeButton.setText(R.string.time_not_specified);
            }
            // For example, daysBefore 3 shows "3" followed by the day abbreviation.
            daysBeforeButton.setText(daysBefore + " " + getString(R.string.day_abbrev));
            // The shown message depends on the days-before value: 0 shows the today text, 1 shows
            // ownOvulationInXText, and anything else shows ownOvulationTomorrowText. Each falls
            // back to its built-in string when empty.
            if (daysBefore == 0) {
                if (StringUtils.isNullOrEmpty(ownOvulationTodayText)) {
                    messageTextView.setText(StringUtils
                            .quote(getString(R.string.ovulation_should_start_today)));
                } else {
                    messageTextView.setText(StringUtils.quote(ownOvulationTodayText));
                }
            } else if (daysBefore == 1) {
                if (StringUtils.isNullOrEmpty(ownOvulationInXText)) {
                    messageTextView
                            .setText(StringUtils.quote(getString(R.string.ovulation_should_start_tommorow)));
                } else {
                    messageTextView.setText(StringUtils.quote(ownOvulationInXText));
                }
            } else {
                if (StringUtils.isNullOrEmpty(ownOvulationTomorrowText)) {
                    // Only a standalone " X " with spaces around it is replaced. For example,
                    // daysBefore 3 turns "... X days" into "... 3 days".
                    messageTextView
                            .setText(StringUtils.quote(getString(R.string.ovulation_should_start_after_x_days)
                                    .replace(" X ", " " + daysBefore + " ")));
                } else {
                    messageTextView.setText(StringUtils.quote(ownOvulationTomorrowText));
                }
            }
        } else {
            notificationCheckBox.setChecked(false);
            rootView.findViewById(R.id.ovulation_layout).setVisibility(View.GONE);
        }
        // Re-attached so later user toggles again run enableOvulation or disableOvulation.
        setCheckedListenerEnabled(true);
    }

    public void showDaysBeforeDialog() {
        StatEntry item = new StatEntry();
        item.setTitle(getString(R.string.set_notification_x_days_before));
        item.setSortOrder(0);
        item.setCount(100);
        // The current days-before value goes in as the starting total for the decimal input
        // fragment.
        item.setTotal(daysBefore);

        GenericFragment newFragment = new com.dorsanex.fragment.DecimalInputFragment();
        newFragment.setListParams(item, "OVULATION_DAYS_BEFORE_TAG");
        getMainActivity().showFragment(newFragment, "OVULATION_DAYS_BEFORE_TAG");
    }

    public void showMessageDialog() {
        String title;
        String text;
        // Uses the same three-way choice as updateView, so the dialog opens on the text the form
        // is showing now.
        if (daysBefore == 0) {
            title = getString(R.string.ovulation_should_start_today);
            text = ownOvulationTodayText;
        } else if (daysBefore == 1) {
            title = getString(R.string.ovulation_should_start_tommorow);
            text = ownOvulationInXText;
        } else {
            // The title gets the same " X " replacement as the default message in updateView.
            title = getString(R.string.ovulation_should_start_after_x_days).replace(
                    " X ", " " + daysBefore + " ");
            text = ownOvulationTomorrowText;
        }

        GenericFragment newFragment = new MessageTextFragment();
        newFragment.setTextParams(title, text, "OVULATION_TEXT_TAG");
        getMainActivity().showFragment(newFragment, "OVULATION_TEXT_TAG");
    }

    public void showNotificationTimeDialog() {
        DataRecord timeRecord = new DataRecord();
        timeRecord.setTitle(getString(R.string.notification_time));
        timeRecord.setValue(notificationTime);

        GenericFragment newFragment = new TimeInputFragment();
        newFragment.setEditParams(timeRecord, "OVULATION_TIME_TAG");
        getMainActivity().showFragment(newFragment, "OVULATION_TIME_TAG");
    }

    public void saveSettings() {
        Profile profile = this.getDataStore().getCurrentProfile();
        // Both branches store all three custom texts, so switching the reminder off keeps them for
        // later.
        if (notificationCheckBox.isChecked()) {
            profile.setOvulationNotificationTime(notificationTime);
            profile.setOvulationNotificationDaysBefore(daysBefore);
            profile.setOwnOvulationTodayNotificationText(ownOvulationTodayText);
            profile.setOwnOvulationInXNotificationText(ownOvulationInXText);
            profile.setOwnOvulationTomorrowNotificationText(ownOvulationTomorrowText);
        } else {
            // Off is stored as time 0 and 0 days before, the same values disableOvulation puts in
            // the fields.
            profile.setOvulationNotificationTime(0);
            profile.setOvulationNotificationDaysBefore(0);
            profile.setOwnOvulationTodayNotificationText(ownOvulationTodayText);
            profile.setOwnOvulationInXNotificationText(ownOvulationInXText);
            profile.setOwnOvulationTomorrowNotificationText(ownOvulationTomorrowText);
        }
        this.getDataStore().updateProfile(profile);
        // The five names cover every field set in both branches. Notifications are rescheduled
        // after the store, and the screen is popped last.
        this.getDataStore().markProfileFieldsChanged(profile, new String[]{"ovulationNotificationTime",
                "ovulationNotificationDaysBefore", "ownOvulationTodayNotificationText",
                "ownOvulationInXNotificationText", "ownOvulationTomorrowNotificationText"});
        this.getMainApplication().getNotificationScheduler().reschedule();
        this.popBackStack();
    }

    /**
     * Only stores the value. The form and the text slot chosen by setText follow it at the next
     * updateView or setText call.
     */
    public void setDaysBefore(int value) {
        daysBefore = value;
    }

    /**
     * Writes to the slot picked by the current days-before value. A text entered at 0 days goes to
     * the today text and stays there if days-before later changes.
     */
    public void setText(String text) {
        if (daysBefore == 0) {
            ownOvulationTodayText = text;
        } else if (daysBefore == 1) {
            ownOvulationInXText = text;
        } else {
            ownOvulationTomorrowText = text;
        }
    }

    /**
     * Stores the value without redrawing. A time of 0 passed in here makes the next updateView
     * show the reminder as off.
     */
    public void setTime(int time) {
        notificationTime = time;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loadSettings();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the save item whose action_save id onOptionsItemSelected checks.
        inflater.inflate(MenuIds.save_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ovulation_notification, container, false);
        setHasOptionsMenu(true);
        rootView = v;
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save)
            saveSettings();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        // Keeps the soft keyboard hidden when this screen opens, since its inputs are buttons that
        // open other fragments.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ovulation);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationCheckBox = (CheckBox) view.findViewById(R.id.notification_checkbox);
        notificationTimeButton = (Button) view.findViewById(R.id.notification_time_button);
        daysBeforeButton = (Button) view.findViewById(R.id.days_before_button);
        messageTextView = (TextView) view.findViewById(R.id.ownMessageText);

        daysBeforeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDaysBeforeDialog();
            }
        });

        notificationTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNotificationTimeDialog();
            }
        });

        Button editButton = (Button) view.findViewById(R.id.messageTextSetButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMessageDialog();
            }
        });

        // Runs after all view references and listeners are bound. updateView uses each of them and
        // rootView.
        updateView();
    }

}
