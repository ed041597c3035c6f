/*
 * Restores profile data from a server backup found by email address and backup id. The Restore
 * button is enabled only while the email field has text. A restore is refused if cloud sync is on,
 * and the email must be valid. If both checks pass, the user confirms in a dialog and a worker
 * thread downloads the backup XML, parses it into profiles and loads them into the model. The
 * worker puts a "success" flag and an optional "message" in a Bundle and posts it to a Handler on
 * the main thread. That Handler dismisses the progress dialog and then either shows a toast and
 * closes the screen or shows an error dialog with help text.
 */
package com.dorsanex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisalor.netbackup.BackupNotFoundException;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.sync.ProfileXmlParser;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.EmailUtils;

import java.util.List;

public class RestoreFromServerActivity extends GenericAppCompatActivity {
    private EditText emailEditText;
    private EditText backupIdEditText;
    private Button restoreButton;


    @Override
    public boolean onSupportNavigateUp() {
        cancelAndClose();
        return true;
    }


    /**
     * Marks the result as cancelled for the caller before closing. The toolbar's up action uses
     * this too.
     */
    public void cancelAndClose() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_from_server);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.restore_data_from_server);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        UserSettings us = getModel().getUserSettings();

        emailEditText = (EditText)findViewById(R.id.email_edittext);
        emailEditText.setText(us.getEmail());
        backupIdEditText = (EditText)findViewById(R.id.backup_id_edittext);
        restoreButton = (Button)findViewById(R.id.button_restore_from_server);

        // Sets the starting state, because the text set above is applied before the watcher is
        // added and so does not trigger it.
        if (us.getEmail() == null || us.getEmail().length() == 0) {
            restoreButton.setEnabled(false);
        }

        // listen for text changes so we can disable the Restore button while email address is empty
        emailEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    restoreButton.setEnabled(false);
                } else {
                    restoreButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }
        });
    }

    /**
     * The View argument is not read. It only matches the signature of a click handler.
     */
    public void recoverBackup(View currentView) {
        startActivity(new Intent(Screen.BACKUP_RECOVERY.actionName(this)));
    }

    public void restoreBackup(View currentView) {
        // The email is read untrimmed and captured for the worker thread. The backup id, by
        // contrast, is read later, inside the thread.
        final String email = emailEditText.getText().toString();

        // see if cloud backup is active
        if (getModel().getUserSettings().isCloudSync()) {
            // cloud backup is active: show a warning instead of restoring
            AppUtil.showMessageDialog(RestoreFromServerActivity.this, null, getString(R.string.cloud_backup_restore_warning));
        } else {
            // validate email address
            if (!EmailUtils.isValidEmail(email)) {
                // The format check happens only after the cloud-sync check, so with sync on the
                // user sees the sync warning even if the address is invalid.
                AppUtil.showMessageDialog(RestoreFromServerActivity.this, null, getString(R.string.incorrect_email));
            } else {
                // show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.restore_data_from_server));
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // A padding of 5 pixels on each side around the warning text in the confirmation
                // dialog.
                linearLayout.setPadding(5, 5, 5, 5);

                TextView tv = new TextView(this);
                tv.setText(R.string.restore_warning);
                linearLayout.addView(tv);

                builder.setView(linearLayout);

                builder.setPositiveButton(R.string.restore,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // start progress dialog
                                final ProgressDialog progressDialog = ProgressDialog.show(RestoreFromServerActivity.this, "",
                                        RestoreFromServerActivity.this.getString(R.string.please_wait), true);

                                // Created inside the click callback on the main thread, so the
                                // no-argument Handler binds to that thread's looper. Its UI work
                                // therefore runs on the main thread even though the worker sends
                                // the message.
                                final Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        Bundle b = msg.getData();
                                        boolean success = b.getBoolean("success");
                                        String output = b.getString("message");
                                        progressDialog.dismiss();

                                        // On success the screen shows a toast and finishes. On
                                        // failure it stays open, so the user can correct the email
                                        // or backup id and try again.
                                        if (success) {
                                            // toast with results
                                            Toast.makeText(RestoreFromServerActivity.this, R.string.restore_successful, Toast.LENGTH_SHORT).show();
                                            RestoreFromServerActivity.this.finish();
                                        } else {
                                            // Shows the worker's message above two help lines
                                            // joined by a newline. If the exception had no
                                            // message, the text is null and the error line is
                                            // blank.
                                            ViewGroup messageView = (ViewGroup) ((LayoutInflater) RestoreFromServerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.error_with_description, null);
                                            ((TextView) messageView.findViewById(R.id.error_textview)).setText(output);
                                            ((TextView) messageView.findViewById(R.id.error_description_textview)).setText(RestoreFromServerActivity.this.getString(R.string.unsuccessful_backup_help_1) + "\n" + RestoreFromServerActivity.this.getString(R.string.unsuccessful_backup_help_2));
                                            AlertDialog.Builder errorBuilder = new AlertDialog.Builder(RestoreFromServerActivity.this);
                                            errorBuilder.setTitle(R.string.error_restoring_backup);
                                            errorBuilder.setView(messageView);
                                            errorBuilder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            errorBuilder.create().show();
                                        }
                                    }
                                };

                                // Runs the network download and parsing off the main thread. Every
                                // path through it sends exactly one message, so the progress
                                // dialog is always dismissed.
                                new Thread() {
                                    public void run() {
                                        Message msg = new Message();
                                        Bundle b = new Bundle();

                                        try {
                                            String backupId = backupIdEditText.getText().toString();
                                            String xml = com.prisalor.netbackup.NetBackupClient.getInstance().downloadBackup(RestoreFromServerActivity.this, email, backupId);
                                            // The XML is parsed in full before restoreProfiles is
                                            // called, so a download or parse exception skips the
                                            // restore call.
                                            List<Profile> ll = ProfileXmlParser.parse(xml);

                                            // add all data from XML document to model object
                                            getModel().restoreProfiles(ll);
                                            b.putBoolean("success", true);
                                        } catch (BackupNotFoundException be) {
                                            b.putBoolean("success", false);
                                            b.putString("message", RestoreFromServerActivity.this.getString(R.string.incorrect_backup_id));
                                        } catch (Exception e) {
                                            b.putBoolean("success", false);
                                            b.putString("message", e.getMessage());
                                        }

                                        msg.setData(b);
                                        handler.sendMessage(msg);
                                    }
                                }.start();
                            }
                        });

                // Cancel does more than close the dialog: it also ends the whole screen with a
                // cancelled result, just like the up action.
                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RestoreFromServerActivity.this.setResult(Activity.RESULT_CANCELED);
                        RestoreFromServerActivity.this.finish();
                    }
                });
                builder.create().show();
            }
        }
    }
}
