/*
 * Edits the profile's daily BMT notification time, stored as minutes of the day, with 0 written
 * when the checkbox is cleared. The checkbox shows or hides the time picker and its label. Saving
 * writes the time and pushes only the "bmtNotificationTime" field through updateProfileRemote. It
 * then reschedules notifications, switches to the updated profile and closes the screen. Cancel
 * and Up close the screen without saving.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.Profile;
import com.dorsanex.util.TimeUtils;

public class BmtNotificationActivity extends GenericAppCompatActivity {

  private CheckBox enableCheckBox;
  private TimePicker timePicker;

  private void updateTimeVisibility(boolean visible) {
    if(visible) {
      timePicker.setVisibility(View.VISIBLE);
      findViewById(R.id.notification_time_textview).setVisibility(View.VISIBLE);
    } else {
      timePicker.setVisibility(View.GONE);
      findViewById(R.id.notification_time_textview).setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    cancel();
    return true;
  }

  public void cancel() {
    finish();
  }

  public void saveSettings() {

    Profile profile = getModel().getSettings();

    if(enableCheckBox.isChecked()) {
      // Clearing focus applies an hour or minute still being typed in the picker before its values
      // are read.
      timePicker.clearFocus();
      profile.setBmtNotificationTime(TimeUtils.toMinutesOfDay(timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
    } else {
      profile.setBmtNotificationTime(0);
    }
    // The profile is updated before reschedule runs, so the scheduler works from the new time.
    getModel().updateProfileRemote(profile, new String[]{"bmtNotificationTime"});
    getMainApplication().getNotificationScheduler().reschedule();
    getModel().switchProfile(profile);

    finish();

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bmt_notification);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.bmt);
    setSupportActionBar(toolbar);
    ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    enableCheckBox = (CheckBox) findViewById(R.id.notification_checkbox);
    timePicker = (TimePicker) findViewById(R.id.notification_time_timepicker);
    Profile settings = getModel().getSettings();
    // The picker is loaded only when a notification is set; otherwise it keeps its own starting
    // time, hidden.
    if(settings.hasBmtNotification()) {
      enableCheckBox.setChecked(true);
      timePicker.setCurrentHour(TimeUtils.getHours(settings.getBmtNotificationTime()));
      timePicker.setCurrentMinute(TimeUtils.getMinutes(settings.getBmtNotificationTime()));
      updateTimeVisibility(true);
    } else {
      updateTimeVisibility(false);
    }

    // Registered after setChecked, so the starting visibility is set directly above instead of
    // through this listener.
    enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateTimeVisibility(isChecked);
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuIds.save_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if(id == R.id.action_save) {
      saveSettings();
    }

    return super.onOptionsItemSelected(item);
  }
}
