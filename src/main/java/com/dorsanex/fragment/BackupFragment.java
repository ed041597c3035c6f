/*
 * Lets the user back up every profile's records to a server, sent to an email address they enter.
 * backup() checks the address and saves it in the settings. It then counts records across all
 * profiles and stops with a toast when there are none. Otherwise an AsyncTask shows a progress
 * dialog, builds XML from the profiles and uploads it off the main thread, stamping the last
 * server backup time on success. When it finishes, a dialog shows either the error message or the
 * returned backup id, and its close button leaves the screen. onViewCreated wires the button and
 * keeps it disabled while the email field is empty.
 */
package com.dorsanex.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisalor.netbackup.NetBackupClient;
import com.dorsanex.R;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.EmailUtils;
import com.dorsanex.sync.XmlDiffBuilder;

import java.util.Date;
import java.util.List;

public class BackupFragment
        extends GenericFragment {
    private Button backupButton;
    private EditText emailEditText;

    public void backup() {
        UserSettings s = getDataStore().getUserSettings();

        String enteredEmail = emailEditText.getText().toString();

        // An invalid address shows a dialog and returns before the settings are touched, so a bad
        // address is never stored or used for the upload.
        if (!EmailUtils.isValidEmail(enteredEmail)) {
            AppUtil.showMessageDialog(getContext(), null, getString(R.string.incorrect_email));
            return;
        }

        // The address is saved before the record count is checked, so it stays stored even when
        // there turns out to be nothing to back up.
        s.setEmail(enteredEmail);
        getDataStore().updateSettings(s, false);


        final List<Profile> profiles = getDataStore().getAllProfiles();

        // Sums the records of all profiles. For example, profiles holding 0 and 3 records give 3,
        // and the upload goes ahead; only when every profile is empty does the method stop here.
        int count = 0;
        for (Profile pr : profiles) {
            count += pr.getRecords().size();
        }

        if (count == 0) {
            Toast toast = Toast.makeText(getContext(), R.string.no_records_to_backup, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // A final copy is needed so the anonymous AsyncTask below can read the settings.
        final UserSettings settings = s;

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // backupId and exception are written in doInBackground and read in onPostExecute.
            private String backupId;
            private Exception exception;
            // Created along with the task object, using the context available when backup() runs.
            ProgressDialog progressDialog = new ProgressDialog(getContext());

            @Override
            protected void onPreExecute() {
                // Stores a different integer under the same key at the start of each task phase,
                // so the stored value reflects the latest phase entered.
                CrashLogger.setIntKey("asyncTask", 24);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 25);
                try {
                    // Serialises the profile list that was read on the main thread before the task
                    // started.
                    String xml = XmlDiffBuilder.toXmlAlternate(profiles);
                    // Uploads to the address saved above, since settings holds the validated
                    // entry.
                    backupId = NetBackupClient.getInstance().uploadBackup(getContext(), settings.getEmail(), xml);
                    // record time of successful backup

                    UserSettings s = getDataStore().getUserSettings();
                    // Settings are read again here and only the last manual backup date is changed
                    // before they are written back. This step is skipped if the upload throws.
                    s.setLastManualBackupServer(new Date());
                    getDataStore().updateSettings(s, false);

                } catch (Exception e) {
                    // Any failure in the try block, including one after the upload returned, is
                    // kept rather than thrown, so onPostExecute reports it instead of the backup
                    // id.
                    exception = e;
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 26);
                progressDialog.dismiss();

                String message;
                if (exception != null) {
                    // The dialog shows whatever getMessage returns for the caught exception.
                    message = exception.getMessage();
                } else {
                    // Builds the three-line success text: a success notice, the backup id returned
                    // by the upload, and a request to check email.
                    message = getString(R.string.backup_successful) + "\n" + getString(R.string.backup_id) + " " + backupId + "\n" + getString(R.string.please_check_your_email);
                }

                AlertDialog.Builder customBuilder =
                        new AlertDialog.Builder(getContext());
                customBuilder.setMessage(message);
                // The close button behaves the same after success or failure: it cancels the
                // dialog, hides the keyboard and pops the back stack.
                customBuilder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        hideKeyboard();
                        popBackStack();
                    }
                });

                customBuilder.setIcon(R.mipmap.app_icon);
                customBuilder.show();
            }
        };
        task.execute();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentView, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.backup_to_server, parentView, false);
        // Enables options-menu callbacks for this fragment; rootView is the base-class field that
        // holds the inflated layout.
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.backup_data_to_server);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final UserSettings s = getDataStore().getUserSettings();

        backupButton = view.findViewById(R.id.button_backup_to_server);
        backupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backup();
            }
        });

        emailEditText = view.findViewById(
                R.id.email_edittext);

        emailEditText.setText(s.getEmail());
        // Starts the button disabled when no email is stored. Afterwards the watcher below keeps
        // it enabled for any non-empty text, so format is checked only when the button is pressed.
        if (s.getEmail() == null || s.getEmail().length() == 0) {
            backupButton.setEnabled(false);
        }

        emailEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    backupButton.setEnabled(false);
                } else {
                    backupButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }
}
