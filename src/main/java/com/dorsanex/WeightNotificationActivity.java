/*
 * Lets the user switch the weight reminder on or off and pick its time. onCreate fills the
 * checkbox and time picker from the profile settings and shows the time controls only while the
 * box is checked. save writes the time as minutes of the day, or 0 when the box is off, then sends
 * only the weightNotificationTime field remotely, reschedules notifications and applies the
 * profile. Leaving through the up arrow discards any changes.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.Profile;
import com.dorsanex.util.TimeUtils;

public class WeightNotificationActivity extends GenericAppCompatActivity
{
  private CheckBox reminderCheckBox;

  private TimePicker reminderTimePicker;

  public WeightNotificationActivity()
  {
  }

  /**
   * GONE, unlike INVISIBLE, collapses the picker and its label so the layout closes up when no
   * reminder is shown.
   */
  private void setTimeVisible(boolean visible)
  {
    if (visible)
    {
      reminderTimePicker.setVisibility(View.VISIBLE);
      findViewById(R.id.notification_time_textview).setVisibility(View.VISIBLE);
    }
    else
    {
      reminderTimePicker.setVisibility(View.GONE);
      findViewById(R.id.notification_time_textview).setVisibility(View.GONE);
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean onSupportNavigateUp()
  {
    cancel();
    return true;
  }

  /**
   * Finishes without touching the profile, so checkbox and picker changes are dropped.
   */
  public void cancel()
  {
    finish();
  }

  public void save()
  {
    // The settings Profile is changed in place here. The same object is then passed to the remote
    // update and switchProfile.
    Profile profile = getModel().getSettings();
    if (reminderCheckBox.isChecked())
    {
      // clearFocus makes the picker commit any value typed into its text fields before the hour
      // and minute are read.
      reminderTimePicker.clearFocus();
      profile.setWeightNotificationTime(TimeUtils.toMinutesOfDay(reminderTimePicker
                                                                     .getCurrentHour(),
                                                                 reminderTimePicker
                                                                     .getCurrentMinute()));
    }
    else
    {
      profile.setWeightNotificationTime(0);
    }
    // Remote update, rescheduling and switchProfile run in this order before finishing, and the
    // profile already holds the new time at each step.
    getModel().updateProfileRemote(profile, new String[] {"weightNotificationTime"});
    getMainApplication().getNotificationScheduler().reschedule();
    getModel().switchProfile(profile);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.weight_notification);
    Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.weight);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    reminderCheckBox = (CheckBox)findViewById(R.id.notification_checkbox);
    reminderTimePicker = (TimePicker)findViewById(R.id.notification_time_timepicker);

    final Profile profile = getModel().getSettings();
    // When there is no reminder, the picker keeps its default time and both time views start
    // hidden.
    if (profile.hasWeightNotification())
    {
      reminderCheckBox.setChecked(true);
      // TimeUtils splits the stored minutes-of-day value back into the hour and minute that save
      // combined.
      reminderTimePicker.setCurrentHour(TimeUtils.getHours(profile
                                                               .getWeightNotificationTime()));
      reminderTimePicker.setCurrentMinute(TimeUtils.getMinutes(profile
                                                                   .getWeightNotificationTime()));
      setTimeVisible(true);
    }
    else
    {
      setTimeVisible(false);
    }

    // Toggling only changes visibility; nothing is stored until save runs from the menu.
    reminderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        setTimeVisible(isChecked);
      }
    });
  }

  /** {@inheritDoc} */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(MenuIds.save_menu, menu);
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Only action_save triggers save, and every item still falls through to the superclass
    // handler.
    if (item.getItemId() == R.id.action_save)
    {
      save();
    }
    return super.onOptionsItemSelected(item);
  }
}
