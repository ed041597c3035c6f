/*
 * Creates a network account from an email and password. submitRegistration checks the email
 * format, then that the trimmed password is non-empty and matches its confirmation. Each failed
 * check shows a dialog and stops. It then shows a progress dialog and runs
 * NetAccountClient.register in an AsyncTask. onPostExecute either builds an AccountError message
 * that includes the email, titled "password" for PASSWORD_NOT_SECURE, or shows a success dialog
 * that cannot be cancelled and closes the screen on OK.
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
import com.dorsanex.model2.AccountError;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.EmailUtils;

public class AccountRegisterActivity extends GenericAppCompatActivity implements
        View.OnClickListener {

    private EditText emailField;
    private EditText passwordField;
    private EditText confirmPasswordField;

    private void submitRegistration() {
        // The email is checked first and not trimmed, so an invalid address is reported even when
        // the passwords are also wrong.
        final String email = emailField.getText().toString();
        if (!EmailUtils.isValidEmail(email)) {
            AppUtil.showMessageDialog(this, null, getString(R.string.incorrect_email));
            return;
        }
        // Passwords are trimmed before the empty and match checks and before being sent, so " pw "
        // registers as "pw".
        final String password = passwordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();
        if (password.length() == 0) {
            AppUtil.showMessageDialog(this, null, getString(R.string.enter_password));
            return;
        }
        if (!password.equals(confirmPassword)) {
            AppUtil.showMessageDialog(this, null, getString(R.string.passwords_do_not_match));
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(AccountRegisterActivity.this, "",
                getString(R.string.account_creating_account_text), true);
        new AsyncTask<Void, Void, Void>() {
            // Holds any exception from register. It is written in doInBackground and read only in
            // onPostExecute.
            private Exception error;

            protected Void doInBackground(Void... arg0) {
                CrashLogger.setIntKey("asyncTask", 134);
                try {
                    NetAccountClient client = NetAccountClient.getInstance();
                    client.register(AccountRegisterActivity.this, email, password);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every exception is caught, so onPostExecute always runs and always closes
                    // the progress dialog.
                    this.error = e;
                }
                return null;
            }

            protected void onPostExecute(Void res) {
                CrashLogger.setIntKey("asyncTask", 135);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (this.error != null) {
                    // The entered email is passed as a message argument so
                    // AccountError.buildMessage can include the address in the text.
                    String[] messageArguments = {email};
                    String message = AccountError.buildMessage(AccountRegisterActivity.this, this.error.getMessage(), messageArguments);
                    // parse can return null for an unrecognised message, hence the null check
                    // before equals.
                    AccountError errorCode = AccountError.parse(this.error.getMessage());
                    // Errors other than PASSWORD_NOT_SECURE pass a null caption to
                    // AppUtil.showMessageDialog.
                    String caption = null;
                    if (errorCode != null && errorCode.equals(AccountError.PASSWORD_NOT_SECURE)) {
                        caption = getString(R.string.password);
                    }
                    AppUtil.showMessageDialog(AccountRegisterActivity.this, caption, message);
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AccountRegisterActivity.this);
                    dialogBuilder.setTitle(R.string.account_title);
                    // Three strings separated by blank lines, using "\r\n" twice between
                    // paragraphs.
                    dialogBuilder.setMessage(getString(R.string.account_created_info)
                            .concat("\r\n").concat("\r\n")
                            .concat(getString(R.string.account_creating_check_email))
                            .concat("\r\n").concat("\r\n")
                            .concat(getString(R.string.account_creating_miss_conf_email)));
                    // Not cancelable, so OK is the only exit. OK hides the keyboard and finishes.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            AccountRegisterActivity.this.hideKeyboard();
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
        if (view.getId() == R.id.register_button) {
            submitRegistration();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_register);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // fields
        emailField = (EditText) this.findViewById(R.id.register_email);
        passwordField = (EditText) this.findViewById(R.id.register_password);
        confirmPasswordField = (EditText) this.findViewById(R.id.register_confirm_password);
        // register button
        this.findViewById(R.id.register_button).setOnClickListener(this);
    }

}
