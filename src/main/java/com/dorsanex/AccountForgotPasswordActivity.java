/*
 * Sends a password reset request for an email address. submitResetRequest first checks the address
 * with EmailUtils. It then starts an AsyncTask that shows a progress dialog, calls
 * NetAccountClient.resetPassword in the background and returns an error string, where "" means
 * success. onPostExecute turns a non-empty error into an AccountError message dialog. Otherwise it
 * shows a confirmation that can only be dismissed with OK, and OK closes the screen.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisalor.netaccount.NetAccountClient;
import com.prisalor.netaccount.PaaNetAccountServerException;
import com.dorsanex.model2.AccountError;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.EmailUtils;

public class AccountForgotPasswordActivity extends GenericAppCompatActivity implements
        View.OnClickListener {

    private EditText emailField;

    private void submitResetRequest() {
        // The email is not trimmed, so it reaches isValidEmail and the server exactly as typed.
        final String email = emailField.getText().toString();
        if (!EmailUtils.isValidEmail(email)) {
            AppUtil.showMessageDialog(this, null, getString(R.string.incorrect_email));
            return;
        }
        new AsyncTask<Void, Void, String>() {
            ProgressDialog progressDialog;

            {
                // This instance initializer runs when the anonymous task is constructed on the UI
                // thread, so the dialog is already showing before execute starts background work.
                this.progressDialog = ProgressDialog.show(
                        AccountForgotPasswordActivity.this,
                        "",
                        getString(R.string.account_resetting_password_text),
                        true
                );
            }

            protected String doInBackground(Void... arg0) {
                CrashLogger.setIntKey("asyncTask", 124);
                // An empty string is the success value that onPostExecute checks by length.
                String error = "";
                try {
                    NetAccountClient client = NetAccountClient.getInstance();
                    client.resetPassword(AccountForgotPasswordActivity.this, email);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof PaaNetAccountServerException) {
                        error = e.getMessage();
                    } else {
                        error = e.getMessage();
                    }
                    // toString() includes the exception class name, so a failure whose message is
                    // null still yields non-null text for AccountError.
                    if (error == null) {
                        error = e.toString();
                    }
                }
                return error;
            }

            protected void onPostExecute(String error) {
                CrashLogger.setIntKey("asyncTask", 125);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // error is never null here: doInBackground returns either the initial "" or a
                // non-null message.
                if (error.length() > 0) {
                    String message = AccountError.getMessage(AccountForgotPasswordActivity.this, error);
                    AppUtil.showMessageDialog(AccountForgotPasswordActivity.this, null, message);
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AccountForgotPasswordActivity.this);
                    dialogBuilder.setTitle(R.string.account_password_restore);
                    dialogBuilder.setMessage(R.string.account_password_restore_check);
                    // Not cancelable, so the only way out is OK, which hides the keyboard and
                    // finishes the activity.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            AccountForgotPasswordActivity.this.hideKeyboard();
                            finish();
                        }
                    });
                    dialogBuilder.show();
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
        if (view.getId() == R.id.forgot_button) {
            submitResetRequest();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_forgot_password);
        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(this.getString(R.string.forgot_password));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // fields
        emailField = (EditText) this.findViewById(R.id.forgot_email);
        // forgot button
        this.findViewById(R.id.forgot_button).setOnClickListener(this);
    }
}
