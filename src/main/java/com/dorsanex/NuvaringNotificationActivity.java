/*
 * Edits NuvaRing reminders: onCreate copies the profile's settings into fields, and the edit
 * buttons open input screens whose results onActivityResult writes back by request code (1 date, 2
 * time, 3 and 4 messages). After each change updateViews redraws the controls. Save writes the
 * fields into the profile, pushes the four named fields remotely and reschedules reminders.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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

/**
 * Nuvaring notification settings.
 */
public class NuvaringNotificationActivity extends GenericAppCompatActivity {

  private CheckBox enabledCheckBox;

  private Button firstDateButton;

  private Button notificationTimeButton;

  private TextView insertMessageView;

  private TextView removeMessageView;

  /**
   * First insertion day; null once the checkbox is cleared.
   */
  private SimpleDate firstInsertDate;

  /**
   * Reminder time; 0 means unset, and updateViews shows the "not specified" text for it.
   */
  private int notificationTime;

  /**
   * Custom insert message; null or empty means the standard text is shown and used.
   */
  private String ownInsertMessage;

  private String ownRemoveMessage;

  /**
   * When enabled, fills the date, time and quoted message labels and shows every section; when
   * disabled, it only hides them, leaving the old label text in place.
   */
  private void updateViews() {
    if (enabledCheckBox.isChecked()) {
      if (firstInsertDate != null)
        firstDateButton.setText(
            AppUtil.formatDateLocaleDefault(this, firstInsertDate)
        );
      else
        firstDateButton.setText("");

      if (notificationTime > 0) {
        notificationTimeButton.setText(
            AppUtil.formatTime(this, notificationTime)
        );
      } else {
        notificationTimeButton.setText(R.string.time_not_specified);
      }


      // An empty custom text falls back to the standard string, so clearing it in the text editor
      // restores the default label.
      if (StringUtils.isNullOrEmpty(ownInsertMessage)) {
        insertMessageView.setText(
            StringUtils.quote(getString(R.string.insert_nuvaring)));
      } else {
        insertMessageView.setText(
            StringUtils.quote(ownInsertMessage));
      }

      if (StringUtils.isNullOrEmpty(ownRemoveMessage)) {
        removeMessageView.setText(
            StringUtils.quote(getString(R.string.remove_nuvaring)));
      } else {
        removeMessageView.setText(
            StringUtils.quote(ownRemoveMessage));
      }

      findViewById(R.id.firstdate_datepicker_layout).setVisibility(View.VISIBLE);
      findViewById(R.id.notification_time_layout).setVisibility(View.VISIBLE);
      findViewById(R.id.nuvaring_help1_textview).setVisibility(View.VISIBLE);
      findViewById(R.id.nuvaring_help2_textview).setVisibility(View.VISIBLE);
      findViewById(R.id.nuvaring_inserted_textview).setVisibility(View.VISIBLE);
      findViewById(R.id.nuvaring_removed_textview).setVisibility(View.VISIBLE);
      findViewById(R.id.nuvaring_insert_layout).setVisibility(View.VISIBLE);
      findViewById(R.id.nuvaring_remove_layout).setVisibility(View.VISIBLE);
    } else {

      findViewById(R.id.firstdate_datepicker_layout).setVisibility(View.GONE);
      findViewById(R.id.notification_time_layout).setVisibility(View.GONE);
      findViewById(R.id.nuvaring_help1_textview).setVisibility(View.GONE);
      findViewById(R.id.nuvaring_help2_textview).setVisibility(View.GONE);
      findViewById(R.id.nuvaring_inserted_textview).setVisibility(View.GONE);
      findViewById(R.id.nuvaring_removed_textview).setVisibility(View.GONE);
      findViewById(R.id.nuvaring_insert_layout).setVisibility(View.GONE);
      findViewById(R.id.nuvaring_remove_layout).setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    closeScreen();
    return true;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    setContentView(R.layout.nuvaring_notification);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.nuvaring);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    enabledCheckBox = (CheckBox) findViewById(R.id.notification_checkbox);
    notificationTimeButton = (Button) findViewById(R.id.notification_time_button);
    firstDateButton = (Button) findViewById(R.id.firstdate_datepicker);
    insertMessageView = (TextView) findViewById(R.id.ownInsertMessageText);
    removeMessageView = (TextView) findViewById(R.id.ownRemoveMessageText);

    // The profile is the single source for the initial values and the target of saveNuvaring.
    Profile profile = getModel().getSettings();

    ownInsertMessage = profile.getOwnNuvaringInsertNotificationText();
    ownRemoveMessage = profile.getOwnNuvaringRemoveNotificationText();

    // An existing setup loads its stored values; otherwise the date starts at today and the time
    // at 0 while the checkbox stays unchecked.
    if (profile.hasNuvaring()) {
      enabledCheckBox.setChecked(true);
      notificationTime = profile.getNuvaringNotificationTime();
      firstInsertDate = profile.getNuvaringFirstDate();
    } else {
      firstInsertDate = SimpleDate.now();
      notificationTime = 0;
    }

    // The listener is attached after the initial setChecked, so loading a stored setup does not
    // reset its date and time.
    enabledCheckBox.setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
          if (isChecked) {
            firstInsertDate = SimpleDate.now();
            // Turning reminders on starts from today and the current time, raised to at least 1
            // because 0 means unset; at midnight the value becomes 1.
            notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
          } else {
            // Turning them off clears the date and time so a later save stores no schedule.
            firstInsertDate = null;
            notificationTime = 0;
          }
          updateViews();
        }
      });

    updateViews();
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(MenuIds.save_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final int id = item.getItemId();
    if (id == R.id.action_save) {
      saveNuvaring();
    }
    return super.onOptionsItemSelected(item);
  }

  public void closeScreen() {
    finish();
  }

  /**
   * Writes the fields into the profile, makes it current, sends the four changed fields remotely,
   * then reschedules reminders from the saved settings.
   */
  public void saveNuvaring() {
    Profile profile = getModel().getSettings();

    // Custom messages are kept in both branches; only a disabled state zeroes the time and nulls
    // the first date.
    if (enabledCheckBox.isChecked()) {
      profile.setNuvaringNotificationTime(notificationTime);
      profile.setNuvaringFirstDate(firstInsertDate);
      profile.setOwnNuvaringInsertNotificationText(ownInsertMessage);
      profile.setOwnNuvaringRemoveNotificationText(ownRemoveMessage);
    } else {
      profile.setOwnNuvaringInsertNotificationText(ownInsertMessage);
      profile.setOwnNuvaringRemoveNotificationText(ownRemoveMessage);
      profile.setNuvaringNotificationTime(0);
      profile.setNuvaringFirstDate(null);
    }

    getModel().switchProfile(profile);
    getModel().updateProfileRemote(profile,
      new String[]{"nuvaringNotificationTime", "nuvaringFirstDate", "ownNuvaringInsertNotificationText",
      "ownNuvaringRemoveNotificationText"});

    // Reschedule runs after the profile is saved so that it sees the new values.
    getMainApplication().getReminderScheduler().reschedule();

    finish();
  }

  /**
   * Opens the calendar input labelled for the first insertion, with request code 1 to match
   * onActivityResult.
   */
  public void editFirstInsertDate(final View view) {
    DayHolder day = new DayHolder();
    day.setLabel(getString(R.string.first_insertion_date));
    day.setDay(firstInsertDate);
    startCalendarDateInput(day, 1);
  }

  /**
   * Passes both the standard and current custom text; the screen returns the custom text under
   * OWN_MESSAGE_TEXT_VALUE for request 3.
   */
  public void editInsertMessageText(final View view) {
    final Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
    intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(R.string.insert_nuvaring));
    intent.putExtra("OWN_MESSAGE_TEXT_VALUE", ownInsertMessage);
    startActivityForResult(intent, 3);
  }

  /**
   * The current time is passed in a DataRecord; request code 2 brings the new value back.
   */
  public void editNotificationTime(final View view) {
    final Intent intent = new Intent(Screen.TIME_INPUT.actionName(this));

    final DataRecord record = new DataRecord();
    record.setTitle(getString(R.string.notification_time));
    record.setValue(notificationTime);

    intent.putExtra("params", record);
    startActivityForResult(intent, 2);
  }

  public void editRemoveMessageText(final View view) {
    final Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
    intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(R.string.remove_nuvaring));
    intent.putExtra("OWN_MESSAGE_TEXT_VALUE", ownRemoveMessage);
    startActivityForResult(intent, 4);
  }

  /**
   * Results are applied only on RESULT_OK, with each request code writing its own field; the views
   * are redrawn in every case.
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 1:
          // The calendar input returns a SimpleDate serialized under "result_value".
          firstInsertDate = (SimpleDate)data.getSerializableExtra("result_value");
          break;
        case 2:
          notificationTime = data.getIntExtra("result_value", 0);
          break;
        case 3:
          ownInsertMessage = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
          break;
        case 4:
          ownRemoveMessage = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
          break;
      }
    }
    updateViews();
  }
}
