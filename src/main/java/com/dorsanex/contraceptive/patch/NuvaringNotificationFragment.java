/*
 * Edits the profile's NuvaRing reminder: whether it is on, the first insertion date, the time of
 * day and custom texts for the insert and remove messages. onCreate copies these values from the
 * profile into fields. Buttons open separate input fragments, and the public setters write the
 * edited values back into the same fields. updateView redraws the form from the fields, and
 * saveSettings writes them back to the profile. It then reschedules notifications and closes the
 * screen. The fields, not the widgets, hold the edit state, which lets values from other fragments
 * survive until save.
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
import com.dorsanex.fragment.GenericFragment;
import com.dorsanex.fragment.MessageTextFragment;
import com.dorsanex.fragment.TimeInputFragment;
import com.dorsanex.model2.Profile;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;
import com.dorsanex.view.DayHolder;

public class NuvaringNotificationFragment extends GenericFragment {
    private CheckBox notificationCheckBox;
    private Button firstDateButton;
    /**
     * A value above 0 means the reminder is on. updateView uses that test, not the checkbox, to
     * choose between the on and off layouts.
     */
    private int notificationTime;
    private String insertText;
    private String removeText;
    private com.dorsanex.model2.SimpleDate firstDate;
    private Button notificationTimeButton;
    private TextView insertMessageView;
    private TextView removeMessageView;

    private void enableNotification() {
        // Math.max keeps the value above 0. If the current minute-of-day count were 0, the stored
        // 1 still makes updateView treat the reminder as on.
        notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
        // Turning the reminder on resets the first date to today. Turning it off clears the date
        // and time but keeps the custom texts.
        firstDate = com.dorsanex.model2.SimpleDate.now();
        updateView();
    }

    private void disableNotification() {
        notificationTime = 0;
        firstDate = null;
        updateView();
    }

    /**
     * Lets updateView set the checkbox from code without reacting to it. Only user toggles should
     * call enableNotification or disableNotification.
     */
    private void setCheckedListenerEnabled(boolean enabled) {
        if (enabled) {
            notificationCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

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
     * Runs from onCreate, not onViewCreated. If the view is rebuilt while this instance lives on,
     * values passed in through the setters are not overwritten by the stored profile.
     */
    private void loadSettings() {
        Profile profile = this.getDataStore().getCurrentProfile();
        insertText = profile.getOwnNuvaringInsertNotificationText();
        removeText = profile.getOwnNuvaringRemoveNotificationText();
        notificationTime = profile.getNuvaringNotificationTime();
        firstDate = profile.getNuvaringFirstDate();
    }

    /**
     * Without detaching, setChecked(true) on a freshly loaded screen would fire
     * enableNotification. That call would replace the stored time and first date with now and
     * today before they were ever shown.
     */
    private void updateView() {
        // detach the listener while the checkbox state is set from code
        setCheckedListenerEnabled(false);
        if (notificationTime > 0) {
            notificationCheckBox.setChecked(true);
            // A null first date leaves the button blank instead of showing a placeholder date.
            if (firstDate != null) {
                firstDateButton.setText(AppUtil.formatDateLocaleDefault(getContext(), firstDate));
            } else {
                firstDateButton.setText("");
            }
            if (notificationTime > 0) {
                notificationTimeButton.setText(AppUtil.formatTime(getContext(), notificationTime));
            } else {
                notificationTimeButton.setText(R.string.time_not_specified);
            }
            // An empty or null custom text falls back to the built-in insert message. Only the
            // display changes, and insertText stays empty.
            if (StringUtils.isNullOrEmpty(insertText)) {
                insertMessageView.setText(StringUtils.quote(getString(R.string.insert_nuvaring)));
            } else {
                insertMessageView.setText(StringUtils.quote(insertText));
            }
            if (StringUtils.isNullOrEmpty(removeText)) {
                removeMessageView.setText(StringUtils.quote(getString(R.string.remove_nuvaring)));
            } else {
                removeMessageView.setText(StringUtils.quote(removeText));
            }
            // These eight views appear and disappear together. Any new view that belongs to the
            // enabled state needs a line in both branches.
            rootView.findViewById(R.id.firstdate_datepicker_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.notification_time_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.nuvaring_help1_textview).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.nuvaring_help2_textview).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.nuvaring_inserted_textview).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.nuvaring_removed_textview).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.nuvaring_insert_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.nuvaring_remove_layout).setVisibility(View.VISIBLE);
        } else {
            notificationCheckBox.setChecked(false);
            rootView.findViewById(R.id.firstdate_datepicker_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.notification_time_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.nuvaring_help1_textview).setVisibility(View.GONE);
            rootView.findViewById(R.id.nuvaring_help2_textview).setVisibility(View.GONE);
            rootView.findViewById(R.id.nuvaring_inserted_textview).setVisibility(View.GONE);
            rootView.findViewById(R.id.nuvaring_removed_textview).setVisibility(View.GONE);
            rootView.findViewById(R.id.nuvaring_insert_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.nuvaring_remove_layout).setVisibility(View.GONE);
        }
        // Re-attached on every pass, so the listener is active again once the form matches the
        // fields.
        setCheckedListenerEnabled(true);
    }

    public void showFirstDateDialog() {
        DayHolder day = new DayHolder();
        day.setLabel(getString(R.string.first_insertion_date));
        // The current first date may be null here, when the reminder was just loaded without one.
        day.setDay(firstDate);

        GenericFragment newFragment = new CalendarDateInputFragment();
        // The same tag string is given to the input fragment and to showFragment.
        newFragment.setCustomParams(day, "NUVARING_DATE_NOTIFICATION_TAG");
        getMainActivity().showFragment(newFragment, "NUVARING_DATE_NOTIFICATION_TAG");
    }

    public void showInsertTextDialog() {
        String title = getString(R.string.insert_nuvaring);
        // Passes the raw custom text, which may be null or empty, not the default message shown in
        // the form.
        String text = insertText;

        GenericFragment newFragment = new MessageTextFragment();
        newFragment.setTextParams(title, text, "NUVARING_INSERT_TEXT_NOTIFICATION_TAG");
        getMainActivity().showFragment(newFragment, "NUVARING_INSERT_TEXT_NOTIFICATION_TAG");
    }

    public void showNotificationTimeDialog() {
        DataRecord timeRecord = new DataRecord();
        timeRecord.setTitle(getString(R.string.notification_time));
        // Passes the current value, 0 included, as the starting time for the input fragment.
        timeRecord.setValue(notificationTime);

        GenericFragment newFragment = new TimeInputFragment();
        newFragment.setEditParams(timeRecord, "NUVARING_TIME_NOTIFICATION_TAG");
        getMainActivity().showFragment(newFragment, "NUVARING_TIME_NOTIFICATION_TAG");
    }

    public void showRemoveTextDialog() {
        String title = getString(R.string.remove_nuvaring);
        String text = removeText;

        GenericFragment newFragment = new MessageTextFragment();
        newFragment.setTextParams(title, text, "NUVARING_REMOVE_TEXT_NOTIFICATION_TAG");
        getMainActivity().showFragment(newFragment, "NUVARING_REMOVE_TEXT_NOTIFICATION_TAG");
    }

    /**
     * Uses the checkbox only to pick the branch, and all values come from the fields. Both
     * branches keep the custom texts, so turning the reminder off does not erase them.
     */
    public void saveSettings() {
        Profile profile = this.getDataStore().getCurrentProfile();
        if (notificationCheckBox.isChecked()) {
            profile.setNuvaringNotificationTime(notificationTime);
            profile.setNuvaringFirstDate(firstDate);
            profile.setOwnNuvaringInsertNotificationText(insertText);
            profile.setOwnNuvaringRemoveNotificationText(removeText);
        } else {
            profile.setOwnNuvaringInsertNotificationText(insertText);
            profile.setOwnNuvaringRemoveNotificationText(removeText);
            // Off is stored as time 0 with a null first date, the same state disableNotification
            // leaves in the fields.
            profile.setNuvaringNotificationTime(0);
            profile.setNuvaringFirstDate(null);
        }

        this.getDataStore().updateProfile(profile);
        // All four fields set above are flagged, even those left unchanged.
        this.getDataStore().markProfileFieldsChanged(profile, new String[]{"nuvaringNotificationTime",
                "nuvaringFirstDate", "ownNuvaringInsertNotificationText",
                "ownNuvaringRemoveNotificationText"});
        this.getMainApplication().getNotificationScheduler().reschedule();
        this.popBackStack();
    }

    /**
     * The setters only store the value and do not call updateView. The new value appears on the
     * next updateView, such as the one at the end of onViewCreated.
     */
    public void setFirstDate(com.dorsanex.model2.SimpleDate d) {
        firstDate = d;
    }

    public void setInsertText(String text) {
        insertText = text;
    }

    public void setRemoveText(String text) {
        removeText = text;
    }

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
        inflater.inflate(MenuIds.save_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before updateView runs, because updateView looks up the layout
        // sections through it.
        View v = inflater.inflate(R.layout.nuvaring_notification, container, false);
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
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.nuvaring);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationCheckBox = (CheckBox) view.findViewById(R.id.notification_checkbox);
        notificationTimeButton = (Button) view.findViewById(R.id.notification_time_button);
        firstDateButton = (Button) view.findViewById(R.id.firstdate_datepicker);
        insertMessageView = (TextView) view.findViewById(R.id.ownInsertMessageText);
        removeMessageView = (TextView) view.findViewById(R.id.ownRemoveMessageText);

        notificationTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNotificationTimeDialog();
            }
        });

        firstDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFirstDateDialog();
            }
        });

        Button editButton = (Button) view.findViewById(R.id.definedMessageTextSetButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showInsertTextDialog();
            }
        });

        editButton = (Button) view.findViewById(R.id.definedMessageTextSetButton2);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRemoveTextDialog();
            }
        });

        // Called last, after every view reference and click listener is in place, because
        // updateView touches the checkbox, buttons and text views.
        updateView();
    }
}
