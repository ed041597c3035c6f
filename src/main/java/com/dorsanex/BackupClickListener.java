/*
 * Handles OK in the manual backup dialog. It keeps the activity and the profile list that was
 * counted when the dialog opened, and starts a BackupUploadTask that reads both.
 */
package com.dorsanex;

import android.content.DialogInterface;

import java.util.List;

class BackupClickListener implements DialogInterface.OnClickListener {
    final AccountMainActivity activity;
    final List profiles;

    BackupClickListener(AccountMainActivity activity, List profiles) {
        this.activity = activity;
        this.profiles = profiles;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new BackupUploadTask(this).execute();
    }
}
