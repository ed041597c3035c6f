/*
 * Shows a form where the user enters an email address and asks the backup service to send a
 * recovery email. onViewCreated fills the field from the stored user settings and keeps the button
 * enabled only while the field has text. The button runs sendRecoveryEmail. It checks the address
 * format, shows a progress dialog and calls NetBackupClient on a background thread. When the call
 * finishes it shows the outcome in a centered toast and leaves the screen.
 */
package com.dorsanex.fragment;

import android.app.ProgressDialog;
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
import androidx.appcompat.widget.Toolbar;

import com.prisalor.netbackup.BackupNotFoundException;
import com.prisalor.netbackup.NetBackupClient;
import com.dorsanex.R;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.EmailUtils;

public class BackupRecoveryFragment extends GenericFragment {

  private EditText emailField;
  private Button recoveryButton;

  /**
   * Checks the format first, so an invalid address shows a dialog and makes no network call and
   * starts no task.
   */
  public void sendRecoveryEmail() {
    final String email = emailField.getText().toString();
    if (!EmailUtils.isValidEmail(email)) {
      AppUtil.showMessageDialog(getContext(), null, getString(R.string.incorrect_email));
      return;
    }

    final ProgressDialog progressDialog =
        ProgressDialog.show(getContext(), "", getString(R.string.sending_email), true);
    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        // Records 122 under the "asyncTask" key here and 123 in onPostExecute, so the key shows
        // which side of this task ran last.
        CrashLogger.setIntKey("asyncTask", 122);
        // The message starts as the success text and is replaced only if the send throws.
        // BackupNotFoundException gets its own text, and every other exception gets the generic
        // send-error text.
        String message = getString(R.string.backup_id_recovery_email_sent);
        try {
          NetBackupClient.getInstance().sendRecoveryEmail(getContext(), email);
        } catch (Exception e) {
          e.printStackTrace();
          if (e instanceof BackupNotFoundException) {
            message = getString(R.string.backup_recovery_not_possible);
          } else {
            message = getString(R.string.error_sending_email);
          }
        }
        return message;
      }

      @Override
      protected void onPostExecute(String result) {
        CrashLogger.setIntKey("asyncTask", 123);
        // Any exception from cancelling the dialog is printed and ignored, so the toast and back
        // navigation still happen.
        try {
          progressDialog.cancel();
        } catch (Exception e) {
          e.printStackTrace();
        }
        Toast toast = Toast.makeText(getContext(), result, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Leaves the screen after every outcome, failures included, so the user never stays on the
        // form to retry.
        popBackStack();
      }
    };
    task.execute();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.backup_recovery, container, false);
    setHasOptionsMenu(true);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.background)
        .setBackgroundColor(getResources().getColor(R.color.white));
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.forgot_backup_id);
    getCompatActivity().setSupportActionBar(toolbar);
    getCompatActivity().getSupportActionBar()
        .setDisplayHomeAsUpEnabled(true);

    emailField = view.findViewById(R.id.email_edittext);
    recoveryButton = view.findViewById(R.id.button_backup_recovery);
    recoveryButton
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            sendRecoveryEmail();
          }
        });

    // The stored email is set before the watcher below is attached, so filling the field does not
    // trigger afterTextChanged. A null or empty stored email therefore needs this explicit
    // disable.
    final UserSettings settings = getDataStore().getUserSettings();
    emailField.setText(settings.getEmail());
    if (settings.getEmail() == null || settings.getEmail()
        .length() == 0) {
      recoveryButton.setEnabled(false);
    }

    // Re-enables the button on every edit that leaves any text, even whitespace only. Deciding
    // whether the address is usable is left to sendRecoveryEmail.
    emailField.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
          recoveryButton.setEnabled(false);
        } else {
          recoveryButton.setEnabled(true);
        }
      }
    });
  }
}
