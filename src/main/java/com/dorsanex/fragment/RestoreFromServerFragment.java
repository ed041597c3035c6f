/*
 * Restores profile data from a network backup found by email address and backup id. onViewCreated
 * fills the email from user settings, wires the restore and recover buttons, and keeps restore
 * enabled only while the email field is non-empty. restoreFromServer checks cloud sync and the
 * email format, then asks for confirmation. On confirmation a worker thread downloads and parses
 * the backup, replaces the profiles, and posts a result Bundle to a Handler. The Handler dismisses
 * the progress dialog and either shows a toast and leaves, or shows an error dialog.
 */
package com.dorsanex.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.prisalor.netbackup.NetBackupClient;
import com.dorsanex.R;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.sync.ProfileXmlParser;
import com.dorsanex.util.EmailUtils;
import com.dorsanex.util.AppUtil;

import java.util.List;

public class RestoreFromServerFragment extends GenericFragment {
    private EditText emailEditText;
    private EditText backupIdEditText;
    private Button restoreButton;

    /**
     * Opens the BackupRecoveryFragment through the main activity under the tag
     * "BACKUP_RECOVER_FROM_SERVER_TAG".
     */
    public void showRecoverDialog() {
        BackupRecoveryFragment f = new BackupRecoveryFragment();
        getMainActivity().showFragment(f, "BACKUP_RECOVER_FROM_SERVER_TAG");
    }

    public void restoreFromServer() {
        final String email = emailEditText.getText().toString();
        // The cloud sync check comes before the email check, so with cloud sync on no request is
        // made, whatever the email.
        if (getDataStore().getUserSettings().isCloudSync()) {
            AppUtil.showMessageDialog(getContext(), null, getString(R.string.cloud_backup_restore_warning));
            return;
        }
        if (!EmailUtils.isValidEmail(email)) {
            AppUtil.showMessageDialog(getContext(), null, getString(R.string.incorrect_email));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.restore_data_from_server));
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Plain pixels, not dp, so the gap is 5 px on any density.
        final int padding = 5;
        layout.setPadding(padding, padding, padding, padding);
        TextView t = new TextView(getContext());
        t.setText(R.string.restore_warning);
        layout.addView(t);
        builder.setView(layout);
        builder.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The progress dialog cannot be cancelled by the user and stays up until the
                // Handler dismisses it.
                final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.please_wait), true);
                // Created with no looper argument inside a dialog callback on the UI thread, so
                // handleMessage runs on that thread and may touch views.
                final Handler h = new Handler() {
                    public void handleMessage(Message msg) {
                        Bundle b = msg.getData();
                        boolean success = b.getBoolean("success");
                        // Set only on failure; a success message carries no "message" key.
                        String message = b.getString("message");
                        progressDialog.dismiss();
                        if (success) {
                            Toast.makeText(getContext(), R.string.restore_successful, Toast.LENGTH_SHORT).show();
                            popBackStack();
                        } else {
                            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            ViewGroup detailLayout = (ViewGroup) inflater.inflate(R.layout.error_with_description, null);
                            ((TextView) detailLayout.findViewById(R.id.error_textview)).setText(message);
                            ((TextView) detailLayout.findViewById(R.id.error_description_textview)).setText(getString(R.string.unsuccessful_backup_help_1) + "\n" + getString(R.string.unsuccessful_backup_help_2));
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.error_restoring_backup);
                            builder.setView(detailLayout);
                            builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                };
                new Thread() {
                    public void run() {
                        Message m = new Message();
                        Bundle b = new Bundle();
                        try {
                            String backupId = backupIdEditText.getText().toString();
                            // replaceProfiles is reached only after both the download and the
                            // parse return without throwing.
                            List<Profile> profiles = ProfileXmlParser.parse(NetBackupClient.getInstance().downloadBackup(getContext(), email, backupId));
                            getDataStore().replaceProfiles(profiles);
                            b.putBoolean("success", true);
                        } catch (BackupNotFoundException e) {
                            b.putBoolean("success", false);
                            b.putString("message", getString(R.string.incorrect_backup_id));
                        } catch (Exception e) {
                            b.putBoolean("success", false);
                            b.putString("message", e.getMessage());
                        }
                        m.setData(b);
                        h.sendMessage(m);
                    }
                }.start();
            }
        });
        // Cancel pops the back stack, so it leaves this screen as well as closing the dialog.
        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                popBackStack();
            }
        });
        builder.create().show();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.restore_from_server, container, false);
        this.setHasOptionsMenu(true);
        this.rootView = rootView;
        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.restore_data_from_server);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        UserSettings settings = getDataStore().getUserSettings();

        // email
        emailEditText = (EditText) view.findViewById(R.id.email_edittext);
        emailEditText.setText(settings.getEmail());

        backupIdEditText = (EditText) view.findViewById(R.id.backup_id_edittext);

        // restore
        restoreButton = (Button) view.findViewById(R.id.button_restore_from_server);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                restoreFromServer();
            }
        });

        // recover
        Button recoverButton = (Button) view.findViewById(R.id.recover_button);
        recoverButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRecoverDialog();
            }
        });

        // The button starts disabled when no email is saved. The watcher then keeps it enabled
        // only while the field has text: clearing it to "" disables the button and typing "a"
        // enables it. Email format is checked only on click.
        if (settings.getEmail() == null || settings.getEmail().length() == 0) {
            restoreButton.setEnabled(false);
        }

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

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }
}
