/*
 * Edits the automatic SD-card backup switch kept in UserSettings. onCreate loads the switch and
 * last-backup text, then runs updatePermissionState both at start and on each checkbox change.
 * Checking the box requires a permission from PermissionManager. Without it the box is unchecked
 * again and the permission is requested. onRequestPermissionsResult re-checks the box when the
 * permission is granted or shows an explanation when it is denied. Save writes the checkbox state
 * and returns RESULT_OK. Up navigation returns RESULT_CANCELED without saving.
 */
package com.dorsanex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.dorsanex.model2.UserSettings;
import com.dorsanex.subscription.PermissionManager;

public class AutomaticBackupSettingActivity extends GenericAppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    private CheckBox backupCheckBox;
    private TextView lastBackupTextView;

    /**
     * The last-backup line shows the stored value, or the "not yet done" string when none is
     * stored.
     */
    private void loadSettings() {
        UserSettings settings = getModel().getUserSettings();
        backupCheckBox.setChecked(settings.isAutomaticBackupSdCard());
        if (settings.getLastAutomaticBackupToSdCard() != null) {
            lastBackupTextView.setText(
                    getString(R.string.last_automatic_backup_to_sdcard) + " " + settings.getLastAutomaticBackupToSdCard());
        } else {
            lastBackupTextView.setText(getString(R.string.last_automatic_backup_to_sdcard)
                    + " " + getString(R.string.backup_not_yet_done));
        }
    }

    /**
     * The last-backup line is visible only while the box is checked and the permission is held.
     */
    private void updatePermissionState() {
        if (backupCheckBox.isChecked()) {
            if (!PermissionManager.checkPermission(
                    1,
                    AutomaticBackupSettingActivity.this)) {
                // Unchecking fires the listener, which re-enters this method in the unchecked
                // branch and hides the text. There is no loop because that pass does not request
                // anything.
                backupCheckBox.setChecked(false);
                lastBackupTextView.setVisibility(View.GONE);
                PermissionManager.requestPermission(
                        1,
                        AutomaticBackupSettingActivity.this);
            } else {
                lastBackupTextView.setVisibility(View.VISIBLE);
            }
        } else {
            lastBackupTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.cancel();
        return true;
    }

    /**
     * Returns RESULT_CANCELED and discards any change to the checkbox.
     */
    public void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void saveSettings() {
        UserSettings settings = getModel().getUserSettings();
        settings.setAutomaticBackupSdCard(backupCheckBox.isChecked());
        this.getModel().saveUserSettings(settings, false);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.automatic_backup_setting);
        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.automatic_backup);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // sd card backup controls
        backupCheckBox = (CheckBox) this.findViewById(R.id.automatic_backup_sdcard_checkbox);
        backupCheckBox.setText(getString(R.string.automatic_backup_to_sdcard)
                + " (" + getString(R.string.once_a_week) + ")");
        backupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                updatePermissionState();
            }
        });
        lastBackupTextView = (TextView) this.findViewById(R.id.last_sdcard_backup_textview);
        // read configuration
        loadSettings();
        // Runs after loadSettings, so a saved "on" without the permission is unchecked at startup
        // and triggers a permission request.
        updatePermissionState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("onRequestPermission", "requestCode: " + requestCode);
        switch (requestCode) {
            case 1: {
                // An empty grantResults array counts as a denial, the same as an explicit refusal.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // setChecked(true) fires the listener, which now finds the permission granted
                    // and also makes the text visible.
                    backupCheckBox.setChecked(true);
                    lastBackupTextView.setVisibility(View.VISIBLE);
                } else {
                    // On denial the box stays unchecked. The dialog shows PermissionManager's text
                    // for this permission, and Close only dismisses it.
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setMessage(PermissionManager.getPermissionMessage(
                            1,
                            AutomaticBackupSettingActivity.this));
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                            getString(R.string.close),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.setIcon(R.mipmap.app_icon);
                    alertDialog.show();
                }
                break;
            }
        }
    }
}
