/*
 * Lets the user switch one daily BMT reminder on or off and choose its time, then stores the
 * choice in the current profile. onViewCreated copies the stored time into a TimePicker, and the
 * checkbox shows or hides the picker. The save menu item calls saveSettings. It turns the picker's
 * hour and minute into one stored value, or 0 when the box is off. It then writes the profile,
 * asks the notification scheduler to reschedule and closes the screen. The views are looked up in
 * onViewCreated, so saveSettings and setTimeVisible need that to have run first.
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

public class BmtNotificationFragment extends GenericFragment {
    private CheckBox notificationCheckBox;
    private TimePicker notificationTimePicker;

    /**
     * Shows or hides the picker together with its label. GONE also frees their layout space, so
     * the rest of the form moves up while the reminder is off.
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
     * Reads the choice straight from the checkbox and picker, so no edit state is kept in fields
     * between opening and saving.
     */
    public void saveSettings() {
        Profile profile = this.getDataStore().getCurrentProfile();
        if (notificationCheckBox.isChecked()) {
            // commit a value that may still be edited in the picker
            notificationTimePicker.clearFocus();
            profile.setBmtNotificationTime(TimeUtils.toMinutesOfDay(
                    notificationTimePicker.getCurrentHour(), notificationTimePicker.getCurrentMinute()));
        } else {
            // 0 stands for no reminder here. Any time still shown in the picker is dropped when
            // the box is unchecked.
            profile.setBmtNotificationTime(0);
        }

        // The profile is stored and its field flagged before rescheduling, and the screen is
        // popped only after that.
        this.getDataStore().updateProfile(profile);
        this.getDataStore().markProfileFieldsChanged(profile, new String[]{"bmtNotificationTime"});
        this.getMainApplication().getNotificationScheduler().reschedule();
        this.popBackStack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.save_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bmt_notification, container, false);
        // Without this call the fragment's onCreateOptionsMenu is not invoked and the save item
        // never appears.
        setHasOptionsMenu(true);
        rootView = v;
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // saveSettings already pops the back stack, and the event is still passed on to super
        // afterwards.
        if (item.getItemId() == R.id.action_save)
            saveSettings();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bmt);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationCheckBox = (CheckBox) view.findViewById(R.id.notification_checkbox);
        notificationTimePicker = (TimePicker) view.findViewById(R.id.notification_time_timepicker);

        Profile profile = this.getDataStore().getCurrentProfile();
        // When no reminder is stored, the picker keeps its default time, so ticking the box shows
        // that time rather than a saved one.
        if (profile.hasBmtNotification()) {
            notificationCheckBox.setChecked(true);
            notificationTimePicker.setCurrentHour(TimeUtils.getHours(profile
                    .getBmtNotificationTime()));
            notificationTimePicker.setCurrentMinute(TimeUtils.getMinutes(profile
                    .getBmtNotificationTime()));
            setTimeVisible(true);

        } else {
            setTimeVisible(false);
        }

        // The listener is attached only after the initial setChecked, so loading the profile never
        // goes through it. Later toggles change visibility only, and nothing reaches the profile
        // until save.
        notificationCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        setTimeVisible(isChecked);
                    }
                });
    }
}
