/*
 * Lets the user request a password reset by email. A click on the reset button checks the typed
 * address, then an AsyncTask calls NetAccountClient.resetPassword off the main thread while a
 * progress dialog covers the screen. The background step turns the outcome into a string: empty
 * for success, otherwise the exception message. The post step shows either an error dialog for
 * that string or a confirmation dialog whose OK button closes the fragment.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisalor.netaccount.NetAccountClient;
import com.prisalor.netaccount.PaaNetAccountServerException;
import com.dorsanex.R;
import com.dorsanex.model2.AccountError;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.EmailUtils;

public class ForgotPasswordFragment extends GenericFragment implements View.OnClickListener{

    /**
     * Set in onViewCreated and read on each reset request; it holds the address the user typed.
     */
    private EditText emailField;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.account_forgot_password, container, false);
        this.setHasOptionsMenu(true);
        rootView = v;

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.forgot_password));
        getCompatActivity().setSupportActionBar(myToolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getCompatActivity().getSupportActionBar();

        // The action bar is used without a null check because setSupportActionBar was just called
        // with a toolbar.
        ab.setDisplayHomeAsUpEnabled(true);

        emailField = (EditText) view.findViewById(R.id.forgot_email);

        view.findViewById(R.id.forgot_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.forgot_button) {
            sendPasswordReset();
        }
    }

    private void sendPasswordReset() {
        final String email = emailField.getText().toString();
        // An invalid address stops here with a message dialog, so no network request or progress
        // dialog is started.
        if (!EmailUtils.isValidEmail(email)) {
            AppUtil.showMessageDialog(getContext(), null, getString(R.string.incorrect_email));
            return;
        }

        new AsyncTask<Void, Void, String>() {
            // This field initializer runs when the anonymous task is built on the calling thread,
            // so the spinner appears before execute() and stays until onPostExecute cancels it.
            // The last argument makes the spinner indeterminate.
            ProgressDialog progressDialog = ProgressDialog.show(getContext(), "",
                    getString(R.string.account_resetting_password_text), true);

            protected String doInBackground(Void... v) {
                // Tags crash reports with the stage of this task that was running; onPostExecute
                // sets a different value under the same key.
                CrashLogger.setIntKey("asyncTask", 116);

                // The empty string is the success signal. Any exception replaces it with its
                // message, or with its toString when the message is null, which includes the class
                // name.
                String errorCode = "";

                try {
                    NetAccountClient.getInstance().resetPassword(getContext(), email);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof PaaNetAccountServerException) {
                        errorCode = e.getMessage() != null ? e.getMessage() : e.toString();
                    } else {
                        errorCode = e.getMessage() != null ? e.getMessage() : e.toString();
                    }
                }
                return errorCode;
            }

            protected void onPostExecute(final String errorCode) {
                CrashLogger.setIntKey("asyncTask", 117);

                try {
                    // Cancelling is guarded so that a failure to dismiss the dialog does not block
                    // the result handling below.
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null context means the fragment is no longer attached, so no dialog can be
                // shown and the result is dropped.
                if (getContext() == null) {
                    return;
                }
                if (errorCode.length() > 0) {
                    // The non-empty string is passed to AccountError as a code, which picks the
                    // message shown to the user.
                    String errorMessage = AccountError.getMessage(getContext(), errorCode);
                    AppUtil.showMessageDialog(getContext(), null, errorMessage);
                    return;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.account_password_restore);
                    builder.setMessage(R.string.account_password_restore_check);
                    // Not cancelable, so the only way out is OK, which hides the keyboard and pops
                    // this fragment off the back stack.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            hideKeyboard();
                            popBackStack();
                        }
                    });
                    builder.show();
                }
            }
        }.execute();
    }

}
