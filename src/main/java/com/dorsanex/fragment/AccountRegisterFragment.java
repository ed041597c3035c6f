/*
 * Shows a registration form for email and password, checks the input locally, then sends the
 * registration over the network on a background task. A click on the register button starts
 * register(). It validates the email, then a non-empty password, then a matching confirmation, and
 * stops with a message dialog at the first check that fails. A progress dialog stays up while the
 * background step runs. The result step on the main thread closes it and shows either the server's
 * error or a confirmation whose OK button leaves this screen.
 */
package com.dorsanex.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisalor.netaccount.NetAccountClient;
import com.dorsanex.R;
import com.dorsanex.model2.AccountError;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.EmailUtils;

public class AccountRegisterFragment extends GenericFragment implements View.OnClickListener {

    private EditText emailField;
    private EditText passwordField;
    private EditText confirmPasswordField;

    private void register() {
        // The email is checked exactly as typed, without trimming, while both password fields are
        // trimmed, so "  abc " and "abc" count as the same password.
        final String email = this.emailField.getText().toString();

        if (!EmailUtils.isValidEmail(email)) {
            AppUtil.showMessageDialog(this.getContext(), null, getString(R.string.incorrect_email));
            return;
        }

        final String password = this.passwordField.getText().toString().trim();
        final String confirmPassword = this.confirmPasswordField.getText().toString().trim();

        if (password.length() == 0) {
            AppUtil.showMessageDialog(this.getContext(), null, getString(R.string.enter_password));
            return;
        }

        if (!password.equals(confirmPassword)) {
            AppUtil.showMessageDialog(this.getContext(), null, getString(R.string.passwords_do_not_match));
            return;
        }

        // The dialog is indeterminate and is closed only in onPostExecute below.
        final ProgressDialog progressDialog = ProgressDialog.show(this.getContext(), "", getString(R.string.account_creating_account_text), true);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // Holds the failure from the background thread so onPostExecute, which runs on the
            // main thread, can report it; null means the registration call returned normally.
            private Exception error;

            @Override
            protected Void doInBackground(Void... p1) {
                CrashLogger.setIntKey("asyncTask", 100);
                // Every exception from the client call is caught here, so the task always reaches
                // onPostExecute with either an error or none.
                try {
                    NetAccountClient.getInstance().register(getContext(), email, password);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 101);
                // Any failure while closing the dialog is only printed, so the result below is
                // still handled.
                try {
                    progressDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The fragment may have been detached while the request ran; without a context no
                // dialog can be shown, so the result is dropped.
                if (getContext() == null) {
                    return;
                }
                if (error != null) {
                    // The email is the one value handed to the error text that is built from the
                    // exception message.
                    String message[] = {email};
                    String emptyValues = AccountError.buildMessage(getContext(), error.getMessage(), message);
                    AccountError accountError = AccountError.parse(error.getMessage());
                    // Only a password-not-secure error gets a title, the localized word for
                    // password; every other error is shown without a title.
                    final String emptyFields = (accountError != null && accountError.equals(AccountError.PASSWORD_NOT_SECURE)) ? getString(R.string.password) : null;

                    AppUtil.showMessageDialog(getContext(), emptyFields, emptyValues);
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.account_title);
                    builder.setMessage(getString(R.string.account_created_info) + "\r\n" + "\r\n"
                            + getString(R.string.account_creating_check_email) + "\r\n" + "\r\n"
                            + getString(R.string.account_creating_miss_conf_email));
                    // The dialog cannot be dismissed without pressing OK, and OK hides the
                    // keyboard and pops this fragment off the back stack.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideKeyboard();
                            popBackStack();
                        }
                    });

                    builder.show();
                }

            }
        };

        task.execute();
    }

    @Override
    public void onClick(View v) {
        // Only the register button is given this listener in onViewCreated, so this id check is
        // the only case handled.
        if (v.getId() == R.id.register_button) {
            this.register();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_register, container, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int colorWhite = this.getResources().getColor(R.color.white);
        view.findViewById(R.id.background).setBackgroundColor(colorWhite);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_register);
        this.getCompatActivity().setSupportActionBar(toolbar);
        this.getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fields are bound here, so register() works only after the view has been created.
        this.emailField = (EditText) view.findViewById(R.id.register_email);
        this.passwordField = (EditText) view.findViewById(R.id.register_password);
        this.confirmPasswordField = (EditText) view.findViewById(R.id.register_confirm_password);

        view.findViewById(R.id.register_button).setOnClickListener(this);
    }

}
