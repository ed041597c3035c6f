/*
 * Uploads the confirmed profiles as a server backup in the background, and reads the fragment and
 * the profiles from its BackupConfirmListener. The progress dialog opens in the constructor, so
 * building the task shows it. onPostExecute closes it, then either passes the error to the
 * fragment's handleError or shows a success toast and reloads the fragment's backup list.
 */
package com.dorsanex.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.prisalor.netaccount.NetAccountClient;
import com.dorsanex.R;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.sync.XmlDiffBuilder;
import com.dorsanex.util.CrashLogger;

class BackupTask
        extends
        AsyncTask<Void, Void, Void> {

    private Exception error;

    final BackupConfirmListener listener;

    ProgressDialog progressDialog;

    BackupTask(BackupConfirmListener listener) {
        this.listener = listener;
        progressDialog = ProgressDialog.show(listener.accountFragment.getContext(), "",
                listener.accountFragment.getString(R.string.please_wait), true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        CrashLogger.setIntKey("asyncTask", 45);
        try {
            PreferenceStore ps =
                    new PreferenceStore(
                            listener.accountFragment.getContext());
            NetAccountClient client =
                    NetAccountClient.getInstance();
            // The raw list is passed through unchecked. It must hold the Profile objects that
            // showBackupDialog collected.
            @SuppressWarnings("unchecked")
            String xml = XmlDiffBuilder
                    .toXmlAlternate(listener.profiles);
            client.uploadBackup(
                    listener.accountFragment.getContext(),
                    ps.getAccountToken(), xml);
        } catch (Exception ex) {
            ex.printStackTrace();
            error = ex;
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void success) {
        CrashLogger.setIntKey("asyncTask", 46);
        try {
            // If cancelling the dialog throws, the exception is logged and the result is still
            // reported.
            progressDialog.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (error != null) {
            listener.accountFragment.handleError(error);
        } else {
            Toast toast =
                    Toast
                            .makeText(
                                    listener.accountFragment.getContext(),
                                    listener.accountFragment
                                            .getString(R.string.backup_successful),
                                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // The list is reloaded so the new backup appears without a manual refresh.
            listener.accountFragment.refreshBackupList();
        }
    }
}
