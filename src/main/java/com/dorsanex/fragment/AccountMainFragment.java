/*
 * Runs the account screen, which switches between two layouts on the stored account login: an
 * empty login shows the sign-in forms, and any other value shows the signed-in layout with the
 * server backup list. updateUI is re-run after every change to that login. Sign-in can come from
 * the email form, from a Smart Lock credential requested in onViewCreated, from a Google result
 * that arrives through onActivityResult or setIntentData, or from the Facebook callback. Each of
 * these paths ends by saving the account in PreferenceStore and reloading the list. The two
 * switches share state through UserSettings, and every cloud-sync flow finishes in enableCloudSync
 * or switchToLocalAccount, which detach the switch listeners while they set the switches. onAttach
 * must run before onViewCreated, because it builds the free version's Google and Smart Lock
 * clients that the later sign-in code reads.
 */
package com.dorsanex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.prisalor.netaccount.AppBackupInfo;
import com.prisalor.netaccount.NetAccountClient;
import com.prisalor.netaccount.PaaNetAccountServerException;
import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.adapter.AccountInfoAdapter;
import com.dorsanex.model2.AccountError;
import com.dorsanex.model2.AccountType;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.sync.ProfileXmlParser;
import com.dorsanex.sync.XmlDiffBuilder;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.EmailUtils;
import com.dorsanex.util.MarketUtils;
import com.dorsanex.util.StringUtils;

import app.ads.config.StoreType;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Account screen covering email/password, Google and Facebook sign-in, the server backup list, and
 * the automatic-backup and cloud-sync switches. Every network call runs in its own AsyncTask and
 * updates views only in onPostExecute. onViewCreated registers this class as swipeRefresh's
 * refresh listener, and that listener lands in onRefresh().
 */
public class AccountMainFragment extends GenericFragment implements
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Inputs for the email/password form. Both are cleared after a successful login, and the
     * password is also cleared when the recovery dialog opens.
     */
    private EditText emailField;
    private EditText passwordField;

    private ListView backupListView;

    /**
     * Backs the backup list. refreshBackupList fills it with setAccounts after each server fetch,
     * and updateUI calls refresh on it whenever the signed-in layout is shown.
     */
    private AccountInfoAdapter backupAdapter;

    /**
     * Labels in the signed-in layout. The user line is always filled; the name line is shown only
     * for accounts that are not NATIVE, and it holds the name saved with the account.
     */
    private TextView accountUserView;
    private TextView accountNameView;

    /**
     * Shows the Google or Facebook icon for those account types and is hidden for NATIVE accounts.
     */
    private ImageView logoView;

    /**
     * Between them, switchToLocalAccount and enableCloudSync always leave exactly one of these two
     * switches checked, and the auto-backup switch is hidden while cloud sync is on.
     */
    private SwitchCompat autoBackupSwitch;
    private SwitchCompat cloudSyncSwitch;

    /**
     * Empty view of the backup list, also used as a status line: it shows the loading text, the
     * error text from a failed fetch, or the no-backups text.
     */
    private TextView emptyView;

    /**
     * Pull-to-refresh container. refreshBackupList stops its spinner on each exit path, including
     * the early return when no account is signed in.
     */
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Stops checkExitError from stacking dialogs: while it is true, further recoverable errors
     * show nothing. It is cleared when that dialog is closed and again in onViewCreated.
     */
    private boolean exitErrorShown;

    /**
     * Set in onStart and cleared in onResume once the list has been reloaded. A resume that is
     * blocked by password protection leaves it set, so the next resume tries again.
     */
    private boolean refreshOnResume;

    /**
     * Built in onAttach only for the free version and null otherwise. startGoogleSignIn needs it
     * for the sign-in intent, and signOut uses it to sign out of Google.
     */
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;

    /**
     * Created in onViewCreated for the free version. onActivityResult passes every result to it
     * after handling its own request codes.
     */
    CallbackManager callbackManager;

    /**
     * Smart Lock client, created in onAttach only for the free version. saveSmartLockCredentials
     * and disableAutoSignIn check it for null before use.
     */
    com.google.android.gms.auth.api.credentials.CredentialsClient
            credentialsClient;

    /**
     * Password-login credential request built in onAttach. onViewCreated sends it at most once per
     * attach, while credentialRequestPending is still set.
     */
    CredentialRequest credentialRequest;

    /**
     * The credential last saved to or read from Smart Lock. deleteSmartLockCredentials deletes it,
     * and the disableAutoSignIn callback sets it back to null.
     */
    Credential savedCredential;
    /**
     * Credential handed in from outside through setPendingCredential. If no account is signed in,
     * onViewCreated uses it instead of sending a new Smart Lock request.
     */
    Credential pendingCredential;

    /**
     * Once set, onViewCreated does not start another credential resolution. It is set by
     * startResolution and setPendingCredential and cleared in onAttach.
     */
    boolean resolutionPending;
    /**
     * When true, signOut pops the back stack after it clears the account. confirmSignOut and
     * deleteAccount set it; onAttach clears it, so the signOut in onViewCreated for a signed-out
     * user stays on this screen.
     */
    boolean signOutPending;
    /**
     * Queued in onAttach unless disableFirstSmartLockCheck ran first. It is cleared when the
     * request is sent, when a Google result arrives through intentData, or for the Amazon basic
     * edition.
     */
    boolean credentialRequestPending;

    /**
     * Google sign-in result intent stored by setIntentData. It is read only in onViewCreated, so
     * it must be set before the view is created.
     */
    private Intent intentData;

    /**
     * Set by disableFirstSmartLockCheck. onAttach reads it to decide whether to queue the
     * automatic Smart Lock request.
     */
    boolean smartLockDisabled = false;

    /**
     * Puts the account into local mode: it drops the sync manager's pending changes, turns off
     * cloud sharing, and sets auto backup on with cloud sync off in both settings and switches.
     * The null guard matters because onViewCreated calls signOut, and so this method, before the
     * switches are looked up.
     */
    private void switchToLocalAccount() {
        if (cloudSyncSwitch != null && autoBackupSwitch != null) {
            getMainApplication().getSyncManager()
                    .setPendingChanges(new ArrayList<>());
            // The listeners are detached first so the setChecked calls below do not fire
            // onCloudSyncToggled or onAutoBackupToggled and open their confirm dialogs.
            setCloudSyncListener(false);
            setAutoBackupListener(false);
            new PreferenceStore(getContext()).setCloudSharingData(false);
            UserSettings us = getDataStore().getUserSettings();
            us.setAutoBackup(true);
            us.setCloudSync(false);
            getDataStore().saveUserSettings(us, false);
            cloudSyncSwitch.setChecked(false);
            autoBackupSwitch.setChecked(true);
            // Auto backup is shown again here, because enableCloudSync and onViewCreated hide it
            // while cloud sync is on.
            autoBackupSwitch.setVisibility(View.VISIBLE);
            // The listeners are attached again only after both switches hold their final state.
            setAutoBackupListener(true);
            setCloudSyncListener(true);
        }
    }

    /**
     * Cloud-mode counterpart of switchToLocalAccount: cloud sync is on, auto backup is off and
     * hidden, and the listeners are detached while this happens. It has no null guard, so it may
     * only run once onViewCreated has bound both switches.
     */
    private void enableCloudSync() {
        setCloudSyncListener(false);
        setAutoBackupListener(false);
        UserSettings us = getDataStore().getUserSettings();
        us.setAutoBackup(false);
        us.setCloudSync(true);
        getDataStore().saveUserSettings(us, false);
        autoBackupSwitch.setChecked(false);
        cloudSyncSwitch.setChecked(true);
        autoBackupSwitch.setVisibility(View.GONE);
        setAutoBackupListener(true);
        setCloudSyncListener(true);
    }

    /**
     * Default error path for background tasks. Package-private so BackupTask can call it. It
     * passes always = false, so a recoverable account error opens checkExitError's sign-out dialog
     * instead of a plain message.
     */
    final void handleError(Exception ex) {
        showErrorDialog(ex, false);
    }

    /**
     * With always true, the plain message dialog is shown even for errors that checkExitError
     * would treat as recoverable, so no forced sign-out can follow. Only the two login tasks pass
     * true.
     */
    private void showErrorDialog(Exception ex, boolean always) {
        Log.d("errorWrapper", String.valueOf(ex.getMessage()));
        Exception errorWrapper = null;
        // The class must match exactly, so a subclass of UnknownHostException is passed on
        // unchanged. The CHECK_INTERNET code is turned into user text by AccountError.getMessage,
        // as with any other server code.
        if (ex.getClass().equals(UnknownHostException.class)) {
            errorWrapper = new PaaNetAccountServerException("CHECK_INTERNET");
        } else {
            errorWrapper = ex;
        }
        // This gives the later steps a non-null message to log and look up. For example, an
        // exception built without a message becomes one whose message is its class name, because
        // toString returns just the class name in that case.
        if (errorWrapper.getMessage() == null) {
            errorWrapper = new Exception(ex.toString());
        }
        if (always) {
            AppUtil.showMessageDialog(getContext(), null,
                    AccountError.getMessage(getContext(), errorWrapper.getMessage()));
        } else {
            if (!checkExitError(errorWrapper.getMessage())) {
                AppUtil.showMessageDialog(getContext(), null,
                        AccountError.getMessage(getContext(), errorWrapper.getMessage()));
            }
        }
    }

    /**
     * On success it registers and logs in on the server with the account's email, ID token and
     * display name. On failure it only refreshes the UI, so the signed-out layout stays as it was.
     */
    private void handleGoogleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            signUpWithGoogle(acct.getEmail(), acct.getIdToken(), acct.getDisplayName());
        } else {
            updateUI();
        }
    }

    /**
     * Runs at the end of every sign-out path. It sets the current profile's period forecast to
     * ADVANCED and clears the automatic-backup-enabled and cloud-sync flags in the saved settings.
     */
    private void setAdvancedMode() {
        Profile p = getDataStore().getCurrentProfile();
        p.setPeriodForecast(SubscriptionTier.ADVANCED);
        getDataStore().saveProfile(p);
        UserSettings us = getDataStore().getUserSettings();
        us.setAutoBackupEnabled(false);
        us.setCloudSync(false);
        getDataStore().saveUserSettings(us, false);
    }

    /**
     * Ends the server session with the stored token. signOut starts this first and then carries on
     * with the local sign-out without waiting for it. Any exception is dropped, and onPostExecute
     * has nothing to do.
     */
    private void logoutFromServer() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 51);
                try {
                    PreferenceStore ps = new PreferenceStore(getContext());
                    NetAccountClient.getInstance().logout(getContext(),
                            ps.getAccountToken());
                } catch (Exception ex) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
            }
        }.execute();
    }

    /**
     * Counts entries across all profiles. With zero entries only a centred toast is shown.
     * Otherwise a confirm dialog opens, and its OK button passes the same profile list to
     * BackupConfirmListener, which uploads it.
     */
    private void showBackupDialog() {
        //count number of entries
        List<Profile> pl = getDataStore().getProfiles();
        int count = 0;
        for (Profile profile : pl) {
            count += profile.getEntries().size();
        }
        if (count == 0) {
            Toast toast = Toast
                    .makeText(getContext(), R.string.no_records_to_backup, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            String message = getString(R.string.account_backup_question);
            // The count replaces the literal %s in the resource by plain text substitution, not
            // String.format. For example, 42 entries gives the question, a CRLF, then the count
            // line with 42 in place of %s.
            message = message.concat("\r\n").concat(
                    getString(R.string.account_backup_record_number).replace("%s",
                            String.valueOf(count)));
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getContext());
            // Not cancelable, so the dialog can only be closed with OK or Cancel.
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(
                    R.string.ok,
                    new BackupConfirmListener(this, pl));
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    /**
     * The input is checked on the UI thread before any task starts. An invalid email or an empty
     * trimmed password shows a message and returns without a network call.
     */
    private void loginWithEmail() {
        final String email = emailField.getText().toString();
        if (!EmailUtils.isValidEmail(email)) {
            AppUtil.showMessageDialog(getContext(), null, getString(R.string.incorrect_email));
            return;
        }
        // Only the password is trimmed; the email is sent exactly as typed.
        final String password = passwordField.getText().toString().trim();
        if (password.length() == 0) {
            AppUtil.showMessageDialog(getContext(), null, getString(R.string.enter_password));
            return;
        }
        new AsyncTask<Void, Void, Void>() {

            String token;

            // Built in a field initializer, so it is created on the UI thread when the task object
            // is made, and onPreExecute shows it.
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            private Exception error;

            private boolean registered = false;

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 2);
                try {
                    token = NetAccountClient.getInstance().login(getContext(), email,
                            password);
                } catch (PaaNetAccountServerException asex) {
                    // A retryable server exception is not stored as an error. It sets the flag
                    // that makes onPostExecute open password recovery for this email. If
                    // getRetryable itself throws, that exception becomes the error.
                    try {
                        if (asex.getRetryable()) {
                            registered = true;
                        } else {
                            asex.printStackTrace();
                            error = asex;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        error = ex;
                    }
                } catch (Exception ex) {
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                CrashLogger.setIntKey("asyncTask", 3);
                progressDialog.dismiss();
                if (error != null) {
                    // always is true, so even a recoverable server code shows a plain message here
                    // and never starts the sign-out dialog.
                    showErrorDialog(error, true);
                } else {
                    if (!registered) {
                        // Saves the login as a NATIVE account with the returned token and an empty
                        // name. updateUI and refreshBackupList both read this login, so it must be
                        // saved before either of them runs.
                        new PreferenceStore(getContext()).saveAccount(email,
                                AccountType.NATIVE.toString(), token, "");

                        UserSettings us = getDataStore().getUserSettings();
                        us.setEmail(email);
                        getDataStore().saveUserSettings(us, false);

                        String message = getString(R.string.account_authenticated);
                        // Only this interactive login offers to save the credential to Smart Lock.
                        // loginWithCredentials, which starts from a stored credential, does not
                        // save it again.
                        saveSmartLockCredentials(email, password);
                        emailField.getText().clear();
                        passwordField.getText().clear();
                        hideKeyboard();
                        refreshBackupList();
                        Toast toast = Toast
                                .makeText(getContext(), message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        updateUI();
                    } else {
                        if (registered) {
                            hideKeyboard();
                            showPasswordRecovery(email);
                        }
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                CrashLogger.setIntKey("asyncTask", 1);
                progressDialog.setMessage(getString(R.string.account_authentication));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        }.execute();
    }

    /**
     * Only a credential whose getAccountType() is null goes on to the email/password login; any other is
     * logged and ignored. The credential is kept in savedCredential so a later account deletion
     * can remove it.
     */
    private void onCredentialRetrieved(Credential credential) {
        String accountType = credential.getAccountType();
        Log.d("AccountMainFragment", "onCredentialRetrieved: " + accountType);
        // A null account type marks a plain password credential, which is the only kind the email
        // login can use.
        if (accountType == null) {
            savedCredential = credential;
            loginWithCredentials(credential.getId(), credential.getPassword());
        }
    }

    /**
     * The task returns the server error text, or an empty string on success, and onPostExecute
     * chooses between the error message and the "check your mail" dialog by that length.
     */
    private void resetPassword(final String email) {
        if (!EmailUtils.isValidEmail(email)) {
            AppUtil.showMessageDialog(getContext(), null, getString(R.string.incorrect_email));
            return;
        }
        new AsyncTask<Void, Void, String>() {

            // ProgressDialog.show in the field initializer opens the dialog as soon as the task
            // object is built, before execute is called.
            ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(
                    R.string.account_resetting_password_text), true);

            @Override
            protected String doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 42);
                String result = "";
                try {
                    NetAccountClient.getInstance().resetPassword(getContext(), email);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Both branches take getMessage. A null message falls back to toString, so a
                    // failure always produces a non-empty result and cannot be taken for success.
                    if (ex instanceof PaaNetAccountServerException) {
                        result = ((PaaNetAccountServerException) ex).getMessage();
                    } else {
                        result = ex.getMessage();
                    }
                    if (result == null) {
                        result = ex.toString();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(final String error) {
                CrashLogger.setIntKey("asyncTask", 43);
                try {
                    // If cancelling the dialog throws, the exception is logged and the result is
                    // still reported to the user.
                    progressDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (error.length() > 0) {
                    String message = AccountError.getMessage(getContext(), error);
                    AppUtil.showMessageDialog(getContext(), null, message);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.account_password_restore);
                    builder.setMessage(R.string.account_password_restore_check);
                    // Not cancelable, so the keyboard is hidden only through the OK handler.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideKeyboard();
                        }
                    });
                    builder.show();
                }
            }
        }.execute();
    }

    /**
     * Opened when login ended in a retryable server error. It clears the password field and offers
     * to send a password reset to the same email through resetPassword.
     */
    private void showPasswordRecovery(final String email) {
        passwordField.getText().clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The message is the account title, a colon, the email, and the platform line separator.
        builder.setMessage(getString(
                R.string.account_title).concat(": ").concat(email).concat(
                System.getProperty("line.separator")));
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.account_password_restore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetPassword(email);
            }
        });
        builder.show();
    }

    /**
     * Starts the resolution UI on the main activity, so the result comes back through the
     * activity's onActivityResult with the given code. resolutionPending is set only if the launch
     * did not throw, and nothing happens when there is no main activity.
     */
    private void startResolution(ResolvableApiException rae, int code) {
        Log.d("AccountMainFragment", "resolveResult");
        try {
            if (getMainActivity() != null) {
                rae.startResolutionForResult(
                        getMainActivity(),
                        code);
                resolutionPending = true;
            }
        } catch (IntentSender.SendIntentException e) {
            Log.e("AccountMainFragment", "Failed to send resolution.", e);
        }
    }

    /**
     * Verifies the backup by key, downloads its XML, parses it into profiles and replaces all
     * local profiles, all in the background. replaceProfiles is the last step, so a failed check,
     * download or parse leaves local data as it was.
     */
    private void restoreBackup(final String docKey) {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(
                    R.string.perform_restore), true);
            private Exception error;

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 60);
                try {
                    PreferenceStore ps = new PreferenceStore(getContext());
                    NetAccountClient accountClient = NetAccountClient.getInstance();
                    accountClient.verifyBackup(getContext(),
                            ps.getAccountToken(), docKey);
                    String xml = accountClient.downloadBackup(getContext(),
                            ps.getAccountToken(), docKey);
                    Log.d("AccountMainFragment", xml);
                    List<Profile> profiles = ProfileXmlParser.parse(xml);
                    getDataStore().replaceProfiles(profiles);
                } catch (Exception ex) {
                    Log.d("AccountMainFragment", ex.getClass().toString());
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                CrashLogger.setIntKey("asyncTask", 61);
                try {
                    progressDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (error != null) {
                    // Uses the default error path, so a recoverable server error here can lead to
                    // the sign-out dialog.
                    handleError(error);
                } else {
                    Toast toast = Toast.makeText(getContext(), getString(
                            R.string.restore_successful), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }.execute();
    }

    /**
     * Runs the sync manager's syncSafely in the background. A false result counts as a failure
     * only when the preferences hold a last cloud error, whose text becomes the exception message;
     * false with no stored error still goes on to enable cloud sync.
     */
    private void ensureAccountReady() {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(
                    R.string.please_wait), true);
            private Exception error;

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 66);
                try {
                    if (!getMainApplication().getSyncManager().syncSafely()) {
                        PreferenceStore ps = new PreferenceStore(getContext());
                        String asyncError = ps.getCloudLastError();
                        if (!StringUtils.isEmpty(asyncError)) {
                            throw new Exception(asyncError);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                CrashLogger.setIntKey("asyncTask", 67);
                try {
                    progressDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // On failure the screen drops back to local mode before the message is shown, so
                // the cloud switch does not stay checked after a failed sync.
                if (error != null) {
                    switchToLocalAccount();
                    handleError(error);
                } else {
                    enableCloudSync();
                    refreshBackupList();
                }
            }
        }.execute();
    }

     /**
      * Skipped for basic editions from the Amazon or Huawei store, and when no Smart Lock client
      * was built. On success the credential is kept in savedCredential, and a resolvable failure
      * starts the save resolution on the activity with code 9101.
      */
     private void saveSmartLockCredentials(String accountId, String password) {
         final StoreType store = MarketUtils.getMarket(getContext());
         if ((store == StoreType.AMAZON || store == StoreType.HUAWEI) && AppInfo.isBasicEdition(getContext()))
             return;
         if (credentialsClient == null)
             return;
         Log.d("AccountMainFragment", "saveSmartLockCredentials");
         final Credential credential =
             new Credential.Builder(
                 accountId).setPassword(
                 password).build();

         credentialsClient.save(
                 credential).addOnCompleteListener(
                 new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                     @Override
                     public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                         if (task.isSuccessful()) {
                             Log.d("AccountMainFragment", "SAVE: OK");
                             savedCredential = credential;
                         } else {
                             Exception e = task.getException();
                             Log.d("AccountMainFragment", e.getMessage());
                             if (e instanceof ResolvableApiException) {
                                 // Try to resolve the save request.
                                 ResolvableApiException rae =
                                         (ResolvableApiException) e;
                                 try {
                                     rae.startResolutionForResult(
                                             getActivity(),
                                             9101);
                                 } catch (IntentSender.SendIntentException ex) {
                                     Log.e(
                                             "AccountMainFragment", "Failed to send resolution.", ex);
                                 }
                             }
                         }
                     }
                 });
    }

    /**
     * Starts the sign-in intent from the main activity with code 9001. The result reaches
     * handleGoogleSignInResult through onActivityResult, or through onViewCreated when it is
     * handed in with setIntentData.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi
                .getSignInIntent(googleApiClient);
        getMainActivity().startActivityForResult(signInIntent,
                9001);
    }

    /**
     * Local sign-out. The server logout starts first, then the screen switches to local mode, then
     * the stored account is cleared according to its type. The GOOGLE, NATIVE and FACEBOOK
     * branches all end the same way: clear the account, setAdvancedMode, pop if signOutPending,
     * then updateUI. A type matching none of the three skips all of that.
     */
    private void signOut() {
        logoutFromServer();
        PreferenceStore ps = new PreferenceStore(getContext());
        switchToLocalAccount();
        if (ps.getAccountType()
                .equals(AccountType.GOOGLE.toString())) {
            // When the client is connected, the Google sign-out has to finish before the account
            // is cleared, so the shared steps run in its result callback. Otherwise they run at
            // once.
            if (googleApiClient.isConnected()) {
                com.google.android.gms.auth.api.Auth.GoogleSignInApi
                        .signOut(googleApiClient).setResultCallback(
                        new com.google.android.gms.common.api.ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                new PreferenceStore(getContext()).clearAccount();
                                setAdvancedMode();
                                if (signOutPending) {
                                    popBackStack();
                                }
                                updateUI();
                            }
                        });
            } else {
                ps.clearAccount();
                setAdvancedMode();
                if (signOutPending) {
                    popBackStack();
                }
                updateUI();
            }
        } else {
            if (ps.getAccountType()
                    .equals(AccountType.NATIVE.toString())) {
                // NATIVE accounts also turn off Smart Lock auto sign-in, so the stored credential
                // is not used to log straight back in.
                disableAutoSignIn();
                ps.clearAccount();
                setAdvancedMode();
                if (signOutPending) {
                    popBackStack();
                }
                updateUI();
            } else {
                if (ps.getAccountType()
                        .equals(AccountType.FACEBOOK.toString())) {
                    ps.clearAccount();
                    setAdvancedMode();
                    // The Facebook SDK session is closed after the local account is cleared.
                    LoginManager.getInstance().logOut();
                    if (signOutPending) {
                        popBackStack();
                    }
                    updateUI();
                }
            }
        }
    }

    /**
     * Warns only when the auto-backup switch is checked, because setAdvancedMode clears automatic
     * backup during sign-out. Both paths set signOutPending, so the screen is left once sign-out
     * finishes.
     */
    private void confirmSignOut() {
        if (autoBackupSwitch.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getContext());
            builder.setTitle(R.string.account_title);
            builder.setMessage(
                    getString(R.string.account_automatic_backup_disable_warning));
            // Not cancelable, so the user must pick sign out or cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(
                    R.string.account_sign_out,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            signOutPending = true;
                            signOut();
                        }
                    });
            builder.setNeutralButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else {
            signOutPending = true;
            signOut();
        }
    }

    /**
     * The same login flow as loginWithEmail, but fed by a Smart Lock credential. It does not check
     * the input or save the credential again, and both a failure and a retryable error also turn
     * off auto sign-in so the same credential is not tried again on its own.
     */
    private void loginWithCredentials(final String email, final String password) {
        new AsyncTask<Void, Void, Void>() {

            String token;

            ProgressDialog progressDialog = new ProgressDialog(getContext());

            private boolean registered = false;

            private Exception error;

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 5);
                try {
                    token = NetAccountClient.getInstance().login(getContext(), email,
                            password);
                } catch (PaaNetAccountServerException asex) {
                    try {
                        if (asex.getRetryable()) {
                            registered = true;
                        } else {
                            asex.printStackTrace();
                            error = asex;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        error = ex;
                    }
                } catch (Exception ex) {
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                CrashLogger.setIntKey("asyncTask", 6);
                progressDialog.dismiss();
                if (error != null) {
                    // Auto sign-in is turned off before the message, so a bad stored credential
                    // does not log in again on the next attach.
                    disableAutoSignIn();
                    showErrorDialog(error, true);
                } else {
                    if (!registered) {
                        new PreferenceStore(getContext()).saveAccount(email,
                                AccountType.NATIVE.toString(), token, "");

                        UserSettings us = getDataStore().getUserSettings();
                        us.setEmail(email);
                        getDataStore().saveUserSettings(us, false);

                        String message = getString(R.string.account_authenticated);

                        emailField.getText().clear();
                        passwordField.getText().clear();
                        hideKeyboard();
                        refreshBackupList();
                        Toast toast = Toast
                                .makeText(getContext(), message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        updateUI();
                    } else {
                        if (registered) {
                            // The retryable case also turns off auto sign-in before password
                            // recovery, because the stored password did not work.
                            disableAutoSignIn();
                            hideKeyboard();
                            showPasswordRecovery(email);
                        }
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                CrashLogger.setIntKey("asyncTask", 4);
                progressDialog.setMessage(getString(R.string.account_authentication));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        }.execute();
    }

    /**
     * Shows the signed-in or signed-out layout according to whether the stored login is non-empty,
     * and sets the toolbar menu groups to match. The toolbar lookup can return null, so each menu
     * change is guarded; rootView must already be set by onCreateView.
     */
    private void updateUI() {
        getMainActivity().refreshMenu();
        Toolbar toolbar = (Toolbar) rootView.findViewById(
                R.id.toolbar);
        PreferenceStore ps = new PreferenceStore(getContext());
        String uname = ps.getAccountLogin();
        if (uname.length() > 0) {
            if (toolbar != null) {
                toolbar.getMenu().setGroupVisible(R.id.group_account,
                        true);
                toolbar.getMenu().setGroupVisible(R.id.group_account_help,
                        false);
                toolbar.setTitle("");
            }
            rootView.findViewById(R.id.layout_not_authorized).setVisibility(
                    View.GONE);
            rootView.findViewById(R.id.layout_signed_in).setVisibility(
                    View.VISIBLE);
            accountUserView.setText(getString(R.string.account_user).concat(
                    ": ").concat(uname));
            // Changing the password is offered only for NATIVE accounts. Google and Facebook
            // accounts get the name line and the logo instead.
            if (ps.getAccountType().equals(AccountType.NATIVE.toString())){
                if (toolbar != null) {
                    toolbar.getMenu().setGroupVisible(R.id.group_account_password,
                            true);
                }
                accountNameView.setVisibility(View.GONE);
                logoView.setVisibility(View.GONE);
            } else {
                if (toolbar != null) {
                    toolbar.getMenu().setGroupVisible(R.id.group_account_password,
                            false);
                }
                accountNameView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.VISIBLE);
                accountNameView.setText(getString(R.string.account_name).concat(
                        ": ").concat(ps.getAccountName()));
                // Any other type that is not NATIVE keeps whatever image the logo view already
                // had.
                if ((ps.getAccountType().equals(AccountType.GOOGLE.toString()))){
                    logoView.setImageResource(R.drawable.google_icon);
                } else if ((ps.getAccountType().equals(AccountType.FACEBOOK.toString()))) {
                    logoView.setImageResource(R.drawable.facebook_icon);
                }
            }
            // Redraws the adapter's current list without a server call; reloading from the server
            // is left to refreshBackupList.
            backupAdapter.refresh();
        } else {
            Log.d("AccountMainFragment", "updateUI");
            if (toolbar != null) {
                toolbar.getMenu().setGroupVisible(R.id.group_account,
                        false);
                toolbar.getMenu().setGroupVisible(R.id.group_account_password,
                        false);
                toolbar.getMenu().setGroupVisible(R.id.group_account_help,
                        true);
                toolbar.setTitle(R.string.account_title);
            }
            // The Google button is hidden only for the Amazon basic edition; the Huawei store
            // still shows it here, unlike the Smart Lock checks.
            if (MarketUtils.getMarket(getContext()) == StoreType.AMAZON && AppInfo.isBasicEdition(getContext()))
                rootView.findViewById(R.id.sign_in_button)
                        .setVisibility(View.GONE);
            rootView.findViewById(
                    R.id.layout_not_authorized).setVisibility(View.VISIBLE);
            rootView.findViewById(
                    R.id.layout_signed_in)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Creates the server cloud document from all local profiles, passing "W" and the data store's
     * four cloud parameters, then saves the returned last_change_timestamp as the cloud timestamp.
     * checkCloudDocument calls this when no document exists, and the outcome ends in cloud or
     * local mode.
     */
    private void syncBackupTimestamp() {
        // The profiles are read and the data store's changes are flushed on the UI thread, before
        // the background upload starts.
        final List<Profile> backups = getDataStore().getProfiles();
        getDataStore().flushChanges();
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(
                    R.string.please_wait), true);
            private Exception error;

            HashMap<String, Object> result;

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 64);
                try {
                    PreferenceStore ps = new PreferenceStore(getContext());
                    NetAccountClient client = NetAccountClient.getInstance();
                    String xml = XmlDiffBuilder.toXml(backups);
                    // getCloudParams must return at least four elements; elements 0 to 3 are
                    // passed in order.
                    String[] cloudParams = getDataStore().getCloudParams();
                    result =
                            client.createCloudDocument(
                                    getContext(),
                                    ps.getAccountToken(), xml,
                                    "W",
                                    cloudParams[0],
                                    cloudParams[1],
                                    cloudParams[2],
                                    cloudParams[3]);
                    // The timestamp comes back as a String in the result map and is parsed as a
                    // long. A missing or non-numeric value throws here, and the whole call then
                    // counts as a failure that falls back to local mode.
                    ps.setCloudTimestamp(Long.parseLong((String) result.get("last_change_timestamp")));
                    Log.d("AccountMainFragment", (String) result.get("document_key"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                CrashLogger.setIntKey("asyncTask", 65);
                try {
                    progressDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (error != null) {
                    switchToLocalAccount();
                    handleError(error);
                } else {
                    enableCloudSync();
                    refreshBackupList();
                }
            }
        }.execute();
    }

    /**
     * Called with the switch's new state. The listener is detached while the confirm dialog is
     * open, so the No handler can set the switch back without coming here again. Each button
     * attaches the listener again when it is done.
     */
    private void onAutoBackupToggled(boolean isChecked) {
        setAutoBackupListener(false);
        if (isChecked) {
            String message = getString(R.string.account_automatic_backup_enable_warning);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getContext());
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            UserSettings us = getDataStore().getUserSettings();
                            us.setAutoBackup(true);
                            // Turning auto backup on also stamps the last account backup date with
                            // the current time.
                            us.setLastAccountBackupDate(new Date());
                            getDataStore().saveUserSettings(us, false);
                            setAutoBackupListener(true);
                        }
                    });
            builder.setNeutralButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int
                                which) {
                            // No puts the switch back to unchecked, and it does so while the
                            // listener is still detached.
                            autoBackupSwitch.setChecked(false);
                            setAutoBackupListener(true);
                        }
                    });
            builder.show();
        } else {
            String message = getString(R.string.account_automatic_backup_disable_warning);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getContext());
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserSettings us = getDataStore().getUserSettings();
                            us.setAutoBackup(false);
                            getDataStore().saveUserSettings(us, false);
                            setAutoBackupListener(true);
                        }
                    });
            builder.setNeutralButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int
                                which) {
                            // No puts the switch back to checked, so the saved setting and the
                            // switch stay in step.
                            autoBackupSwitch.setChecked(true);
                            setAutoBackupListener(true);
                        }
                    });
            builder.show();
        }
    }

    /**
     * The switches are changed in code in many places. Passing false lets the caller set the state
     * without opening a dialog, and true attaches a fresh listener that calls onAutoBackupToggled.
     */
    private void setAutoBackupListener(boolean enable) {
        if (enable) {
            autoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean
                        isChecked) {
                    onAutoBackupToggled(isChecked);
                }
            });
        } else {
            autoBackupSwitch.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Package-private so BackupTask can call it. With no stored login it only stops the spinner.
     * Otherwise it clears the sync manager's document key and fetches the backup list in the
     * background, then fills the adapter, or shows the error in the empty view and passes it to
     * handleError.
     */
    final void refreshBackupList() {
        PreferenceStore ps = new PreferenceStore(getContext());
        String uname = ps.getAccountLogin();
        if (uname.length() == 0) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        // The empty view shows the loading text until the result arrives, so an empty list does
        // not look like no backups while the fetch runs.
        emptyView.setText(R.string.account_backup_list_loading);
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(
                    R.string.account_backup_list_loading), true);
            private Exception error;
            private List<AppBackupInfo> backups =
                    new ArrayList<AppBackupInfo>();

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 47);
                try {
                    getMainApplication().getSyncManager().clearDocumentKey();
                    PreferenceStore ps = new PreferenceStore(getContext());
                    backups = NetAccountClient.getInstance().getBackups(getContext(),
                            ps.getAccountToken(), false);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                CrashLogger.setIntKey("asyncTask", 48);
                try {
                    progressDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (error != null) {
                    // Uses the same UnknownHostException mapping as showErrorDialog, so the empty
                    // view and the dialog show the same text.
                    if (error.getClass().equals(UnknownHostException.class)) {
                        error = new PaaNetAccountServerException(
                                "CHECK_INTERNET");
                    }
                    String message = AccountError.getMessage(getContext(), error
                            .getMessage());
                    emptyView.setText(message);
                    swipeRefresh.setRefreshing(false);
                    handleError(error);
                } else {
                    backupAdapter.setAccounts(backups,
                            false);
                    // Shown only when the adapter has no rows, because it is the list's empty
                    // view.
                    emptyView.setText(R.string.account_no_backups);
                    swipeRefresh.setRefreshing(false);
                }
            }
        }.execute();
    }

    /**
     * First step when cloud sync is switched on: it looks up the server document for "W". If the
     * document exists, showRestoreWarning asks what to do. A not-found error creates it from local
     * data through syncBackupTimestamp, and any other error returns to local mode.
     */
    private void checkCloudDocument() {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(
                    R.string.please_wait), true);
            private Exception error;
            private String documentKey;

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 62);
                try {
                    PreferenceStore ps = new PreferenceStore(getContext());
                    NetAccountClient client = NetAccountClient.getInstance();
                    documentKey = client.getDocumentKey(getContext(),
                            ps.getAccountToken(), "W");
                } catch (Exception ex) {
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                CrashLogger.setIntKey("asyncTask", 63);
                try {
                    progressDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (error != null) {
                    if (AccountError.isDocumentNotFound(error.getMessage())) {
                        syncBackupTimestamp();
                    } else {
                        switchToLocalAccount();
                        handleError(error);
                    }
                } else {
                    Log.d("AccountMainFragment", "documentKey: " + documentKey);
                    showRestoreWarning();
                }
            }
        }.execute();
    }

    /**
     * Returns true for any error that AccountError reports as recoverable, even if a dialog is
     * already open and nothing new is shown. The caller then shows no plain message. Closing the
     * dialog signs out. Returns false for other errors.
     */
    private boolean checkExitError(String error) {
        Log.d("checkExitError", error);
        if (AccountError.isRecoverable(error)) {
            if (!exitErrorShown) {
                exitErrorShown = true;
                // The empty view is cleared so an old loading or error text is not left under the
                // sign-out dialog.
                emptyView.setText("");
                Log.d("AccountMainFragment", "Exit error: " + error);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext());
                builder.setTitle(R.string.account_title);
                builder.setMessage(AccountError.getUserMessage(
                        getContext(), error));
                // Not cancelable, so closing it always resets the guard and signs out.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.close,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitErrorShown = false;
                                signOut();
                            }
                        });
                builder.show();
            }
            return true;
        }
        return false;
    }

    /**
     * Shown when a cloud document already exists. Yes runs ensureAccountReady, which syncs and
     * then picks cloud or local mode, and No returns to local mode. It is not cancelable because
     * the cloud switch listener is detached, and one of the two buttons must settle the switches.
     */
    private void showRestoreWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getContext());
        TextView tv = new TextView(getContext());
        tv.setPadding(20, 10, 20, 10);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        tv.setTextColor(Color.BLACK);
        tv.setText(R.string.restore_warning);
        builder.setCustomTitle(tv);
        builder.setMessage(R.string.cloud_backup_copy);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ensureAccountReady();
                    }
                });
        builder.setNeutralButton(R.string.no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchToLocalAccount();
                    }
                });
        builder.show();
    }

    /**
     * Shown when the cloud switch is turned off. Yes runs deleteCloudData, and No calls
     * enableCloudSync, which checks the switch again and attaches the listeners again.
     */
    private void showCloudDeleteWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getContext());
        TextView tv = new TextView(getContext());
        tv.setText(R.string.cloud_delete_warning);
        tv.setTextColor(getResources().getColor(android.R.color.black));
        tv.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 18f);
        tv.setTypeface(null, Typeface.BOLD);
        // A custom title allows up to four lines of bold text instead of the default title's
        // single line.
        tv.setMaxLines(4);
        tv.setPadding(24, 18, 24, 6);
        builder.setCustomTitle(tv);
        builder.setMessage(R.string.cloud_backup_copy);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCloudData();
                    }
                });
        builder.setNeutralButton(R.string.no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        enableCloudSync();
                    }
                });
        builder.show();
    }

    /**
     * The listener stays detached until the chosen flow ends. Every path from checkCloudDocument
     * and showCloudDeleteWarning ends in switchToLocalAccount or enableCloudSync, and both attach
     * it again.
     */
    private void onCloudSyncToggled(boolean isChecked) {
        setCloudSyncListener(false);
        if (isChecked) {
            checkCloudDocument();
        } else {
            showCloudDeleteWarning();
        }
    }

    /**
     * The cloud counterpart of setAutoBackupListener; false lets code set the switch without
     * starting the cloud flows.
     */
    private void setCloudSyncListener(boolean enable) {
        if (enable) {
            cloudSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean
                        isChecked) {
                    onCloudSyncToggled(isChecked);
                }
            });
        } else {
            cloudSyncSwitch.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Registers the Facebook user, then logs in; a failure in either call stops the sign-in. The
     * value returned by loginWithFacebook is stored in the same saveAccount slot that email login
     * fills with its token. The Facebook name becomes the account name.
     */
    private void loginWithFacebook(final String email, final String token, final String name) {
        new AsyncTask<Void, Void, Void>() {

            // Created with empty text, so only the spinner shows during registration and login.
            ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", "", true);
            private Exception error;
            private String documentKey;

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 56);
                try {
                    NetAccountClient client = NetAccountClient.getInstance();
                    client.registerWithFacebook(getContext(), email, token);
                    documentKey = client.loginWithFacebook(getContext(), email,
                            token);
                } catch (Exception ex) {
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                CrashLogger.setIntKey("asyncTask", 57);
                try {
                    progressDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (error != null) {
                    handleError(error);
                } else {
                    // The Facebook name fills the account name that updateUI shows for accounts
                    // that are not NATIVE, where email login saves an empty string.
                    new PreferenceStore(getContext()).saveAccount(email,
                            AccountType.FACEBOOK.toString(), documentKey, name);

                    UserSettings us = getDataStore().getUserSettings();
                    us.setEmail(email);
                    getDataStore().saveUserSettings(us, false);
                    refreshBackupList();
                    updateUI();
                }
            }
        }.execute();
    }

    /**
     * Google counterpart of loginWithFacebook: it registers, then logs in with the ID token, then
     * saves the value returned by login together with the GOOGLE type and the display name. A
     * sign-up toast follows, and then the list and toolbar are refreshed.
     */
    private void signUpWithGoogle(final String email, final String token, final String name) {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", "", true);
            private Exception error;
            private String documentKey;

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 54);
                try {
                    error = null;
                    NetAccountClient client = NetAccountClient.getInstance();
                    client.registerWithGoogle(getContext(), email, token);
                    documentKey = client.loginWithGoogle(getContext(), email,
                            token);
                } catch (Exception ex) {
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                CrashLogger.setIntKey("asyncTask", 55);
                try {
                    progressDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (error != null) {
                    handleError(error);
                } else {
                    new PreferenceStore(getContext()).saveAccount(email,
                            AccountType.GOOGLE.toString(), documentKey, name);

                    UserSettings us = getDataStore().getUserSettings();
                    us.setEmail(email);
                    getDataStore().saveUserSettings(us, false);
                    // The provider name in the toast comes from the enum's toString, lowercased
                    // and then capitalized, so a toString of GOOGLE gives Google. That text
                    // replaces %s in the sign-up resource.
                    String googleName = AccountType.GOOGLE.toString().toLowerCase();
                    googleName = StringUtils.capitalize(googleName);
                    String message = getString(R.string.account_signup_complete).replace("%s",
                            googleName);
                    Toast toast = Toast
                            .makeText(getContext(), message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    refreshBackupList();
                    updateUI();
                }
            }
        }.execute();
    }

    /**
     * Removes one backup by document key through deleteBackup. On success, the list and toolbar
     * are refreshed.
     */
    private void deleteBackup(final String docKey) {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(
                    R.string.account_backup_in_progress), true);
            private Exception error;

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 58);
                try {
                    PreferenceStore ps = new PreferenceStore(getContext());
                    NetAccountClient accountClient = NetAccountClient.getInstance();
                    accountClient.deleteBackup(getContext(),
                            ps.getAccountToken(), docKey);
                } catch (Exception ex) {
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                CrashLogger.setIntKey("asyncTask", 59);
                try {
                    progressDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (error != null) {
                    handleError(error);
                } else {
                    Toast toast = Toast
                            .makeText(getContext(), getString(R.string.account_backup_deleted),
                                    Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    refreshBackupList();
                    // The toolbar is refreshed together with the list after a backup is removed.
                    updateUI();
                }
            }
        }.execute();
    }

    /**
     * Replaces the server's "W" document with the current local data before cloud sync is turned
     * off. A missing document is not an error, and the copy is saved all the same. On failure
     * cloud sync stays on, and the backup list is reloaded in every case.
     */
    private void deleteCloudData() {
        final List<Profile> backups = getDataStore().getProfiles();
        // The local profiles are read and flushed on the UI thread before the network work starts.
        getDataStore().flushChanges();
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(
                    R.string.please_wait), true);
            private Exception error;

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 68);
                try {
                    PreferenceStore ps = new PreferenceStore(getContext());
                    NetAccountClient client = NetAccountClient.getInstance();
                    // A not-found error from the lookup or the delete is swallowed. Anything
                    // else moves on to the outer catch.
                    try {
                        String documentKey =
                                client.getDocumentKey(getContext(),
                                        ps.getAccountToken(),
                                        "W");
                        // The delete runs only when the lookup returns a key. A null key goes
                        // straight to the upload.
                        if (documentKey != null) {
                            client.deleteDocument(getContext(),
                                    ps.getAccountToken(),
                                    "W");
                        }
                    } catch (Exception ex) {
                        if (!(AccountError.isDocumentNotFound(ex.getMessage()))) {
                            throw ex;
                        }
                    }
                    // save new backup
                    String xml = XmlDiffBuilder.toXmlAlternate(
                            backups);
                    client.uploadBackup(getContext(),
                            ps.getAccountToken(), xml);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                CrashLogger.setIntKey("asyncTask", 69);
                try {
                    progressDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (error != null) {
                    // On failure the switch is turned back on, because the user's request to turn
                    // cloud sync off did not complete.
                    enableCloudSync();
                    handleError(error);
                } else {
                    switchToLocalAccount();
                }
                refreshBackupList();
            }
        }.execute();
    }

    /**
     * Deletes the remembered credential only for NATIVE accounts, and only if one was saved or
     * read in this fragment; the result is only logged. It reads the stored account type, so it
     * must run before signOut clears the account.
     */
    private void deleteSmartLockCredentials() {
        final StoreType store = MarketUtils.getMarket(getContext());
        if ((store == StoreType.AMAZON || store == StoreType.HUAWEI) && AppInfo.isBasicEdition(getContext()))
            return;
        Log.d("AccountMainFragment", "deleteSmartLockCredentials");
        PreferenceStore ps = new PreferenceStore(getContext());
        Log.d("AccountMainFragment", "accType: " + ps.getAccountType());
        if (ps.getAccountType().equals(AccountType.NATIVE.toString())) {
            if (savedCredential != null) {
                credentialsClient.delete(savedCredential).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("AccountMainFragment", "Delete credential success");
                        } else {
                            Log.d("AccountMainFragment", "Delete credential fail");
                        }
                    }
                });
            }
        }
    }

    /**
     * Deletes the server account with the stored token. On success it cleans up Smart Lock first,
     * because that step needs the account type that signOut then clears. signOutPending makes the
     * sign-out leave this screen.
     */
    private void deleteAccount() {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(
                    R.string.account_deleting_text), true);
            private Exception error;

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 49);
                try {
                    PreferenceStore ps = new PreferenceStore(getContext());
                    NetAccountClient accountClient = NetAccountClient.getInstance();
                    accountClient.deleteAccount(getContext(),
                            ps.getAccountToken());
                } catch (Exception ex) {
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                CrashLogger.setIntKey("asyncTask", 50);
                try {
                    progressDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (error != null) {
                    handleError(error);
                } else {
                    Toast toast = Toast
                            .makeText(getContext(), getString(
                                            R.string.account_deleted_confirmation),
                                    Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    deleteSmartLockCredentials();
                    disableAutoSignIn();
                    signOutPending = true;
                    signOut();
                }
            }
        }.execute();
    }

    /**
     * savedCredential is cleared in the completion callback whether the call succeeded or not. A
     * deleteSmartLockCredentials call already started keeps its own reference and is not affected.
     */
    private void disableAutoSignIn() {
        if (credentialsClient != null) {
            credentialsClient.disableAutoSignIn()
                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                            Log.d("AccountMainFragment", "disableAutoSignIn");
                            savedCredential = null;
                        }
                    });
        }
    }

    /**
     * Sets the text of the first TextView child of the button and stops. If there is no such
     * child, or the lookup throws, the button keeps its default text.
     */
    protected void setSignInButtonText(SignInButton signInButton,
            String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        try {
            for (int i = 0; i < signInButton.getChildCount(); i++) {
                View v = signInButton.getChildAt(i);

                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    tv.setText(buttonText);
                    return;
                }
            }
        } catch (Exception ex) {
        }
    }

    public void setIntentData(Intent data) {
        intentData = data;
    }

    /**
     * With a pending credential, onViewCreated signs in with it and does not send a Smart Lock
     * request. The resolution flag is set as well, so no resolution is started for this
     * credential.
     */
    public void setPendingCredential(Credential credential) {
        pendingCredential = credential;
        resolutionPending = true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("AccountMainFragment", "onConnectionFailed:" + connectionResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("AccountMainFragment", "onActivityResult");
        // 9001: Google sign-in, 9102: Smart Lock credential read
        if (requestCode == 9001) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result =
                    com.google.android.gms.auth.api.Auth.GoogleSignInApi
                            .getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else {
            if (requestCode == 9102) {
                if (resultCode == Activity.RESULT_OK) {
                    // The credential read through Smart Lock comes back in the result intent under
                    // the Credential extra key.
                    Credential credential =
                            data.getParcelableExtra(
                                    "com.google.android.gms.credentials.Credential");
                    onCredentialRetrieved(credential);
                } else {
                    Log.e("AccountMainFragment", "Credential Read: NOT OK");
                }
            }
        }
        // Every result, including the two codes handled above, is also passed to the Facebook
        // callback manager so its login button gets its own result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets the per-attach flags. Only for the free version, it builds the Google API client, the
     * Smart Lock client and the credential request; other versions leave all three null, and the
     * code that uses them checks for that or is not reached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("AccountMainFragment", "onAttach");
        if (!smartLockDisabled) {
            credentialRequestPending = true;
        }
        signOutPending = false;
        resolutionPending = false;

        if (isFreeVersion()) {
            GoogleSignInOptions gso =
                    new GoogleSignInOptions.Builder(
                            GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestIdToken(
                                    getString(R.string.oathClientId))
                            .build();

            com.google.android.gms.common.api.GoogleApiClient.Builder build =
                    new com.google.android.gms.common.api.GoogleApiClient.Builder(
                            getContext());
            // Auto-manage ties the client's connection to the main activity's lifecycle and sends
            // connection failures to that activity. onDestroy stops it again.
            build.enableAutoManage(getMainActivity(),
                            getMainActivity());
            googleApiClient =
                    build.addApi(
                            com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                            .build();

            com.google.android.gms.auth.api.credentials.CredentialsOptions.
                    Builder builder =
                    new com.google.android.gms.auth.api.credentials.CredentialsOptions.
                            Builder();
            // Makes the Smart Lock client show its save dialog when saveSmartLockCredentials
            // stores a credential.
            builder.forceEnableSaveDialog();
            com.google.android.gms.auth.api.credentials.CredentialsOptions csOptions = builder.build();

            credentialsClient =
                    com.google.android.gms.auth.api.credentials.Credentials.getClient(
                            getContext(), csOptions);

            CredentialRequest.Builder builder1 = new CredentialRequest.Builder();
            builder1.setPasswordLoginSupported(true);
            builder1.setAccountTypes("Cylevia");
            credentialRequest = builder1.build();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_button) {
            // The session gets a permanent-login deadline 120 × 1000 ms, that is two minutes, from
            // now before the Google or Facebook sign-in UI opens.
            getSession().setPermanentLogin(
                    System.currentTimeMillis() + 120 * 1000);
            startGoogleSignIn();
        } else if (v.getId() == R.id.register_button) {
            AccountRegisterFragment ar = new AccountRegisterFragment();
            getMainActivity().showFragment(ar,
                    "ACCOUNT_REGISTER_TAG");
        } else if (v.getId() == R.id.login_button) {
            loginWithEmail();
        } else if (v.getId() == R.id.forgot_button) {
            ForgotPasswordFragment fp = new ForgotPasswordFragment();
            getMainActivity().showFragment(fp,
                    "ACCOUNT_FORGOT_PASSWORD_TAG");
        } else if (v.getId() == R.id.backup_button) {
            showBackupDialog();
        } else if (v.getId() == R.id.facebook_login_button) {
            getSession().setPermanentLogin(
                    System.currentTimeMillis() + 120 * 1000);
        } else if (v.getId() == R.id.automatic_backup) {
            onAutoBackupToggled(autoBackupSwitch.isChecked());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d("AccountMainFragment", "onContextItemSelected");
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info != null) {
            // The context-menu position indexes the adapter, so the item is the backup the menu
            // was opened for.
            final AppBackupInfo abi = (AppBackupInfo)
                    backupAdapter.getItem(info.position);
            Log.d("AccountMainFragment", abi.getKey());
            if (item.getItemId() ==
                    1002) { // Restore
                // Restoring is refused while cloud sync is on. The warning is shown and the item
                // is passed to the superclass as unhandled.
                if (getDataStore().getUserSettings().isCloudSync()) {
                    AppUtil.showMessageDialog(getContext(), null,
                            getString(R.string.cloud_backup_restore_warning));
                    return super.onContextItemSelected(item);
                }
                String message = getString(R.string.restore_warning);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext());
                builder.setMessage(message);
                builder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // restoreBackup replaces all local profiles, so it runs only after
                                // Yes in this warning.
                                restoreBackup(abi.getKey());
                            }
                        });
                builder.setNeutralButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                builder.show();
                return true;
            }
            if (item.getItemId() ==
                    1001) { // Delete backup
                String message =
                        getString(R.string.account_delete_backup_warning)
                                .concat("\r\n").concat("\r\n").concat(
                                getString(
                                        R.string.account_warning_final));
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext());
                builder.setMessage(message);
                builder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                deleteBackup(abi.getKey());
                            }
                        });
                builder.setNeutralButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                builder.show();
                return true;
            }
        }
        // Any other item, including the Cancel and Close entries with id 3, goes to the
        // superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AccountMainFragment", "onCreate");

    }

    /**
     * A row with an empty key gets only a help header and a Close item. A real backup gets a
     * header with its info text and Restore (1002), Delete (1001) and Cancel.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Log.d("AccountMainFragment", "onCreateContextMenu");
        AdapterView.AdapterContextMenuInfo acmi =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (acmi != null) {
            final AppBackupInfo abi =
                    (AppBackupInfo) backupAdapter.getItem(acmi.position);
            if (!abi.getKey().equals("")) {
                String message = getString(R.string.backup).concat(": ").concat(
                        backupAdapter.getInfoText(acmi.position));
                TextView tv = new TextView(getContext());
                tv.setText(message);
                tv.setTextColor(getResources().getColor(android.R.color.black));
                tv.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, 15f);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setMaxLines(4);
                tv.setPadding(24, 18, 24, 6);
                menu.setHeaderView(tv);
                menu.add(Menu.NONE, 1002, 1, R.string.restore);
                menu.add(Menu.NONE, 1001, 2, R.string.account_delete_backup);
                menu.add(Menu.NONE, 3, 2,
                                R.string.cancel);
            } else {
                String message =
                        getString(R.string.cloud_switch_text)
                                .concat(
                                        System.getProperty(
                                                "line.separator")).concat(
                                getString(
                                        R.string.cloud_switch_help));
                TextView tv = new TextView(getContext());
                tv.setText(message);
                tv.setTextColor(getResources().getColor(android.R.color.black));
                tv.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, 15f);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setMaxLines(4);
                tv.setPadding(24, 18, 24, 6);
                menu.setHeaderView(tv);
                menu.add(Menu.NONE, 3, 2,
                                R.string.close);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(
                MenuIds.account_menu, menu);
        // Runs updateUI as soon as the menu exists, so the account menu groups match the current
        // sign-in state.
        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("AccountMainFragment", "onCreateView");
        View view = inflater.inflate(
                R.layout.account_main,
                container, false);

        setHasOptionsMenu(true);

        // updateUI and its lookups depend on rootView, which is set only here.
        this.rootView = view;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AccountMainFragment", "onDestroy");
        if (googleApiClient != null) {
            Log.d("AccountMainFragment", "mGoogleApiClient != null");
            // Undoes the enableAutoManage from onAttach before disconnecting the client.
            googleApiClient.stopAutoManage(getActivity());
            if (googleApiClient.isConnected()) {
                Log.d("AccountMainFragment", "mGoogleApiClient.disconnect");
                googleApiClient.disconnect();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sign_out) {
            confirmSignOut();
        } else if (id == R.id.action_delete_account) {
            // Before the delete warning, the backup list is fetched with the second flag set to
            // true so the warning can name the apps that have data. A failed fetch is ignored, and
            // the warning is then shown without the list.
            new AsyncTask<Void, Void, Void>() {

                ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(
                        R.string.please_wait), true);
                List<AppBackupInfo> backups = null;

                @Override
                protected Void doInBackground(Void... params) {
                    CrashLogger.setIntKey("asyncTask", 52);
                    try {
                        PreferenceStore ps = new PreferenceStore(getContext());
                        backups = NetAccountClient.getInstance().getBackups(getContext(),
                                ps.getAccountToken(), true);
                    } catch (Exception ex) {
                        //just continue
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Void success) {
                    CrashLogger.setIntKey("asyncTask", 53);
                    try {
                        progressDialog.cancel();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    String appList = "";
                    ArrayList<String> productList = new ArrayList<String>();
                    if (backups != null) {
                        for (int i = 0; i < backups.size(); i++) {
                            // Names are compared after " Pro" is removed, so "Foo" and "Foo Pro"
                            // both appear once as "Foo".
                            if (!productList.contains(
                                    (backups.get(
                                            i).getAppName()).replace(" Pro",
                                            ""))) {
                                productList.add(
                                        (backups.get(
                                                i).getAppName()).replace(
                                        " Pro", ""));
                            }
                        }
                    }
                    for (int i = 0; i < productList.size(); i++) {
                        // Each app name goes on its own CRLF-prefixed line after the first warning
                        // text.
                        appList =
                                appList.concat("\r\n").concat(productList.get(
                                        i));
                    }

                    String message =
                            getString(R.string.account_delete_warning_1)
                                    .concat(appList)
                                    .concat("\r\n")
                                    .concat("\r\n")
                                    .concat(
                                            getString(
                                                    R.string.account_warning_final))
                                    .concat("\r\n")
                                    .concat("\r\n")
                                    .concat(
                                            getString(
                                                    R.string.account_delete_warning_2));
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getContext());
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    deleteAccount();
                                }
                            });
                    builder.setNeutralButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            });
                    builder.show();
                }
            }.execute();
        } else if (id == R.id.action_change_password) {
            ChangePasswordFragment cp = new ChangePasswordFragment();
            getMainActivity().showFragment(cp,
                    "ACCOUNT_CHANGE_PASSWORD_TAG");
        } else if (id == R.id.action_show_account_help ||
                id == R.id.action_show_account_help_off) {
            AccountHelpFragment ah = new AccountHelpFragment();
            getMainActivity().showFragment(ah,
                    "ACCOUNT_HELP_TAG");
        }
        // The superclass is called even for items handled above, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AccountMainFragment", "onResume");
        Log.d("AccountMainFragment", "onStart: " + String.valueOf(refreshOnResume));
        if (refreshOnResume) {
            // While the data store is password protected and login is still required, nothing is
            // reloaded. refreshOnResume stays set, so a later resume tries again.
            if ((getDataStore().isPasswordProtected()) && getSession().isLoginRequired()) {
                // password protected
                Log.d("AccountMainFragment", "Password protected");
            } else {
                Log.d("AccountMainFragment", "refresh backups");
                refreshOnResume = false;
                refreshBackupList();
                updateUI();
            }
        }
    }

    @Override
    public void onStart() {
        Log.d("AccountMainFragment", "onStart");
        super.onStart();
        // Arms the reload that onResume performs.
        refreshOnResume = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("AccountMainFragment", "onViewCreated");
        view.findViewById(
                R.id.background).setBackgroundColor(
                getResources().getColor(
                        R.color.white));
        Toolbar toolbar = (Toolbar) view.findViewById(
                R.id.toolbar);
        toolbar.setTitle(R.string.account_title);
        getCompatActivity().setSupportActionBar(toolbar);
        // Sets the toolbar as the action bar with Up navigation shown.
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SignInButton signInButton = (SignInButton) view
                .findViewById(R.id.sign_in_button);
        LoginButton loginButton = (LoginButton) view
                .findViewById(R.id.facebook_login_button);
        // Only the free version sets up the Google and Facebook buttons; other versions hide both
        // buttons.
        if (isFreeVersion()) {

            signInButton.setSize(SignInButton.SIZE_WIDE);
            setSignInButtonText(signInButton,
                    getString(
                            R.string.account_signin_google));
            callbackManager = CallbackManager.Factory.create();
            // The email read permission lets the Graph "me" request below return the email field.
            loginButton.setReadPermissions("email");

            loginButton.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.d("AccountMainFragment", "onSuccess");
                            Log.d("AccountMainFragment", "loginResult: ".concat(loginResult.toString()));
                            Log.d(
                                    "AccountMainFragment", "loginResult: ".concat(loginResult.getAccessToken().getUserId()));

                            final String token = loginResult.getAccessToken().getToken();

                            GraphRequest request = GraphRequest
                                    .newMeRequest(
                                            loginResult.getAccessToken(),
                                            new GraphRequest.GraphJSONObjectCallback() {
                                                @Override
                                                public void onCompleted(JSONObject object,
                                                                        GraphResponse response) {
                                                    Log.d("AccountMainFragment", response.toString());
                                                    try {
                                                        // The name is first name, a space, then last name. A
                                                        // missing field throws and reaches the catch. So
                                                        // does a null object from a failed request, and both
                                                        // end in a Facebook logout and a UI refresh.
                                                        String name =
                                                                object
                                                                        .getString(
                                                                                "first_name")
                                                                        .concat(" ")
                                                                        .concat(object
                                                                                .getString(
                                                                                        "last_name"));
                                                        String email =
                                                                object.getString("email");
                                                        loginWithFacebook(
                                                                email, token, name);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                        LoginManager.getInstance()
                                                                .logOut();
                                                        updateUI();
                                                    }
                                                }
                                            });
                            Bundle parameters = new Bundle();
                            // Asks the Graph request for only the three fields used above.
                            parameters.putString("fields",
                                    "first_name, last_name, email");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            Log.d("AccountMainFragment", "onCancel");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.d("AccountMainFragment", "onError: ".concat(exception.getMessage()));
                        }
                    });
        } else {
            signInButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
        }
        PreferenceStore ps = new PreferenceStore(getContext());
        String uname = ps.getAccountLogin();
        // With no stored login, signOut runs before the switches are found. Its
        // switchToLocalAccount call then does nothing because of the null guard, and
        // signOutPending, cleared in onAttach, keeps the screen from popping.
        if (uname.length() == 0) {
            signOut();
        }
        emailField = (EditText) view.findViewById(
                R.id.login_email);
        passwordField = (EditText) view.findViewById(
                R.id.login_password);
        autoBackupSwitch = (SwitchCompat) view.findViewById(
                R.id.automatic_backup);
        autoBackupSwitch.setText(getString(R.string.automatic_backup)
                .concat(" (").concat(getString(R.string.once_a_week)).concat(")"));
        cloudSyncSwitch = (SwitchCompat) view.findViewById(
                R.id.cloud_sync);
        UserSettings us = getDataStore().getUserSettings();
        // The switches get their saved state before any listener is attached, so these setChecked
        // calls open no dialog.
        autoBackupSwitch.setChecked(us.isAutomaticBackupAccount());
        cloudSyncSwitch.setChecked(us.isCloudSync());
        if (us.isCloudSync()) {
            autoBackupSwitch.setVisibility(View.GONE);
        }
        setCloudSyncListener(true);
        setAutoBackupListener(true);
        accountNameView = (TextView) view.findViewById(
                R.id.account_name);
        accountUserView = (TextView) view.findViewById(
                R.id.account_user);
        logoView = (ImageView) view.findViewById(
                R.id.account_logo);
        view.findViewById(R.id.sign_in_button)
                .setOnClickListener(this);
        view.findViewById(R.id.register_button)
                .setOnClickListener(this);
        view.findViewById(R.id.login_button)
                .setOnClickListener(this);
        view.findViewById(R.id.forgot_button)
                .setOnClickListener(this);
        view.findViewById(R.id.backup_button)
                .setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // set list view
        backupListView = (ListView) view.findViewById(
                R.id.account_info_listview);
        // emptyView is assigned inside this call and becomes the list's empty view at the same
        // time.
        backupListView.setEmptyView(
                (emptyView = (TextView) view.findViewById(
                        android.R.id.empty)));
        backupAdapter = new AccountInfoAdapter(getContext());
        backupListView.setAdapter(backupAdapter);
        registerForContextMenu(backupListView);
        backupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap opens the same context menu as a long press.
                view.showContextMenu();
            }
        });

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(
                R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        exitErrorShown = false;

        // A Google result handed in through setIntentData comes first, and the Smart Lock request
        // is cancelled so it does not compete with that sign-in.
        if (intentData != null) {
            Log.d("AccountMainFragment", "intentData != null");
            credentialRequestPending = false;
            com.google.android.gms.auth.api.signin.GoogleSignInResult result =
                    com.google.android.gms.auth.api.Auth.GoogleSignInApi
                            .getSignInResultFromIntent(intentData);
            handleGoogleSignInResult(result);
        }

        // Credential sign-in is tried only when no account is stored.
        if (uname.length() == 0) {
            if (MarketUtils.getMarket(getContext()) == StoreType.AMAZON && AppInfo.isBasicEdition(getContext()))
                credentialRequestPending = false;
            if (pendingCredential != null) {
                onCredentialRetrieved(pendingCredential);
            } else {
                if (credentialRequestPending) {
                    if (credentialsClient != null) {
                        // The flag is cleared before the request is sent, so the request goes out
                        // at most once per attach.
                        credentialRequestPending = false;
                        credentialsClient.request(
                                credentialRequest).addOnCompleteListener(
                                new com.google.android.gms.tasks.OnCompleteListener<com.google.android.gms.auth.api.credentials.CredentialRequestResponse>() {
                                    @Override
                                    public void onComplete(
                                            com.google.android.gms.tasks.
                                                    Task<com.google.android.gms.auth.api.credentials.
                                                            CredentialRequestResponse>
                                                    task) {
                                        if (task.isSuccessful()) {
                                            Log.d(
                                                    "AccountMainFragment", "mCredentialsApiClient: isSuccessful");
                                            onCredentialRetrieved(task.getResult().getCredential());
                                            return;
                                        }

                                        // Request has no results
                                        Exception e = task.getException();
                                        Log.d(
                                                "AccountMainFragment",
                                                "mCredentialsApiClient: fail: " +
                                                        e.getMessage());
                                        if (e instanceof ResolvableApiException) {
                                            // Try to resolve the request
                                            ResolvableApiException rae =
                                                    (ResolvableApiException) e;
                                            Log.d(
                                                    "AccountMainFragment", "mCredentialsApiClient: " +
                                                            "resolveableapiexception: " +
                                                            rae.getStatusCode());
                                            // A status code of 4 ends here with no resolution.
                                            if (rae.getStatusCode() == 4) {
                                                return;
                                            }
                                            // Only one resolution is started, and none when a
                                            // pending credential or an earlier launch already set
                                            // the flag.
                                            if (!resolutionPending) {
                                                startResolution(rae, 9102);
                                            }
                                        } else if (e instanceof ApiException) {
                                            Log.e(
                                                    "AccountMainFragment", "Unsuccessful credential request.",
                                                    e);
                                            ApiException ae = (ApiException) e;
                                            ae.getStatusCode();
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the server backup list.
        refreshBackupList();
    }

    /**
     * Takes effect only if it is called before onAttach, because that is the only place the flag
     * is read. It does not cancel a request that is already queued.
     */
    public void disableFirstSmartLockCheck() {
        Log.d("AccountMainFragment", "disableFirstSmartLockCheck");
        smartLockDisabled = true;
    }
}
