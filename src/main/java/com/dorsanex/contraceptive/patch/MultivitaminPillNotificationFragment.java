/*
 * Edits the daily multivitamin pill reminder: a checkbox turns it on or off, and a TimePicker sets
 * the time of day. onViewCreated fills both from the current profile. The menu's set item triggers
 * saveSettings. It converts the picker's hour and minute into one stored time, or stores 0 when
 * the box is off. It then writes and flags that one profile field, reschedules notifications and
 * leaves the screen. Every view reference is bound in onViewCreated, so the other methods depend
 * on that step.
 */
package com.dorsanex.contraceptive.patch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.fragment.GenericFragment;
import com.dorsanex.model2.Profile;
import com.dorsanex.util.TimeUtils;

public class MultivitaminPillNotificationFragment extends GenericFragment {
    private CheckBox notificationCheckBox;
    private TimePicker notificationTimePicker;

    /**
     * Picker and label are toggled as a pair. GONE removes them from the layout instead of leaving
     * a blank gap.
     */
    private void setTimeVisible(final boolean visible) {
        if (visible) {
            notificationTimePicker.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.notification_time_textview).setVisibility(View.VISIBLE);
        } else {
            notificationTimePicker.setVisibility(View.GONE);
            rootView.findViewById(R.id.notification_time_textview).setVisibility(View.GONE);
        }
    }

    /**
     * Takes its values from the widgets at the moment of saving. The profile is fetched fresh, and
     * only the multivitamin time is changed on it.
     */
    public void saveSettings() {
        Profile profile = this.getDataStore().getCurrentProfile();
        if (notificationCheckBox.isChecked()) {
            // commit a value that may still be edited in the picker
            notificationTimePicker.clearFocus();
            profile.setMultivitaminPillNotificationTime(TimeUtils.toMinutesOfDay(
                    notificationTimePicker.getCurrentHour(), notificationTimePicker.getCurrentMinute()));
        } else {
            // An unchecked box clears the reminder by storing 0, whatever the picker shows.
            profile.setMultivitaminPillNotificationTime(0);
        }

        // The field name passed to markProfileFieldsChanged must match the value set above.
        // Rescheduling follows the store, and the back-stack pop comes last.
        this.getDataStore().updateProfile(profile);
        this.getDataStore().markProfileFieldsChanged(profile, new String[]{"multivitaminPillNotificationTime"});
        this.getMainApplication().getNotificationScheduler().reschedule();
        this.popBackStack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This screen inflates the set menu, not the save menu used by the neighbouring screens,
        // so its confirm item has a different id.
        inflater.inflate(MenuIds.set_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.multivitamin_pill_notification, container, false);
        setHasOptionsMenu(true);
        rootView = v;
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id tested here must be the one MenuIds.set_menu provides, or the button does
        // nothing.
        if (item.getItemId() == R.id.action_set)
            saveSettings();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.multivitamin_pill);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationCheckBox = (CheckBox) view.findViewById(R.id.notification_checkbox);
        notificationTimePicker = (TimePicker) view.findViewById(R.id.notification_time_timepicker);

        Profile profile = this.getDataStore().getCurrentProfile();
        // Only a stored reminder pre-sets the picker. Otherwise it keeps its default time, and
        // both it and its label start hidden.
        if (profile.hasMultivitaminPillNotification()) {
            notificationCheckBox.setChecked(true);
            notificationTimePicker.setCurrentHour(TimeUtils.getHours(profile
                    .getMultivitaminPillNotificationTime()));
            notificationTimePicker.setCurrentMinute(TimeUtils.getMinutes(profile
                    .getMultivitaminPillNotificationTime()));
            setTimeVisible(true);

        } else {
            setTimeVisible(false);
        }

        // Registered after the initial state is applied, so setting the box from the profile fires
        // no callback. The callback only updates visibility.
        notificationCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        setTimeVisible(isChecked);
                    }
                });
    }
}
