/*
 * Uploads the profiles held by a BackupClickListener as a new server backup. The constructor runs
 * on the UI thread and shows the progress dialog. The background step serializes with
 * toXmlAlternate and uploads with the stored token, and onPostExecute reports errors through the
 * activity or confirms success.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.prisalor.netaccount.NetAccountClient;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.sync.XmlDiffBuilder;
import com.dorsanex.util.CrashLogger;

class BackupUploadTask extends AsyncTask<Void, Void, Void> {
    final BackupClickListener listener;
    ProgressDialog progressDialog;
    private Exception error;

    BackupUploadTask(BackupClickListener listener) {
        this.listener = listener;
        // Shown in the constructor, so the spinner appears as soon as OK is pressed, before
        // execute.
        progressDialog = ProgressDialog.show(listener.activity, "", listener.activity.getString(R.string.please_wait), true);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        CrashLogger.setIntKey("asyncTask", 83);
        try {
            PreferenceStore store = new PreferenceStore(listener.activity);
            final NetAccountClient client = NetAccountClient.getInstance();
            String xml = XmlDiffBuilder.toXmlAlternate(listener.profiles);
            Log.d("account backup", xml);
            client.uploadBackup(listener.activity, store.getAccountToken(), xml);
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        CrashLogger.setIntKey("asyncTask", 84);
        try {
            progressDialog.cancel();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (error != null) {
            // Uses showError, so a recoverable error opens the sign-out dialog instead of a plain
            // message.
            listener.activity.showError(error);
        } else {
            Context context = listener.activity;
            String text = listener.activity.getString(R.string.backup_successful);
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // On success the list is reloaded from the server after the toast.
            listener.activity.refreshBackupList();
        }
    }
}
