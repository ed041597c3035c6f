/*
 * Holds the account fragment and the profile list behind the backup confirmation dialog, and
 * starts a new BackupTask each time its positive button is clicked.
 */
package com.dorsanex.fragment;

import android.content.DialogInterface;

import java.util.List;

class BackupConfirmListener
        implements
        DialogInterface.OnClickListener {

    final AccountMainFragment accountFragment;

    @SuppressWarnings("rawtypes")
    final List profiles;

    BackupConfirmListener(final AccountMainFragment aFragment, @SuppressWarnings("rawtypes") List aList) {
        accountFragment = aFragment;
        profiles = aList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new BackupTask(this).execute();
    }
}
