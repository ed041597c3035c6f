/*
 * Lets a signed-in user set a new account password. Both trimmed entries are checked locally
 * first. A background AsyncTask then sends the password, with the account token from
 * PreferenceStore, through NetAccountClient while an indeterminate progress dialog is shown. Any
 * failure is captured on the worker thread and reported later on the UI thread as a centred toast;
 * success shows a confirmation, hides the keyboard and pops the fragment. onViewCreated must bind
 * both EditText fields before the button can reach changePassword.
 */
package com.dorsanex.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.prisalor.netaccount.NetAccountClient;
import com.dorsanex.R;
import com.dorsanex.model2.AccountError;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;

public class ChangePasswordFragment extends GenericFragment implements View.OnClickListener {

    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    /**
     * Both fields are trimmed before comparing, so "abc " and "abc" match. An empty password or a
     * mismatch shows a dialog and returns before any dialog or task is started.
     */
    private void changePassword() {
        final String password = newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();

        if (password.length() == 0) {
            AppUtil.showMessageDialog(getContext(), null, getString(R.string.enter_password));
            return;
        }
        if (!password.equals(confirmPassword)) {
            AppUtil.showMessageDialog(getContext(), null, getString(R.string.passwords_do_not_match));
            return;
        }

        // The dialog is shown before the task starts, and every path through onPostExecute cancels
        // it.
        final android.app.ProgressDialog pd = ProgressDialog.show(getContext(), "", getString(R.string.account_changing_password_text), true);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Set on the worker thread and read in onPostExecute, which AsyncTask runs on the UI
            // thread after doInBackground returns. This lets a failure reach the UI without
            // throwing across threads.
            private Exception exception;

            @Override
            protected Void doInBackground(Void... args) {
                // The background step writes crash key 110 and the result step writes 111, so a
                // crash report shows which step of this task was running.
                CrashLogger.setIntKey("asyncTask", 110);
                try {
                    // Any exception, whether from reading the token or from the network call, is
                    // stored in exception and not rethrown.
                    PreferenceStore preferenceStore = new PreferenceStore(getContext());
                    NetAccountClient.getInstance().changePassword(getContext(), preferenceStore.getAccountToken(), password);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void avoid) {
                CrashLogger.setIntKey("asyncTask", 111);
                // A failure to cancel the dialog is only logged, so the result toast is still
                // shown.
                try {
                    pd.cancel();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                if (exception != null) {
                    // The exception's message is turned into user-facing text by AccountError
                    // before it is shown.
                    String eMessage = AccountError.getMessage(getContext(), exception.getMessage());
                    Toast toast = Toast.makeText(getContext(), eMessage, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else {
                    Toast toast = Toast.makeText(getContext(), getString(R.string.account_password_changed_info), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The keyboard is hidden and the fragment popped only on success. On error the
                    // form stays so the user can try again.
                    hideKeyboard();
                    popBackStack();
                }
            }
        };
        task.execute(new Void[0]);
    }

    @Override
    public void onClick(View view) {
        // Only the change button is handled here; clicks on any other view are ignored.
        if (view.getId() == R.id.change_button) {
            changePassword();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        View view = inflater.inflate(R.layout.account_change_password, container, false);
        setHasOptionsMenu(true);
        // The inflated view is kept in the shared rootView field for later lookups.
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.account_change_passcode));

        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newPasswordEdit = (EditText)view.findViewById(R.id.account_password);
        confirmPasswordEdit = (EditText)view.findViewById(R.id.account_confirm_password);

        // The listener is registered last, after both EditText fields are bound, because
        // changePassword reads them.
        view.findViewById(R.id.change_button).setOnClickListener(this);
    }
}
