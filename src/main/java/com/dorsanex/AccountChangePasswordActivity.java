/*
 * Screen for changing the network account password. A tap on the change button runs
 * submitPasswordChange, which checks both fields on the UI thread and then shows a modal progress
 * dialog. An AsyncTask sends the new password with the stored account token through
 * NetAccountClient off the main thread. onPostExecute closes the dialog and either shows an
 * AccountError message in a toast or shows a success toast and finishes.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.prisalor.netaccount.NetAccountClient;
import com.dorsanex.model2.AccountError;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;

public class AccountChangePasswordActivity extends GenericAppCompatActivity implements
        View.OnClickListener {

    private EditText passwordField;
    private EditText confirmPasswordField;

    private void submitPasswordChange() {
        // Both fields are trimmed, so a password of only spaces counts as empty and surrounding
        // whitespace never reaches the server.
        String password = passwordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();
        if (password.length() == 0) {
            AppUtil.showMessageDialog(this, null, getString(R.string.enter_password));
            return;
        }
        // Compared after trimming, so "abc " and "abc" are accepted as matching.
        if (!password.equals(confirmPassword)) {
            AppUtil.showMessageDialog(this, null, getString(R.string.passwords_do_not_match));
            return;
        }
        // Indeterminate and shown before the task starts. Only onPostExecute cancels it, on both
        // success and failure.
        final ProgressDialog progressDialog = ProgressDialog.show(AccountChangePasswordActivity.this, "",
                getString(R.string.account_changing_password_text), true);
        new AsyncTask<Void, Void, Void>() {
            // Set on the background thread and read in onPostExecute. AsyncTask runs onPostExecute
            // after doInBackground returns, so the value written there is seen.
            private Exception error;

            protected Void doInBackground(Void... arg0) {
                CrashLogger.setIntKey("asyncTask", 128);
                try {
                    // The token is read from preferences inside the background task, at the moment
                    // the change is sent.
                    PreferenceStore store = new PreferenceStore(AccountChangePasswordActivity.this);
                    NetAccountClient client = NetAccountClient.getInstance();
                    client.changePassword(AccountChangePasswordActivity.this, store.getAccountToken(), password);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.error = e;
                }
                return null;
            }

            protected void onPostExecute(Void res) {
                CrashLogger.setIntKey("asyncTask", 129);
                try {
                    // A failure to cancel the dialog is only logged, so the outcome is still
                    // reported to the user.
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (this.error != null) {
                    // The exception's message is handed to AccountError.getMessage to get the text
                    // shown to the user.
                    String message = AccountError.getMessage(AccountChangePasswordActivity.this, this.error.getMessage());
                    Toast toast = Toast.makeText(AccountChangePasswordActivity.this, message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(AccountChangePasswordActivity.this, getString(R.string.account_password_changed_info), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The keyboard is hidden and the screen closed only on success. On error the
                    // user stays on the form to try again.
                    AccountChangePasswordActivity.this.hideKeyboard();
                    finish();
                }
            }
        }.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.hideKeyboard();
        finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.change_button) {
            submitPasswordChange();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_change_password);
        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(this.getString(R.string.account_change_passcode));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // fields
        passwordField = (EditText) this.findViewById(R.id.account_password);
        confirmPasswordField = (EditText) this.findViewById(R.id.account_confirm_password);
        // change password button
        this.findViewById(R.id.change_button).setOnClickListener(this);
    }
}
