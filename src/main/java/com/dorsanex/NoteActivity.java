/*
 * Edits the note for one calendar day: onCreate reads the day key from the launching Intent and
 * loads any stored text, notification time and reminder from the model into the fields. The time
 * and reminder buttons open a time-input screen or a choice dialog, and both paths end in
 * updateLabels. Save replaces the day's note in the model, and Delete removes it after
 * confirmation. Each exit sets an activity result, so the caller can tell a changed day
 * (RESULT_OK) from a discarded edit (RESULT_CANCELED).
 */
package com.dorsanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdPlatformSettings;
import app.ads.config.AdNetwork;
import core.shared.ads.NativeAdHelper;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.ReminderType;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;
import com.dorsanex.view.DataRecord;

import java.util.Arrays;

public class NoteActivity extends GenericAppCompatActivity {

  private EditText noteText;

  /**
   * Day being edited; every model lookup, removal and insert in this screen is keyed on it.
   */
  private SimpleDate date;

  /**
   * Chosen reminder, or null for none; the reminder dialog shows null as its first entry.
   */
  private ReminderType reminder;

  /**
   * Time stored with the note; 0 means no time, and updateLabels shows the "not specified" text
   * for it.
   */
  private int notificationTime;

  private Button eventTimeButton;

  private Button reminderButton;

  /**
   * Lists the banner and interstitial networks from AdPlatformSettings by display name in a
   * dialog. It is reached only from saveNote after the note is stored, so Close finishes with
   * RESULT_OK.
   */
  private void showAdPlatforms() {
    AdPlatformSettings settings = AdPlatformSettings.create(this, new AdNetwork[]{AdNetwork.ADMOB, AdNetwork.FACEBOOK});
    AdNetwork[] bannerPlatforms = settings.getBannerPlatforms();
    AdNetwork[] interstitialPlatforms = settings.getInterstitialPlatforms();
    StringBuffer message = new StringBuffer();
    message.append("Banner ad platforms: ");
    for (AdNetwork network: bannerPlatforms) {
      message.append(network.getDisplayName()).append(" ");
    }
    message.append("\nInterstitial ad platforms: ");
    for (AdNetwork network: interstitialPlatforms) {
      message.append(network.getDisplayName()).append(" ");
    }
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setMessage(message.toString());
    dialogBuilder.setNeutralButton(R.string.close,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            setResult(RESULT_OK);
            finish();
          }
        }
    );
    dialogBuilder.show();
  }

  /**
   * Shows screen size bucket, density bucket, pixel size and dp size in a dialog. Like
   * showAdPlatforms, it runs after the save, and Close finishes the screen with RESULT_OK.
   */
  private void showDeviceInfo() {
    StringBuffer deviceInfo = new StringBuffer();
    deviceInfo.append("Size: ").append(AppUtil.getScreenSizeName(this))
        .append("\n")
        .append("Density: ").append(AppUtil.getDensityBucketName(this))
        .append("\n")
        .append("Pixel size: ").append(AppUtil.describeScreenPx(this))
        .append("\n")
        .append("Density size: ").append(AppUtil.describeScreenDp(this));
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setMessage(deviceInfo.toString());
    dialogBuilder.setNeutralButton(R.string.close,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            setResult(RESULT_OK);
            finish();
          }
        }
    );
    dialogBuilder.show();
  }

  /**
   * Refreshes both buttons from the fields. It is called after loading, after the time screen
   * returns and after a reminder is picked, so field changes reach the UI only through it.
   */
  private void updateLabels() {
    if (notificationTime > 0) {
      eventTimeButton.setText(
          AppUtil.formatTime(this, notificationTime)
      );
    } else {
      eventTimeButton.setText(R.string.event_time_not_specified);
    }
    reminderButton.setText(AppUtil.getReminderLabelResId(reminder));
  }

  @Override
  public boolean onSupportNavigateUp() {
    discardAndClose();
    return true;
  }

  /**
   * Leaves without touching the model; RESULT_CANCELED tells the caller nothing changed.
   */
  public void discardAndClose() {
    setResult(RESULT_CANCELED);
    hideKeyboard();
    finish();
  }

  /**
   * Asks before deleting. Yes removes the day's note if one exists and finishes with RESULT_OK and
   * an empty Intent; No only dismisses the dialog and stays on the screen.
   */
  public void confirmDelete() {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setMessage(R.string.delete_entry_warning);
    dialogBuilder.setPositiveButton(R.string.yes,
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          CalendarModel model = getModel();
          if (model.hasNote(date))
            model.removeNote(date);

          setResult(RESULT_OK, new Intent());
          finish();
        }
      }
    );
    dialogBuilder.setNeutralButton(R.string.no,
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          dialog.dismiss();
        }
      }
    );
    dialogBuilder.show();
  }

  /**
   * Stores the edited text for the day by removing any old note and adding the new one, then
   * either closes with RESULT_OK or shows one of two info dialogs that close the screen
   * themselves.
   */
  public void saveNote() {
    CalendarModel model = getModel();
    String text = noteText.getText().toString();

    // Load-test branch, active only with cloud sync on and a "cloudloadtest" prefix. Colon fields
    // override the write count (default 100) and text length (default 1000); "cloudloadtest:5:20"
    // writes the first 20 characters of the filler text five times.
    if (text != null && text.startsWith("cloudloadtest") && model.getUserSettings().isCloudSyncEnabled()) {
      int count = 100;
      int charCount = 1000;
      String[] tokens = text.split(":");
      Log.d("saveRecord", Arrays.toString(tokens));
      if (tokens.length > 1) {
        count = Integer.parseInt(tokens[1]);
        Log.d("saveRecord", tokens[1]);
        Log.d("count", "" + count);
      }
      if (tokens.length > 2) {
        charCount = Integer.parseInt(tokens[2]);
        // The length is capped at 1000 because it is used as the substring end below.
        if (charCount > 1000)
          charCount = 1000;
        Log.d("saveRecord", tokens[2]);
        Log.d("charCount", "" + charCount);
      }
      String loremIpsum = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. " +
          "Praesent ullamcorper justo ut justo feugiat feugiat. Cras felis erat, " +
          "fermentum ac condimentum in, sollicitudin placerat libero. Duis ut ex facilisis, " +
          "pulvinar nisl ac, ultricies ante. Aliquam sit amet purus vel turpis ultrices imperdiet. " +
          "Donec sagittis quam vitae lacinia blandit. Quisque et varius urna. Mauris tempor nulla " +
          "sit amet pharetra ultricies. Aenean justo nunc, rutrum a ligula a, consectetur semper lacus. " +
          "Pellentesque habitant morbi tristique senectus et netus et malesuada fames ac turpis egestas.\n" +
          "\n" +
          "Nam ac purus lectus. Vivamus lectus odio, dapibus ut lorem at, pellentesque euismod metus. " +
          "Ut lobortis interdum dolor sit amet fringilla. Praesent lacinia dictum risus in mollis." +
          " Ut viverra ligula sit amet magna blandit, eget ullamcorper augue tristique. " +
          "Praesent blandit leo in convallis mattis. Aenean sit amet auctor mauris.\n" +
          "\n" +
          "Phasellus et pellentesque erat. Quisque at urna sem. In tempor luctus turpis " +
          "vel mollis. In placerat id.";
      loremIpsum = loremIpsum.substring(0, charCount);
      // Each pass removes then re-adds, so the day still holds a single note after all the writes.
      for (int i=0; i<count; i++) {
        if (model.hasNote(date))
          model.removeNote(date);
        getModel().addNoteWithValue(date, loremIpsum, notificationTime, reminder);
      }
    }

    // The old note is removed first, so saving replaces it; when the text is empty nothing is
    // added back, and saving blank text therefore deletes the note.
    if (model.hasNote(date))
      model.removeNote(date);

    if (noteText.getText().length() > 0)
      getModel().addNoteWithValue(date, text, notificationTime, reminder);


    // This exact text also refreshes in-app messages; the note itself has already been saved
    // above.
    if (text != null && "a11skins4free".equals(text))
      getModel().refreshInAppMessages();

    // These two exact texts open a dialog instead of finishing here; the dialog's Close button
    // finishes the screen instead.
    if (text != null && "strebor1977".equals(text)) {
      showDeviceInfo();
    } else if (text != null && "ad_platforms_50505".equals(text)) {
      showAdPlatforms();
    } else {
      setResult(RESULT_OK);
      hideKeyboard();
      finish();
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Only a successful return from request 1001 (setEventTime) changes the time; labels are
    // refreshed in every case.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 1001:
          notificationTime = data.getIntExtra("result_value", 0);
          break;
      }
    }
    updateLabels();
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.note);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.note);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    noteText = (EditText) findViewById(R.id.note_edittext);
    // Screens that are not small get a 6-line editor, raised to 10 lines when the smallest width
    // is at least 600dp.
    if (!AppUtil.isSmallScreen(this)) {
      noteText.setLines(6);
      Log.d("NoteActivity", ""+getResources().getConfiguration().smallestScreenWidthDp);
      if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
        Log.d("NoteActivity", "10 lines");
        noteText.setLines(10);
      }
    }

    eventTimeButton = (Button) findViewById(R.id.event_time_button);

    reminderButton = (Button) findViewById(R.id.reminder_button);

    // The basic edition hides the time and reminder controls, so the note keeps time 0 and no
    // reminder.
    if (AppInfo.isBasicEdition(this)) {
      findViewById(R.id.time_reminder_layout).setVisibility(View.GONE);
    }

    // The "date" extra is an Integer day key turned into a SimpleDate.
    date = SimpleDate.fromKey((Integer)getIntent().getSerializableExtra("date"));
    // Without an existing note the time stays 0 and the reminder null.
    if (getModel().hasNote(date)) {
      noteText.setText(getModel().getNote(date));
      Log.d("weight", StringUtils.encodeChars(getString(R.string.do_a_breast_self_exam).toCharArray()));
      notificationTime = getModel().getNoteTime(date);
      reminder = getModel().getNoteReminder(date);
    }


    showAds(getString(R.string.admob_banner_unit_id), getString(R.string.fb_banner_all_tabs_unit_id), getString(R.string.fb_native_all_id), true, getString(R.string.admob_native_advanced), NativeAdHelper.AdSize.LARGE);

    updateLabels();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(MenuIds.edit_parameter, menu);
    // Delete is hidden when the day has no note yet.
    if (!getModel().hasNote(date))
      menu.setGroupVisible(R.id.group_remove_parameter, false);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    if (id == R.id.action_save_parameter) {
      saveNote();
    } else if (id == R.id.action_remove_parameter) {
      confirmDelete();
    }
    return super.onOptionsItemSelected(item);
  }

  public void setEventTime(final View view) {
    // Opens the time-input screen with the current time in a DataRecord; its result arrives under
    // request code 1001 in onActivityResult.
    final Intent intent = new Intent(Screen.TIME_INPUT.actionName(this));

    final DataRecord record = new DataRecord();
    record.setTitle(getString(R.string.notification_time));
    record.setValue(notificationTime);

    intent.putExtra("params", record);
    startActivityForResult(intent, 1001);
  }

  public void setReminder(final View view) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.reminder));
    // Dialog position 0 is "none" and position k maps to reminder k-1; a reminder with index 2 is
    // shown checked at position 3.
    int currentValue = reminder == null ? 0 : reminder.getIndex() + 1;
    builder.setSingleChoiceItems(AppUtil.getReminderLabels(this), currentValue,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {

            // Picking position 0 clears the reminder; any other position selects
            // ReminderType.values()[item - 1].
            if (item > 0) {
              reminder = ReminderType.values()[item - 1];
            } else {
              reminder = null;
            }

            dialog.dismiss();
            updateLabels();
          }
        });
    builder.show();
  }
}
