/*
 * Lets the user switch contraceptive patch reminders on or off, edit the reminder time, the first
 * insertion date and three custom notification texts, and write them back to the stored profile.
 * onCreate reads the values from the profile into fields, and updateView shows them once
 * onViewCreated has bound the views. The user changes them through the checkbox or through dialogs
 * opened by the buttons. The notification time also serves as the on/off flag: any value above
 * zero means reminders are enabled. The save menu item writes the fields to the profile,
 * reschedules notifications and leaves the screen.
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
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;
import com.dorsanex.view.DayHolder;

/**
 * Holds the edited settings in fields; nothing reaches the profile until save runs.
 */
public class PatchNotificationFragment extends GenericFragment {

  private CheckBox patchCheckBox;

  private Button firstDateButton;

  private Button notificationTimeButton;

  /**
   * Zero means reminders are off; updateView and save treat any positive value as on.
   */
  private int notificationTime;

  /**
   * First insertion date; null after disablePatch, and it may also arrive null from the profile.
   */
  private SimpleDate patch;

  private TextView ownMessageOnTextView;

  private TextView ownMessageOffTextView;

  private TextView ownMessageReplaceTextView;

  /**
   * Custom notification text; when null or empty, updateView shows the default string resource
   * instead.
   */
  private String patchOnText;

  private String patchOffText;

  private String patchReplaceText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Runs before the view exists, so the fields are filled by the time onViewCreated calls
    // updateView.
    loadPatchSettings();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuIds.save_menu, menu);
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater,
      final ViewGroup container,
      final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.contraceptive_patch_notification, container, false);
    // Needed so the save item inflated in onCreateOptionsMenu appears.
    setHasOptionsMenu(true);
    // Kept so updateView can look up the patch layout later.
    rootView = view;
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_save) {
      // The event is still passed to super afterwards, so saving does not suppress other handling
      // of the item.
      save();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Enables patch.
   */
  private void enablePatch() {
    // Clamped to at least 1 so a value taken in the first minute, when the count is 0, still
    // counts as enabled. Without it, updateView would read 0 as off and uncheck the box again.
    // Example: 0 becomes 1, and 870 stays 870.
    notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
    // Ticking the box resets both the time and the date to the present, discarding earlier values.
    patch = SimpleDate.now();
    updateView();
  }

  /**
   * Disables patch.
   */
  private void disablePatch() {
    notificationTime = 0;
    // Custom texts are left untouched, so they show again after re-enabling.
    patch = null;
    updateView();
  }

  /**
   * Either enables or disables the on-change listener on the checkbox.
   *
   * <p>This method is used to temporarily remove listener because checkbox's state is changed
   * programmatically.</p>
   */
  private void setCheckChangeListener(boolean enable) {
    if (enable) {
      patchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Both branches end in updateView, which detaches this listener before it calls
          // setChecked, so the change does not loop back here.
          if (isChecked) {
            enablePatch();
          } else {
            disablePatch();
          }
        }
      });
    } else {
      patchCheckBox.setOnCheckedChangeListener(null);
    }
  }

  /**
   * Loads patch settings from the profile.
   */
  private void loadPatchSettings() {
    Profile profile = getDataStore().getProfile();

    patch = profile.getPatchFirstDate();
    notificationTime = profile.getPatchNotificationTime();
    patchOnText = profile.getOwnPatchOnNotificationText();
    patchOffText = profile.getOwnPatchOffNotificationText();
    patchReplaceText = profile.getOwnPatchReplaceNotificationText();
  }

  /**
   * Updates the view to corresponding user selection.
   */
  private void updateView() {
    // Detach first: setChecked below would otherwise fire the listener, and a true value would
    // call enablePatch and overwrite the loaded time and date with the current moment.
    setCheckChangeListener(false);
    if (notificationTime > 0) {
      patchCheckBox.setChecked(true);
      // The detail section is visible only while enabled; GONE below also removes its space from
      // the layout.
      rootView.findViewById(R.id.patch_layout).setVisibility(View.VISIBLE);
      if (notificationTime > 0) {
        notificationTimeButton.setText(AppUtil.formatTime(getContext(), notificationTime));
      } else {
        notificationTimeButton.setText(R.string.time_not_specified);
      }

      // Each of the three texts falls back to its quoted default string when the custom text is
      // null or empty.
      if (StringUtils.isNullOrEmpty(patchOnText)) {
        ownMessageOnTextView.setText(StringUtils.quote(
            getString(R.string.patch_on_notification_text)));
      } else {
        ownMessageOnTextView.setText(StringUtils.quote(patchOnText));
      }

      if (StringUtils.isNullOrEmpty(patchOffText)) {
        ownMessageOffTextView.setText(StringUtils.quote(
            getString(R.string.patch_off_notification_text)));
      } else {
        ownMessageOffTextView.setText(StringUtils.quote(patchOffText));
      }

      if (StringUtils.isNullOrEmpty(patchReplaceText)) {
        ownMessageReplaceTextView.setText(StringUtils.quote(
            getString(R.string.patch_replace_notification_text)));
      } else {
        ownMessageReplaceTextView.setText(StringUtils.quote(patchReplaceText));
      }

      if (patch != null) {
        firstDateButton.setText(AppUtil.formatDateLocaleDefault(getContext(), patch));
      } else {
        firstDateButton.setText("");
      }
    } else {
      patchCheckBox.setChecked(false);
      rootView.findViewById(R.id.patch_layout).setVisibility(View.GONE);
    }
    // Reattached only after all programmatic changes, so later taps by the user toggle reminders
    // again.
    setCheckChangeListener(true);
  }

  /**
   * Shows dialog to select first date.
   */
  public void showFirstDateDialog() {
    // The current date, possibly null, is passed as the dialog's starting value. The same tag goes
    // to both the dialog and showFragment.
    DayHolder dayHolder = new DayHolder();
    dayHolder.setLabel(getString(R.string.first_insertion_date));
    dayHolder.setDay(patch);
    CalendarDateInputFragment calendarFragment = new CalendarDateInputFragment();
    calendarFragment.setCustomParams(dayHolder, "CONTRACEPTIVE_PATCH_DATE_NOTIFICATION_TAG");
    getMainActivity().showFragment(calendarFragment, "CONTRACEPTIVE_PATCH_DATE_NOTIFICATION_TAG");
  }

  /**
   * Shows dialog to enter notification text when patch is off.
   */
  public void showPatchOffTextDialog() {
    GenericFragment f = new MessageTextFragment();
    String title = getString(R.string.patch_off_notification_text);
    // The current custom text, possibly null, prefills the dialog; the on and replace dialogs
    // below follow the same pattern with their own tags.
    f.setTextParams(title, patchOffText, "CONTRACEPTIVE_PATCH_OFF_TEXT_NOTIFICATION_TAG");
    getMainActivity().showFragment(f, "CONTRACEPTIVE_PATCH_OFF_TEXT_NOTIFICATION_TAG");
  }

  /**
   * Shows dialog to enter notification text when patch is on.
   */
  public void showPatchOnTextDialog() {
    GenericFragment f = new MessageTextFragment();
    String title = getString(R.string.patch_on_notification_text);
    f.setTextParams(title, patchOnText, "CONTRACEPTIVE_PATCH_ON_TEXT_NOTIFICATION_TAG");
    getMainActivity().showFragment(f, "CONTRACEPTIVE_PATCH_ON_TEXT_NOTIFICATION_TAG");
  }

  /**
   * Shows dialog to enter notification text for patch replacement.
   */
  public void showPatchReplaceTextDialog() {
    GenericFragment f = new MessageTextFragment();
    String title = getString(R.string.patch_replace_notification_text);
    f.setTextParams(title, patchReplaceText, "CONTRACEPTIVE_PATCH_REPLACE_TEXT_NOTIFICATION_TAG");
    getMainActivity().showFragment(f, "CONTRACEPTIVE_PATCH_REPLACE_TEXT_NOTIFICATION_TAG");
  }

  /**
   * Shows dialog to select notification time.
   */
  public void showNotificationTimeDialog() {
    DataRecord r = new DataRecord();
    r.setTitle(getString(R.string.notification_time));
    // The current time prefills the input, and it is 0 while reminders are off.
    r.setValue(notificationTime);
    TimeInputFragment timeFragment = new TimeInputFragment();
    timeFragment.setEditParams(r, "CONTRACEPTIVE_PATCH_TIME_NOTIFICATION_TAG");
    getMainActivity().showFragment(timeFragment, "CONTRACEPTIVE_PATCH_TIME_NOTIFICATION_TAG");
  }

  /**
   * Save data.
   */
  public void save() {
    Profile profile = getDataStore().getProfile();
    // general patch settings
    if (notificationTime > 0) {
      profile.setPatchNotificationTime(notificationTime);
      profile.setPatchFirstDate(patch);
      profile.setOwnPatchOnNotificationText(patchOnText);
      profile.setOwnPatchOffNotificationText(patchOffText);
      profile.setOwnPatchReplaceNotificationText(patchReplaceText);
    } else {
      profile.setPatchNotificationTime(0);
      profile.setPatchFirstDate(null);
      profile.setOwnPatchOnNotificationText(patchOnText);
      profile.setOwnPatchOffNotificationText(patchOffText);
      profile.setOwnPatchReplaceNotificationText(patchReplaceText);
    }
    // The profile is written as a whole and then by field name; the five names listed match the
    // five setters called above.
    getDataStore().updateProfile(profile);
    getDataStore().updateProfileFields(profile, new String[]{
        "patchNotificationTime",
        "patchFirstDate",
        "ownPatchOnNotificationText",
        "ownPatchOffNotificationText",
        "ownPatchReplaceNotificationText"});
    // Rescheduling happens after both store updates, and only then does the fragment pop itself
    // off the back stack.
    getMainApplication().getNotificationScheduler().reschedule();
    popBackStack();
  }

  /**
   * These setters only assign the field and do not call updateView. A new value therefore shows on
   * screen only at the next updateView run, such as the one at the end of onViewCreated.
   */
  public void setPatch(SimpleDate patch) {
    this.patch = patch;
  }

  public void setPatchOffText(String patchOffText) {
    this.patchOffText = patchOffText;
  }

  public void setPatchOnText(String patchOnText) {
    this.patchOnText = patchOnText;
  }

  public void setReplaceText(String patchReplaceText) {
    this.patchReplaceText = patchReplaceText;
  }

  /**
   * Any value above zero counts as enabled; a value of 0 makes save clear the time and the first
   * date.
   */
  public void setTime(int notificationTime) {
    this.notificationTime = notificationTime;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    view.findViewById(R.id.background)
        .setBackgroundColor(getResources().getColor(R.color.white));
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.contraceptive_patch);
    // The toolbar becomes the activity's action bar, so the save item and the up arrow appear in
    // it.
    getCompatActivity().setSupportActionBar(toolbar);
    getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // updateView and setCheckChangeListener use these view fields, so neither may run before they
    // are bound here.
    patchCheckBox = view.findViewById(R.id.patch_checkbox);
    notificationTimeButton = view.findViewById(R.id.notification_time_button);
    firstDateButton = view.findViewById(R.id.firstdate_datepicker);
    ownMessageOnTextView = view.findViewById(R.id.ownMessageOnText);
    ownMessageOffTextView = view.findViewById(R.id.ownMessageOffText);
    ownMessageReplaceTextView = view.findViewById(R.id.ownMessageReplaceText);

    // set listeners
    notificationTimeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showNotificationTimeDialog();
      }
    });
    firstDateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFirstDateDialog();
      }
    });
    Button messageReplaceTextSetButton = view.findViewById(R.id.messageReplaceTextSetButton);
    messageReplaceTextSetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPatchReplaceTextDialog();
      }
    });
    Button messageOffTextSetButton = view.findViewById(R.id.messageOffTextSetButton);
    messageOffTextSetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPatchOffTextDialog();
      }
    });
    Button messageOnTextSetButton = view.findViewById(R.id.messageOnTextSetButton);
    messageOnTextSetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPatchOnTextDialog();
      }
    });
    // First render of the loaded values; it also attaches the checkbox listener for the first
    // time.
    updateView();
  }

}
