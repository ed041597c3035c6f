/*
 * Edits the contraceptive patch reminder settings kept in the profile. loadPatch copies the
 * reminder time, first date and three custom texts into fields, and updateViews redraws the screen
 * from those fields. The checkbox and the input screens, opened with request codes 1 to 5 and read
 * back in onActivityResult, change only the fields. Nothing reaches the profile until the save
 * menu item calls savePatch. A notificationTime of 0 means the reminder is off.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class ContraceptivePatchNotificationActivity extends GenericAppCompatActivity {

    private CheckBox patchCheckBox;
    private Button notificationTimeButton;
    private Button firstDateButton;

    private SimpleDate firstDate;
    /**
     * Uses the same scale as TimeUtils.currentMinutesOfDay and is shown through
     * AppUtil.formatTime. 0 means disabled and any positive value means enabled.
     */
    private int notificationTime;
    /**
     * A custom text; when empty, updateViews shows the matching default string resource instead.
     */
    private String ownPatchOnText;
    private String ownPatchOffText;
    private String ownPatchReplaceText;

    private TextView onTextView;
    private TextView offTextView;
    private TextView replaceTextView;

    private void enablePatch() {
        // The clamp keeps the reminder enabled when it is turned on at midnight. For example, a
        // current value of 0 becomes 1, whereas 0 would read as disabled.
        notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
        // A newly enabled reminder starts from today until the user picks another date.
        firstDate = SimpleDate.today();
        updateViews();
    }

    private void disablePatch() {
        // Clearing the time to 0 is what both updateViews and savePatch treat as the off state.
        notificationTime = 0;
        firstDate = null;
        updateViews();
    }

    /**
     * Passing true maps the checkbox state to enablePatch or disablePatch. Passing false removes
     * the listener, so a checkbox change made in code does not call enablePatch and replace a
     * loaded time with the current time.
     */
    private void setCheckListener(boolean active) {
        if (active) {
            patchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(
                        CompoundButton buttonView, boolean isChecked) {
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
     * Reads the stored values into the working fields. onCreate calls it after the views are
     * bound, because updateViews writes to those views.
     */
    private void loadPatch() {
        Profile profile = getModel().getProfile();
        firstDate = profile.getPatchFirstDate();
        notificationTime = profile.getPatchNotificationTime();
        ownPatchOnText = profile.getOwnPatchOnNotificationText();
        ownPatchOffText = profile.getOwnPatchOffNotificationText();
        ownPatchReplaceText = profile.getOwnPatchReplaceNotificationText();
        updateViews();
    }

    private void updateViews() {
        // Detach the listener so that setting the checkbox here does not trigger it
        setCheckListener(false);
        if (notificationTime > 0) {
            patchCheckBox.setChecked(true);
            findViewById(R.id.patch_layout).setVisibility(View.VISIBLE);
            if (notificationTime > 0)
                notificationTimeButton.setText(AppUtil.formatTime(this, notificationTime));
            else
                notificationTimeButton.setText(R.string.time_not_specified);
            // Each of the three texts falls back to its default resource string when the custom
            // text is empty. Both forms go through StringUtils.toDisplayText.
            if (StringUtils.isEmpty(ownPatchOnText)) {
                onTextView.setText(StringUtils.toDisplayText(getString(R.string.patch_on_notification_text)));
            } else {
                onTextView.setText(StringUtils.toDisplayText(ownPatchOnText));
            }
            if (StringUtils.isEmpty(ownPatchOffText)) {
                offTextView.setText(StringUtils.toDisplayText(getString(R.string.patch_off_notification_text)));
            } else {
                offTextView.setText(StringUtils.toDisplayText(ownPatchOffText));
            }
            if (StringUtils.isEmpty(ownPatchReplaceText)) {
                replaceTextView.setText(StringUtils.toDisplayText(getString(R.string.patch_replace_notification_text)));
            } else {
                replaceTextView.setText(StringUtils.toDisplayText(ownPatchReplaceText));
            }
            // The first date can be null after loading, so the button is then left blank.
            if (firstDate != null) {
                firstDateButton.setText(AppUtil.formatDateLocaleDefault(this, firstDate));
            } else {
                firstDateButton.setText("");
            }
        } else {
            // When disabled, the whole patch settings area is hidden rather than cleared.
            patchCheckBox.setChecked(false);
            findViewById(R.id.patch_layout).setVisibility(View.GONE);
        }
        // Reattached only after every setChecked call above, so the user's later taps reach the
        // listener again.
        setCheckListener(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        closeActivity();
        return true;
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Writes the working fields back to the profile. When disabled it stores time 0 and a null
     * date, but the custom texts are kept in both cases. It then saves the profile, marks the five
     * profile fields by name as changed, asks the notification helper to update, and closes the
     * screen.
     */
    public void savePatch() {
        Profile profile = getModel().getProfile();
        if (notificationTime > 0) {
            profile.setPatchNotificationTime(notificationTime);
            profile.setPatchFirstDate(firstDate);
            profile.setOwnPatchOnNotificationText(ownPatchOnText);
            profile.setOwnPatchOffNotificationText(ownPatchOffText);
            profile.setOwnPatchReplaceNotificationText(ownPatchReplaceText);
        } else {
            profile.setPatchNotificationTime(0);
            profile.setPatchFirstDate(null);
            profile.setOwnPatchOnNotificationText(ownPatchOnText);
            profile.setOwnPatchOffNotificationText(ownPatchOffText);
            profile.setOwnPatchReplaceNotificationText(ownPatchReplaceText);
        }
        getModel().saveProfile(profile);
        // These names must match the five profile values set above.
        getModel().markProfileFieldsChanged(profile, new String[]{"patchNotificationTime", "patchFirstDate", "ownPatchOnNotificationText", "ownPatchOffNotificationText", "ownPatchReplaceNotificationText"});
        getMainApplication().getNotificationHelper().update();
        finish();
    }


    /**
     * Request code 1; onActivityResult reads the chosen SimpleDate from "result_value".
     */
    public void editFirstInsertDate(View view) {
        DayHolder params = new DayHolder();
        params.setLabel(getString(R.string.start_date));
        params.setDay(this.firstDate);
        startCalendarDateInput(params, 1);
    }

    public void editMessageOffText(View view) {
        // Request code 4. The input screen receives both the default text and the current custom
        // text, and the new custom text comes back under OWN_MESSAGE_TEXT_VALUE.
        Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
        intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(R.string.patch_off_notification_text));
        intent.putExtra("OWN_MESSAGE_TEXT_VALUE", ownPatchOffText);
        startActivityForResult(intent, 4);
    }

    public void editMessageOnText(View view) {
        // Request code 3; it is handled like the off text.
        Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
        intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(R.string.patch_on_notification_text));
        intent.putExtra("OWN_MESSAGE_TEXT_VALUE", ownPatchOnText);
        startActivityForResult(intent, 3);
    }

    public void editMessageReplaceText(View view) {
        // Request code 5; it is handled like the off text.
        Intent intent = new Intent(Screen.MESSAGE_TEXT_INPUT.actionName(this));
        intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(R.string.patch_replace_notification_text));
        intent.putExtra("OWN_MESSAGE_TEXT_VALUE", ownPatchReplaceText);
        startActivityForResult(intent, 5);
    }

    public void editNotificationTime(View view) {
        // Request code 2. The current time travels in a DataRecord under "params", and the result
        // comes back as an int under "result_value".
        Intent intent = new Intent(Screen.TIME_INPUT.actionName(this));
        DataRecord params = new DataRecord();
        params.setTitle(getString(R.string.notification_time));
        params.setValue(notificationTime);
        intent.putExtra("params", params);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results leave every field unchanged, but the views are still redrawn.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                this.firstDate = (SimpleDate) data.getSerializableExtra("result_value");
            } else if (requestCode == 2) {
                // The default of 0 applies if the extra is absent, and 0 would switch the reminder
                // off.
                this.notificationTime = data.getIntExtra("result_value", 0);
            } else if (requestCode == 3) {
                this.ownPatchOnText = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            } else if (requestCode == 4) {
                this.ownPatchOffText = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            } else if (requestCode == 5) {
                this.ownPatchReplaceText = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            }
        }
        updateViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contraceptive_patch_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.contraceptive_patch);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        patchCheckBox = (CheckBox) findViewById(R.id.patch_checkbox);
        notificationTimeButton = (Button) findViewById(R.id.notification_time_button);
        firstDateButton = (Button) findViewById(R.id.firstdate_datepicker);

        onTextView = (TextView) findViewById(R.id.ownMessageOnText);
        offTextView = (TextView) findViewById(R.id.ownMessageOffText);
        replaceTextView = (TextView) findViewById(R.id.ownMessageReplaceText);

        loadPatch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holds the save action that triggers savePatch.
        getMenuInflater().inflate(MenuIds.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // savePatch finishes the activity, and the item is still passed on to the superclass
        // afterwards.
        if (itemId == R.id.action_save) {
            savePatch();
        }
        return super.onOptionsItemSelected(item);
    }
}
