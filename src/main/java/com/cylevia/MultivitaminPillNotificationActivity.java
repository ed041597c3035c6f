/*
 * Lets the user turn the multivitamin pill notification on or off and choose its time, which is
 * stored on the current profile. onCreate copies the profile's stored time into the checkbox and
 * time picker, and the checkbox then shows or hides the picker through setTimeVisible. The set
 * menu action calls saveSettings. It writes the picked time, or 0 when the box is unchecked,
 * updates the stored profile, requests a sync, switches to the edited profile and closes the
 * screen.
 */
package com.cylevia;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.GenericAppCompatActivity;
import com.dorsanex.model2.Profile;
import com.dorsanex.util.TimeUtils;

public class MultivitaminPillNotificationActivity extends GenericAppCompatActivity {
    private CheckBox notificationCheckBox;
    private TimePicker timePicker;

    /**
     * Shows or hides the picker and its label as a pair. GONE is used rather than INVISIBLE so the
     * hidden pair takes no layout space.
     */
    private void setTimeVisible(boolean visible) {
        if (visible) {
            timePicker.setVisibility(View.VISIBLE);
            View view = findViewById(R.id.notification_time_textview);
            view.setVisibility(View.VISIBLE);
        } else {
            timePicker.setVisibility(View.GONE);
            View view = findViewById(R.id.notification_time_textview);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.close();
        return true;
    }

    public void close() {
        finish();
    }

    public void saveSettings() {
        Profile profile=getModel().getProfile();
        if (notificationCheckBox.isChecked()) {
            // Clearing focus commits any value still being typed into the picker's fields, so the
            // hour and minute read next match what the user entered.
            timePicker.clearFocus();
            // Hour and minute are packed into one value by TimeUtils.toMinutesOfDay. onCreate
            // unpacks the same value with TimeUtils.getHours and getMinutes.
            profile.setMultivitaminPillNotificationTime(TimeUtils.toMinutesOfDay(timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
        } else {
            // 0 is what an unchecked box stores. onCreate decides whether a notification exists
            // through hasMultivitaminPillNotification rather than comparing with 0 itself.
            profile.setMultivitaminPillNotificationTime(0);
        }
        // Only the one field name is passed, naming which profile field this update changed.
        this.getModel().updateProfile(profile, new String[]{"multivitaminPillNotificationTime"});
        this.getMainApplication().getSyncManager().requestSync();
        // The sync is requested after the local update, and switchProfile then makes the edited
        // profile object the current one before the screen closes.
        getModel().switchProfile(profile);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multivitamin_pill_notification);
        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.multivitamin_pill);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // controls
        notificationCheckBox = (CheckBox) this.findViewById(R.id.notification_checkbox);
        timePicker = (TimePicker) this.findViewById(R.id.notification_time_timepicker);
        // read settings
        Profile profile = this.getModel().getProfile();
        // With no notification set, the picker keeps its default time but stays hidden until the
        // box is checked.
        if (profile.hasMultivitaminPillNotification()) {
            notificationCheckBox.setChecked(true);
            timePicker.setCurrentHour(TimeUtils.getHours(profile.getMultivitaminPillNotificationTime()));
            timePicker.setCurrentMinute(TimeUtils.getMinutes(profile.getMultivitaminPillNotificationTime()));
            setTimeVisible(true);
        } else {
            setTimeVisible(false);
        }
        // onCheckedChange
        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                setTimeVisible(isChecked);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.set_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_set) {
            saveSettings();
        }
        // action_set is still passed on to the superclass after saving. Other items go straight
        // there.
        return super.onOptionsItemSelected(item);
    }
}
