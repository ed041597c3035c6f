/*
 * Lets the user sign in to a network account with email and password, Google or Facebook, then
 * list, create, restore and delete server-side backups, and switch between local mode (weekly
 * automatic backup) and cloud sync mode. Each network call runs in an AsyncTask. Its background
 * step calls the NetAccountClient singleton with the token held in PreferenceStore, and its
 * onPostExecute updates the views, shows a toast or sends the exception through showError or
 * handleError. The signed-in state lives in PreferenceStore: a non-empty account login selects the
 * signed-in layout in updateAccountView, and signOut clears it. The two switches detach their
 * listeners around programmatic setChecked calls, so showLocalMode and showCloudMode never
 * re-enter the toggle handlers.
 */
package com.dorsanex;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.prisalor.netaccount.AppBackupInfo;
import com.prisalor.netaccount.NetAccountClient;
import com.prisalor.netaccount.PaaNetAccountServerException;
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

public class AccountMainActivity extends GenericAppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created only on the premium path of onCreate. onActivityResult hands each activity result to
     * it, so the Facebook login button receives its callback.
     */
    CallbackManager callbackManager;
    /**
     * Set once a credential-request resolution screen has actually been launched. It is reset to
     * false each time updateAccountView shows the signed-out layout, and while it is true no
     * second resolution is started.
     */
    boolean resolutionPending;
    /**
     * Backs the backup list. Both context menu methods read the pressed AppBackupInfo from it by
     * position.
     */
    private AccountInfoAdapter backupListAdapter;
    /**
     * Empty view of the list. Its text also serves as a status line, showing loading, no backups,
     * or the mapped error message.
     */
    private TextView emptyListView;
    private TextView accountNameView;
    private TextView userNameView;
    private ImageView accountLogoView;
    private EditText emailField;
    private EditText passwordField;
    /**
     * Built only for premium users. startGoogleSignIn and the Google branch of signOut use it.
     */
    private GoogleApiClient mGoogleApiClient;
    // To retrieve a stored credential
    CredentialsClient credentialsClient;
    /**
     * Set true in onCreate so that updateAccountView requests a stored login at most once per
     * activity instance. It is cleared just before that request, or when the Google button is
     * hidden for the basic edition from the Amazon store.
     */
    boolean credentialCheckPending;
    /**
     * Request for stored password credentials. It is built with the premium setup and reused by
     * updateAccountView.
     */
    CredentialRequest credentialRequest;
    /**
     * Weekly automatic backup switch. It is hidden while cloud sync is on, and its listener is
     * detached during every programmatic setChecked.
     */
    private SwitchCompat autoBackupSwitch;
    private SwitchCompat cloudSyncSwitch;
    private ListView accountListView;
    private SwipeRefreshLayout swipeContainer;
    /**
     * When true, each signOut branch finishes the activity after clearing the account. onCreate
     * sets it false; confirmSignOut and a successful account deletion set it true before calling
     * signOut.
     */
    boolean signingOut;
    /**
     * Set in onStart and consumed in onResume, so the backup list reloads once each time the
     * screen becomes visible again.
     */
    private boolean refreshOnResume;
    /**
     * Guards checkExitError so that only one exit-error dialog is open at a time. The dialog's
     * Close button clears it again.
     */
    private boolean exitErrorShown;
    /**
     * The stored login last retrieved or saved in this activity. deleteSmartLockCredentials
     * deletes it, and disableAutoSignIn forgets it.
     */
    Credential credential;


    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation simply closes this screen.
        finish();
        return true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures are only logged; the view is not changed.
        Log.d("AccountMainActivity", "onConnectionFailed: " + connectionResult);
    }


    /**
     * Replaces the Google button label by setting the text of the first TextView child found among
     * its children. Any exception is swallowed, and the default label then stays.
     */
    protected void setSignInButtonText(SignInButton signInButton, String buttonText) {
        try {
            for (int i = 0; i < signInButton.getChildCount(); i++) {
                View v = signInButton.getChildAt(i);
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    tv.setText(buttonText);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatches on the request code. Code 9001 is handled whatever the result code, because
        // the sign-in result parsed from the intent reports success or failure itself.
        Log.d("AccountMainActivity", "onActivityResult: [" + requestCode + "|" + resultCode + "]");
        // 9001: Google sign-in, 9102: stored credential read
        if (requestCode == 9001) {
            // handleGoogleSignInResult either starts the server sign-in or just redraws the
            // signed-out view.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            handleGoogleSignInResult(result);
        } else if (requestCode == 9102 && resultCode == RESULT_OK) {
            // Credential Read: OK
            Credential credential = intent.getParcelableExtra("com.google.android.gms.credentials.Credential");
            onCredentialRetrieved(credential);
        } else if (requestCode == 9102) {
            // Credential Read: NOT OK
            Log.e("AccountMainActivity", "Credential Read: NOT OK");
        }

        // facebook
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        // Each button is told apart by its view id. The Google and Facebook buttons are only
        // listened to here; their login results arrive through onActivityResult.
        if (v.getId() == R.id.sign_in_button) {
            // Passes the session a time 120000 ms (two minutes) after now, before the external
            // sign-in screen opens.
            getSession().setPermanentLogin(System.currentTimeMillis() + 120000L);
            startGoogleSignIn();
        } else if (v.getId() == R.id.register_button) {
            // Registration and password recovery are separate screens opened by action name.
            Intent intent = new Intent(Screen.ACCOUNT_REGISTER.actionName(this));
            startActivity(intent);
        } else if (v.getId() == R.id.login_button) {
            login();
        } else if (v.getId() == R.id.forgot_button) {
            Intent intent = new Intent(Screen.FORGOT_ACCOUNT_PASSWORD.actionName(this));
            startActivity(intent);
        } else if (v.getId() == R.id.backup_button) {
            startManualBackup();
        } else if (v.getId() == R.id.facebook_login_button) {
            // Sets the same two-minute login window as Google. LoginButton runs its own login
            // flow, which ends in the callback registered in onCreate.
            getSession().setPermanentLogin(System.currentTimeMillis() + 120000L);
        } else if (v.getId() == R.id.automatic_backup) {
            onAutoBackupToggled(autoBackupSwitch.isChecked());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d("AccountMainActivity", "onContextItemSelected");
        // The menu info is null when the menu was not opened from an adapter view; nothing is done
        // in that case.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info != null) {
            // The item is read by the position saved when the menu opened.
            final AppBackupInfo backup = (AppBackupInfo) backupListAdapter.getItem(info.position);
            Log.d("AccountMainActivity", backup.getKey());

            // Item 1002 is Restore and 1001 is Delete, matching the ids given in
            // onCreateContextMenu. The Cancel and Close items (id 3) fall through to the
            // superclass.
            if (item.getItemId() == 1002) {
                // A restore is refused while cloud sync is on. A warning is shown and the
                // superclass result is returned without restoring.
                if (getModel().getUserSettings().isCloudSyncEnabled()) {
                    AppUtil.showMessageDialog(this, null, getString(R.string.cloud_backup_restore_warning));
                    return super.onContextItemSelected(item);
                } else {
                    String message = getString(R.string.restore_warning);

                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setMessage(message);
                    alert.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The backup reference was captured when the menu item was
                                    // chosen, so the restore uses that key even if the list
                                    // reloads while the dialog is open.
                                    restoreBackup(backup.getKey());
                                }
                            }
                    );
                    // No only dismisses the dialog.
                    alert.setNeutralButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    );
                    alert.show();
                }
                return true;
            } else if (item.getItemId() == 1001) {
                String message = getString(R.string.account_delete_backup_warning);
                // The two CRLF pairs put a blank line between the delete warning and the final
                // warning.
                message = message.concat("\r\n");
                message = message.concat("\r\n");
                message = message.concat(getString(R.string.account_warning_final));

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(message);
                alert.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Deletes on the server by key; deleteBackup reloads the list
                                // afterwards.
                                deleteBackup(backup.getKey());
                            }
                        }
                );
                alert.setNeutralButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
                alert.show();
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allows one stored-credential lookup the first time updateAccountView shows the
        // signed-out layout.
        credentialCheckPending = true;
        signingOut = false;
        setContentView(R.layout.account_main);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.account_title);
        setSupportActionBar(myToolbar);
        // The up arrow leads to onSupportNavigateUp, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SignInButton signInButton = findViewById(R.id.sign_in_button);
        LoginButton loginButton = findViewById(R.id.facebook_login_button);

        // Non-premium users get neither social sign-in nor stored credentials. mGoogleApiClient,
        // credentialsClient and callbackManager stay null, and both social buttons are hidden.
        if (isPremium()) {
            // To retrieve a stored credential
            CredentialsOptions options = new CredentialsOptions.Builder().forceEnableSaveDialog().build();
            credentialsClient = Credentials.getClient(this, options);
            CredentialRequest.Builder credentialRequestAuthBuilder = new CredentialRequest.Builder();
            // Asks for password-based credentials. A returned one reaches onCredentialRetrieved,
            // which signs in only with credentials that have no account type.
            credentialRequestAuthBuilder.setPasswordLoginSupported(true);
            credentialRequestAuthBuilder.setAccountTypes("Cylevia");

            credentialRequest = credentialRequestAuthBuilder.build();

            // The ID token, requested with the app's OAuth client id, is what signInWithGoogle
            // sends to the server, together with the email.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getString(R.string.oathClientId))
                    .build();

            // Build a GoogleApiClient with the Google Sign-In API and the options in gso.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
            // reports failures to onConnectionFailed.
            mGoogleApiClient = builder
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // Customize sign-in button.
            signInButton.setSize(SignInButton.SIZE_WIDE);
            // Must run after setSize, because it changes the TextView the button currently holds.
            setSignInButtonText(signInButton, getString(R.string.account_signin_google));

            callbackManager = CallbackManager.Factory.create();
            // Only the email permission is requested, and the Graph request below needs it.
            loginButton.setReadPermissions("email");

            // Callback registration
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The token is captured here because the Graph callback below receives only
                    // the profile JSON and the response.
                    final String fbAccessToken = loginResult.getAccessToken().getToken();

                    // Fetches first name, last name and email. signInWithFacebook then registers
                    // and logs in with the email and token, and stores the joined name as the
                    // account name.
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    Log.d("AccountMainActivity", response.toString());
                                    try {
                                        // getString throws if a field is absent. The catch then
                                        // logs out of Facebook and redraws the signed-out view, so
                                        // no half-finished login stays behind.
                                        final String fullName = object.getString("first_name").concat(" ").concat(object.getString("last_name"));
                                        final String email = object.getString("email");
                                        signInWithFacebook(email, fbAccessToken, fullName);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LoginManager.getInstance().logOut();
                                        updateAccountView();
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "first_name, last_name, email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    Log.d("AccountMainActivity", "onCancel");
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d("AccountMainActivity", "onError: ".concat(exception.getMessage()));
                }
            });
        } else {
            signInButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
        }

        // An empty stored login means there is no account, yet signOut still runs to reset local
        // state. It calls showLocalMode before the switches are found below, and this is why
        // showLocalMode checks them for null.
        PreferenceStore store = new PreferenceStore(this);
        String login = store.getAccountLogin();
        if (login.length() == 0) {
            signOut();
        }

        emailField = findViewById(R.id.login_email);
        passwordField = findViewById(R.id.login_password);

        autoBackupSwitch = findViewById(R.id.automatic_backup);
        // The label is the switch text followed by the weekly interval in parentheses.
        autoBackupSwitch.setText(getString(R.string.automatic_backup).concat(" (").concat(getString(R.string.once_a_week)).concat(")"));

        cloudSyncSwitch = findViewById(R.id.cloud_sync);

        UserSettings settings = getModel().getUserSettings();
        // Both switches start from the saved user settings.
        autoBackupSwitch.setChecked(settings.isAutomaticBackupAccount());
        cloudSyncSwitch.setChecked(settings.isCloudSyncEnabled());

        // The automatic backup switch only appears in local mode.
        if (settings.isCloudSyncEnabled()) {
            autoBackupSwitch.setVisibility(View.GONE);
        }

        // The listeners are attached after the initial setChecked calls, so restoring saved state
        // does not open the toggle dialogs.
        setCloudSyncListener(true);
        setAutoBackupListener(true);

        accountNameView = findViewById(R.id.account_name);
        userNameView = findViewById(R.id.account_user);
        accountLogoView = findViewById(R.id.account_logo);

        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.register_button).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.forgot_button).setOnClickListener(this);
        findViewById(R.id.backup_button).setOnClickListener(this);
        // The Facebook button's click only sets the login window; the other clicks go to onClick.
        loginButton.setOnClickListener(this);

        accountListView = findViewById(R.id.account_info_listview);
        emptyListView = findViewById(android.R.id.empty);
        // The empty view shows the status text whenever the adapter has no rows.
        accountListView.setEmptyView(emptyListView);
        backupListAdapter = new AccountInfoAdapter(this);
        accountListView.setAdapter(backupListAdapter);

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(accountListView);

        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap opens the same context menu as a long press.
                view.showContextMenu();
            }
        });

        swipeContainer = findViewById(R.id.swipe_container);
        // Pull-to-refresh calls onRefresh.
        swipeContainer.setOnRefreshListener(this);

        exitErrorShown = false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds a bold header for the pressed entry. A real backup gets Restore (1002), Delete
        // (1001) and Cancel (3); an entry whose key is empty gets only the cloud sync explanation
        // and Close (3).
        super.onCreateContextMenu(menu, v, menuInfo);
        Log.d("AccountMainActivity", "onCreateContextMenu");
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info != null) {
            AppBackupInfo backup = (AppBackupInfo) backupListAdapter.getItem(info.position);
            // An empty key marks the entry that is not a downloadable backup, so no restore or
            // delete is offered for it.
            if (!backup.getKey().equals("")) {
                String message = getString(R.string.backup).concat(": ").concat(backupListAdapter.getInfoText(info.position));
                TextView tv = new TextView(this);
                tv.setText(message);
                tv.setTextColor(getResources().getColor(android.R.color.black));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv.setTypeface(null, Typeface.BOLD);
                // The header text is capped at four lines for a backup and seven for the cloud
                // explanation.
                tv.setMaxLines(4);
                tv.setPadding(24, 18, 24, 6);
                menu.setHeaderView(tv);
                menu.add(0, 1002, 1, R.string.restore);
                menu.add(0, 1001, 2, R.string.account_delete_backup);
                menu.add(0, 3, 2, R.string.cancel);
            } else {
                String message = getString(R.string.cloud_switch_text);
                message = message.concat(System.getProperty("line.separator"));
                message = message.concat(getString(R.string.cloud_switch_help));
                TextView tv = new TextView(this);
                tv.setText(message);
                tv.setTextColor(getResources().getColor(android.R.color.black));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setMaxLines(7);
                tv.setPadding(24, 18, 24, 6);
                menu.setHeaderView(tv);
                menu.add(0, 3, 2, R.string.close);
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.account_menu, menu);
        // Runs after inflation, because updateAccountView toggles toolbar menu groups that exist
        // only once the menu is inflated.
        updateAccountView();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Signing out may ask for confirmation first when automatic backup is on.
        if (id == R.id.action_sign_out) {
            confirmSignOut();
        } else if (id == R.id.action_delete_account) {
            // Before deleting, fetches all backups (flag true) to name the apps whose data will be
            // lost. A failed fetch is swallowed, so the warning still appears, only without names.
            new AsyncTask<Void, Void, Void>() {
                List<AppBackupInfo> backups = null;
                // The progress dialog is shown when the task object is created on the UI thread,
                // before execute, and onPostExecute cancels it.
                ProgressDialog progressDialog = ProgressDialog.show(AccountMainActivity.this, "", getString(R.string.please_wait), true);

                @Override
                protected Void doInBackground(Void... voids) {
                    CrashLogger.setIntKey("asyncTask", 90);
                    try {
                        PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                        final NetAccountClient client = NetAccountClient.getInstance();
                        backups = client.getBackups(AccountMainActivity.this, store.getAccountToken(), true);
                    } catch (Exception e) {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    CrashLogger.setIntKey("asyncTask", 91);
                    try {
                        progressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ArrayList<String> list = new ArrayList<String>();

                    if (backups != null) {
                        for (int i = 0; i < backups.size(); i++) {
                            // Drops the " Pro" suffix and skips repeats, so backups from "Notes"
                            // and "Notes Pro" give one line, "Notes".
                            String appName = backups.get(i).getAppName().replace(" Pro", "");
                            if (!list.contains(appName)) {
                                list.add(appName);
                            }
                        }
                    }
                    String message1 = "";
                    for (int i = 0; i < list.size(); i++) {
                        // Each name starts on its own line. With no names, message1 stays empty
                        // and the two warnings meet directly.
                        message1 = message1.concat("\r\n").concat(list.get(i));
                    }
                    String message = getString(R.string.account_delete_warning_1).concat(message1).concat("\r\n");
                    message = message.concat("\r\n").concat(getString(R.string.account_warning_final));
                    message = message.concat("\r\n").concat("\r\n").concat(getString(R.string.account_delete_warning_2));

                    AlertDialog.Builder alert = new AlertDialog.Builder(AccountMainActivity.this);
                    alert.setMessage(message);
                    alert.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The account is deleted only after this second confirmation.
                                    deleteAccount();
                                }
                            }
                    );
                    alert.setNeutralButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    );
                    alert.show();
                }
            }.execute();
        } else if (id == R.id.action_change_password) {
            Intent intent = new Intent(Screen.ACCOUNT_CHANGE_PASSWORD.actionName(this));
            startActivity(intent);
        } else if (id == R.id.action_show_account_help
                || id == R.id.action_show_account_help_off) {
            // Both help menu ids open the same help screen.
            Intent i = new Intent(Screen.ACCOUNT_HELP.actionName(this));
            startActivity(i);
        }


        // The superclass still receives every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AccountMainActivity", "onResume");
        Log.d("AccountMainActivity", "onStart: " + String.valueOf(refreshOnResume));
        // When the app is password protected and a login is still required, the flag stays set and
        // the next resume tries again.
        if (refreshOnResume) {
            // check password session
            if (getModel().isPasswordProtected() && getSession().isLoginRequired()) {
                Log.d("AccountMainActivity", "Password protected");
            } else {
                Log.d("AccountMainActivity", "refresh backups");
                // Cleared before reloading, so later resumes within the same start do not fetch
                // again.
                refreshOnResume = false;
                refreshBackupList();
                updateAccountView();
            }
        }

    }

    @Override
    public void onStart() {
        Log.d("AccountMainActivity", "onStart");
        super.onStart();
        refreshOnResume = true;
    }

    @Override
    public void onRefresh() {
        // refreshBackupList stops the swipe spinner itself on each of its paths.
        refreshBackupList();
    }

    private void onAutoBackupToggled(boolean autoBackupEnabled) {
        // Detaches the listener first, so the No buttons can set the switch back without calling
        // this method again. Both dialogs are not cancelable, so one of their buttons always
        // reattaches it.
        setAutoBackupListener(false);
        if (autoBackupEnabled) {
            String message = getString(R.string.account_automatic_backup_enable_warning);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(message);
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            UserSettings settings = getModel().getUserSettings();
                            settings.setAutoBackupEnabled(true);
                            // When backup is enabled, the current time is saved as the last
                            // account backup date together with the flag.
                            settings.setLastAccountBackupDate(new Date());
                            getModel().saveSettings(settings, false);
                            setAutoBackupListener(true);
                        }
                    }
            );
            alert.setNeutralButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reverts the switch while the listener is off, so no second dialog
                            // opens.
                            autoBackupSwitch.setChecked(false);
                            setAutoBackupListener(true);
                        }
                    }
            );
            alert.show();
        } else {
            String message = getString(R.string.account_automatic_backup_disable_warning);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false);
            alert.setMessage(message);
            alert.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            UserSettings settings = getModel().getUserSettings();
                            settings.setAutoBackupEnabled(false);
                            getModel().saveSettings(settings, false);
                            setAutoBackupListener(true);
                        }
                    }
            );
            alert.setNeutralButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining to disable puts the switch back on, again without a
                            // callback.
                            autoBackupSwitch.setChecked(true);
                            setAutoBackupListener(true);
                        }
                    }
            );
            alert.show();
        }
    }

    private void setAutoBackupListener(boolean active) {
        // Attaching a new listener re-arms the switch. With active false, setChecked changes the
        // switch silently.
        if (active) {
            autoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onAutoBackupToggled(isChecked);
                }
            });
        } else {
            autoBackupSwitch.setOnCheckedChangeListener(null);
        }
    }

    private void onCloudSyncToggled(boolean cloudSyncEnabled) {
        // The cloud listener stays detached for the whole flow. showLocalMode or showCloudMode
        // reattaches it at the end of each branch, since every dialog on the way is not
        // cancelable.
        setCloudSyncListener(false);
        if (cloudSyncEnabled) {
            // Turning sync on first checks for a server cloud document; turning it off asks
            // whether to keep a backup copy.
            checkCloudDocument();
        } else {
            showCloudDeleteWarning();
        }
    }

    private void setCloudSyncListener(boolean active) {
        if (active) {
            cloudSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onCloudSyncToggled(isChecked);
                }
            });
        } else {
            cloudSyncSwitch.setOnCheckedChangeListener(null);
        }
    }

    private void signInWithFacebook(final String email, final String facebookToken, final String accountName) {
        // Run in an asynchronous thread to avoid blocking the UI.
        new AsyncTask<Void, Void, Void>() {
            // The title and message are empty, so the dialog is only a spinner.
            ProgressDialog progressDialog = ProgressDialog.show(AccountMainActivity.this, "", "", true);
            private Exception mException;
            private String accessToken;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 96);
                try {
                    final NetAccountClient client = NetAccountClient.getInstance();
                    // Register runs before login each time. An exception from either call skips
                    // the rest and is later shown through showError.
                    client.registerWithFacebook(AccountMainActivity.this, email,
                            facebookToken);
                    accessToken = client.loginWithFacebook(AccountMainActivity.this, email,
                            facebookToken);
                } catch (Exception e) {
                    mException = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 97);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mException != null) {
                    showError(mException);
                } else {
                    PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                    // Stored as a FACEBOOK account with the server access token and the Facebook
                    // name. The settings also keep the email.
                    store.saveAccount(email, AccountType.FACEBOOK.toString(), accessToken, accountName);
                    UserSettings settings = getModel().getUserSettings();
                    settings.setAccountEmail(email);
                    getModel().saveSettings(settings, false);
                    refreshBackupList();
                    updateAccountView();
                }
            }
        }.execute();
    }

    private void signInWithGoogle(final String email, final String idToken, final String accountName) {
        // Run in an asynchronous thread to avoid blocking the UI.
        new AsyncTask<Void, Void, Void>() {
            // Same register-then-login sequence as Facebook, using the Google ID token. Success
            // also shows a sign-up toast.
            ProgressDialog progressDialog = ProgressDialog.show(AccountMainActivity.this, "", "", true);
            private Exception mException;
            private String accessToken;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 94);
                try {
                    // Cleared explicitly before the calls; the catch below sets it on any failure.
                    mException = null;
                    final NetAccountClient client = NetAccountClient.getInstance();
                    client.registerWithGoogle(AccountMainActivity.this, email,
                            idToken);
                    accessToken = client.loginWithGoogle(AccountMainActivity.this, email,
                            idToken);
                } catch (Exception e) {
                    mException = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 95);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mException != null) {
                    showError(mException);
                } else {
                    PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                    // Stored as a GOOGLE account with the server access token and the Google
                    // display name.
                    store.saveAccount(email, AccountType.GOOGLE.toString(), accessToken, accountName);
                    UserSettings settings = getModel().getUserSettings();
                    settings.setAccountEmail(email);
                    getModel().saveSettings(settings, false);
                    // Lowercases the type name and capitalizes it (GOOGLE would become Google),
                    // then puts it in place of %s in the sign-up message.
                    String message = StringUtils.capitalize(AccountType.GOOGLE.toString().toLowerCase());
                    Context context = AccountMainActivity.this;
                    String text = getString(R.string.account_signup_complete).replace("%s", message);
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The list and the view are refreshed only after the account has been saved,
                    // so they already see the new login.
                    refreshBackupList();
                    updateAccountView();
                }
            }
        }.execute();
    }

    private void deleteBackup(final String backupName) {
        // Run in an asynchronous thread to avoid blocking the UI.
        new AsyncTask<Void, Void, Void>() {
            // The progress text reuses the backup-in-progress string.
            ProgressDialog progressDialog = ProgressDialog.show(AccountMainActivity.this, "", getString(R.string.account_backup_in_progress), true);
            private Exception mException;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 102);
                try {
                    final PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                    final NetAccountClient client = NetAccountClient.getInstance();
                    // The backup is deleted on the server by its key, using the stored token.
                    client.deleteBackup(AccountMainActivity.this, store.getAccountToken(), backupName);
                } catch (Exception e) {
                    mException = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 103);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mException != null) {
                    showError(mException);
                } else {
                    Context context = AccountMainActivity.this;
                    String text = getString(R.string.account_backup_deleted);
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Reloads the list so that the deleted entry disappears.
                    refreshBackupList();
                    updateAccountView();
                }
            }
        }.execute();
    }

    private void replaceCloudRecords() {
        // Leaves cloud mode but keeps a copy. It deletes the server cloud document ("W") if one
        // exists, then uploads the current profiles as an ordinary backup. The profiles are read
        // and prepareCloudSync runs on the UI thread before the task starts.
        final List records = getModel().getProfiles();
        getModel().prepareCloudSync();
        // Run in an asynchronous thread to avoid blocking the UI.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = ProgressDialog.show(AccountMainActivity.this, "", getString(R.string.please_wait), true);
            private Exception mException;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 120);
                try {
                    PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                    final NetAccountClient client = NetAccountClient.getInstance();

                    try {
                        String docKey = client.getDocumentKey(AccountMainActivity.this, store.getAccountToken(), "W");
                        // A non-null key means a cloud document exists, and it is deleted before
                        // the upload.
                        if (docKey != null) {
                            client.deleteDocument(AccountMainActivity.this, store.getAccountToken(), "W");
                        }
                    } catch (Exception e) {
                        // A not-found error is not an error here. If the lookup itself throws it,
                        // the copy is still saved below.
                        if (AccountError.isDocumentNotFound(e.getMessage())) {
                            // do nothing
                        } else {
                            // Any other lookup or delete error stops the task before the upload
                            // and takes the failure path.
                            throw e;
                        }
                    }
                    // Uses the same serializer and upload call as the manual backup task.
                    String xml = XmlDiffBuilder.toXmlAlternate(records);
                    client.uploadBackup(AccountMainActivity.this, store.getAccountToken(), xml);
                } catch (Exception e) {
                    e.printStackTrace();
                    mException = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 121);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure, sync is shown as still on; on success, local mode is restored.
                if (mException != null) {
                    showCloudMode();
                    showError(mException);
                } else {
                    showLocalMode();
                }

                if (mException != null) {
                    // An unknown-host failure skips the reload, which would meet the same missing
                    // network. Every other outcome reloads the list.
                    if (!mException.getClass().equals(UnknownHostException.class)) {
                        refreshBackupList();
                    }
                } else {
                    refreshBackupList();
                }
            }
        }.execute();
    }

    // To retrieve a stored credential
    private void onCredentialRetrieved(Credential mCredential) {
        // Only password credentials, those with a null account type, are used for an automatic
        // login; others are ignored. The credential is remembered so that
        // deleteSmartLockCredentials can remove it later.
        String accountType = mCredential.getAccountType();
        Log.d("AccountMainActivity", "onCredentialRetrieved: " + accountType);
        if (accountType == null) {
            credential = mCredential;
            String email = mCredential.getId();
            String password = mCredential.getPassword();
            signInWithCredentials(email, password);
        }

    }

    // To store a credential
    private void saveSmartLockCredentials(String email, String password) {
        // Does nothing for non-premium users, where credentialsClient is null.
        if (credentialsClient == null) {
            return;
        }
        StoreType market = MarketUtils.getMarket(this);
        // Skipped only for the basic edition from the Amazon or Huawei store. For example, Amazon
        // with a non-basic edition still saves, and any other store always does.
        if ((market != StoreType.AMAZON && market != StoreType.HUAWEI) || !AppInfo.isBasicEdition(this)) {

            Log.d("AccountMainActivity", "saveSmartLockCredentials");
            // Create a Credential with the user's email as the ID and storing the password.
            final Credential mCredential;
            Credential.Builder builder = new Credential.Builder(email);
            builder.setPassword(password);
            mCredential = builder.build();
            // On success the saved credential is remembered. When the save needs user
            // confirmation, the resolution screen is launched with request code 9101.
            credentialsClient.save(mCredential).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {

                    if (task.isSuccessful()) {
                        Log.d("AccountMainActivity", "SAVE: OK");
                        credential = mCredential;
                    } else {
                        Exception e = task.getException();
                        Log.d("AccountMainActivity", e.getMessage());
                        if (e instanceof ResolvableApiException) {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            try {
                                rae.startResolutionForResult(AccountMainActivity.this, 9101);
                            } catch (IntentSender.SendIntentException ex) {
                                // Could not resolve the request
                                Log.e("AccountMainActivity", "Failed to send resolution.", ex);
                            }
                        }

                    }
                }
            });
        }
    }

    // To delete a stored credential
    private void deleteSmartLockCredentials() {
        StoreType market = MarketUtils.getMarket(this);
        // Uses the same store and edition gate as saving. Only NATIVE (email and password)
        // accounts have a stored credential, and only one remembered in this activity instance can
        // be deleted.
        if ((market != StoreType.AMAZON && market != StoreType.HUAWEI) || !AppInfo.isBasicEdition(this)) {

            Log.d("AccountMainActivity", "deleteSmartLockCredentials");
            PreferenceStore store = new PreferenceStore(this);
            Log.d("AccountMainActivity", "accType: " + store.getAccountType());
            // Reads the stored account type, so this has to run before the account is cleared.
            if (store.getAccountType().equals(AccountType.NATIVE.toString())) {
                if (credential != null) {
                    credentialsClient.delete(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.d("AccountMainActivity", "Delete credential success");
                            } else {
                                Log.d("AccountMainActivity", "Delete credential fail");
                            }
                        }
                    });
                }
            }
        }
    }

    private void disableAutoSignIn() {
        // Stops the credentials client from signing in automatically. The remembered credential is
        // forgotten when the task completes, whether or not it succeeded. Nothing happens for
        // non-premium users.
        if (credentialsClient != null) {
            credentialsClient.disableAutoSignIn().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d("AccountMainActivity", "disableAutoSignIn");
                    credential = null;
                }
            });
        }
    }

    private void deleteAccount() {
        // Run in an asynchronous thread to avoid blocking the UI.
        new AsyncTask<Void, Void, Void>() {
            // Deletes the server account with the stored token. On success it removes the saved
            // credential, disables auto sign-in and signs out, which finishes the activity.
            ProgressDialog progressDialog = ProgressDialog.show(AccountMainActivity.this, "", getString(R.string.account_deleting_text), true);
            private Exception mException;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 87);
                try {
                    PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                    final NetAccountClient client = NetAccountClient.getInstance();
                    client.deleteAccount(AccountMainActivity.this, store.getAccountToken());
                } catch (Exception e) {
                    mException = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 88);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mException != null) {
                    showError(mException);
                } else {
                    Context context = AccountMainActivity.this;
                    String text = getString(R.string.account_deleted_confirmation);
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // delete credentials
                    deleteSmartLockCredentials();
                    disableAutoSignIn();
                    // Makes signOut close the activity after clearing local state.
                    signingOut = true;
                    signOut();

                }

            }
        }.execute();
    }

    private void clearServerSession() {
        // Logs out on the server with the stored token without waiting for the result. A failure
        // is only written to the crash log and is never shown to the user.
        new AsyncTask<Void, Void, Void>() {
            private Exception error;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 89);
                try {
                    // Each step sets a distinct crash-log key value, so a crash report shows how
                    // far the background step got.
                    CrashLogger.setIntKey("asyncTask", 891);
                    PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                    CrashLogger.setIntKey("asyncTask", 892);
                    NetAccountClient client = NetAccountClient.getInstance();
                    CrashLogger.setIntKey("asyncTask", 893);
                    client.logout(AccountMainActivity.this, store.getAccountToken());
                    CrashLogger.setIntKey("asyncTask", 894);
                } catch (Exception e) {
                    CrashLogger.setIntKey("asyncTask", 895);
                    this.error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                CrashLogger.setIntKey("asyncTask", 896);
                if (this.error != null) {
                    CrashLogger.setIntKey("asyncTask", 897);
                    CrashLogger.log(this.error.getMessage());
                }
            }
        }.execute();
    }

    private void startManualBackup() {
        // Counts records across all profiles. For example, three profiles with 2, 0 and 5 records
        // give 7.
        final List<Profile> profiles = getModel().getProfiles();
        int count = 0;
        for (Profile p : profiles) {
            Log.d("manualBackup: type", p.getCloudType());
            count += p.getRecords().size();
        }

        // With no records, a toast is shown and nothing is uploaded.
        if (count == 0) {
            Toast toast = Toast.makeText(this, R.string.no_records_to_backup, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            String message = getString(R.string.account_backup_question);
            // %s in the record-number text is replaced by the total count.
            message = message.concat("\r\n").concat(getString(R.string.account_backup_record_number).replace("%s", String.valueOf(count)));
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false);
            alert.setMessage(message);
            // OK hands the same profile list that was counted to BackupClickListener, which starts
            // the upload.
            alert.setPositiveButton(R.string.ok,
                    new BackupClickListener(this, profiles)
            );
            alert.setNeutralButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }
            );
            alert.show();
        }
    }

    private void login() {
        // The email is used exactly as typed, while the password is trimmed, so spaces around a
        // password are dropped.
        final String email = emailField.getText().toString();
        if (!EmailUtils.isValidEmail(email)) {
            AppUtil.showMessageDialog(this, null, getString(R.string.incorrect_email));
            return;
        }

        final String password = passwordField.getText().toString().trim();
        if (password.length() == 0) {
            AppUtil.showMessageDialog(this, null, getString(R.string.enter_password));
            return;
        }

        // Run the login in an asynchronous thread to avoid blocking the UI.
        new AsyncTask<Void, Void, Void>() {
            // Unlike the other tasks, this dialog is configured and shown in onPreExecute.
            ProgressDialog progressDialog = new ProgressDialog(AccountMainActivity.this);
            private Exception mException;
            String accessToken;
            private boolean accountExists = false;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 20);
                try {
                    final NetAccountClient client = NetAccountClient.getInstance();
                    accessToken = client.login(AccountMainActivity.this,
                            email, password);
                } catch (PaaNetAccountServerException e) {
                    // getRetryable sits inside its own try, so an exception it throws becomes the
                    // reported error.
                    try {
                        // A server exception flagged retryable is not shown as an error. The email
                        // is treated as an existing account, and a password reset is offered
                        // instead.
                        if (e.getRetryable()) {
                            accountExists = true;
                        } else {
                            e.printStackTrace();
                            mException = e;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        mException = e2;
                    }
                } catch (Exception e) {
                    mException = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 21);
                progressDialog.dismiss();
                if (mException != null) {
                    // With showAlert set, the mapped message is always shown as a dialog and the
                    // exit-error check is bypassed.
                    handleError(mException, true);
                } else if (!accountExists) {
                    PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                    // Native accounts have no display name, so an empty name is stored.
                    store.saveAccount(email, AccountType.NATIVE.toString(), accessToken, "");
                    UserSettings settings = getModel().getUserSettings();
                    settings.setAccountEmail(email);
                    getModel().saveSettings(settings, false);
                    String successMessage = getString(R.string.account_authenticated);
                    // Only this manual login offers to save the credential. signInWithCredentials,
                    // which starts from a stored one, does not save it again.
                    saveSmartLockCredentials(email, password);
                    // The typed email and password are cleared once the token has been saved.
                    emailField.getText().clear();
                    passwordField.getText().clear();
                    hideKeyboard();
                    refreshBackupList();
                    Toast toast = Toast.makeText(AccountMainActivity.this, successMessage, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    updateAccountView();
                } else if (accountExists) {
                    // reset password
                    hideKeyboard();
                    showPasswordResetDialog(email);
                }
            }

            @Override
            protected void onPreExecute() {
                CrashLogger.setIntKey("asyncTask", 19);
                progressDialog.setMessage(getString(R.string.account_authentication));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        }.execute();
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled Google sign-in only redraws the signed-out view.
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            signInWithGoogle(account.getEmail(), account.getIdToken(), account.getDisplayName());
        } else {
            updateAccountView();
        }
    }

    private void startGoogleSignIn() {
        // The result comes back in onActivityResult with request code 9001. This needs
        // mGoogleApiClient, which exists only for premium users; the button is hidden for everyone
        // else.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, 9001);
    }

    private void resolveCredentialRequest(ResolvableApiException rae, int requestCode) {
        Log.d("AccountMainActivity", "resolveResult");
        try {
            // resolutionPending is set only if the launch did not throw. The screen's result comes
            // back in onActivityResult.
            rae.startResolutionForResult(AccountMainActivity.this, requestCode);
            resolutionPending = true;
        } catch (IntentSender.SendIntentException e) {
            // Could not resolve the request
            Log.e("AccountMainActivity", "Failed to send resolution.", e);
        }
    }

    private void resetPassword(final String email) {
        // Invalid emails are rejected before any network call.
        if (!EmailUtils.isValidEmail(email)) {
            AppUtil.showMessageDialog(this, null, getString(R.string.incorrect_email));
            return;
        }

        // Run in an asynchronous thread to avoid blocking the UI.
        new AsyncTask<Void, Void, String>() {
            ProgressDialog progressDialog = ProgressDialog.show(AccountMainActivity.this, "", getString(R.string.account_resetting_password_text), true);

            @Override
            protected String doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 82);
                // Returns an empty string on success. On failure it returns the exception message,
                // or toString when the message is null, so onPostExecute never sees null.
                String message = "";
                try {
                    final NetAccountClient client = NetAccountClient.getInstance();
                    client.resetPassword(AccountMainActivity.this, email);
                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    if (message == null) {
                        message = e.toString();
                    }
                }
                return message;
            }

            @Override
            protected void onPostExecute(String message) {
                CrashLogger.setIntKey("asyncTask", 83);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-empty string means failure. AccountError turns it into the text that is
                // shown.
                if (message.length() > 0) {
                    message = AccountError.getMessage(AccountMainActivity.this, message);
                    AppUtil.showMessageDialog(AccountMainActivity.this, null, message);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(AccountMainActivity.this);
                    alert.setTitle(R.string.account_password_restore);
                    alert.setMessage(R.string.account_password_restore_check);
                    alert.setCancelable(false);
                    // The confirmation is not cancelable, and OK only hides the keyboard.
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideKeyboard();
                        }
                    });
                    alert.show();
                }
            }
        }.execute();
    }

    private void showPasswordResetDialog(String email) {
        // The rejected password is cleared before the reset is offered.
        passwordField.getText().clear();
        String title = getString(R.string.account_title);
        final String dialogMessage = title.concat(": ").concat(email).concat(System.getProperty("line.separator"));

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(dialogMessage);
        alert.setCancelable(false);
        alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.setPositiveButton(R.string.account_password_restore, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The email is passed on unchanged; resetPassword checks it again.
                resetPassword(email);
            }
        });
        alert.show();
    }

    /**
     * verifyBackup is called before the download. Parsing and replacing the local profiles also
     * run in the background, so a parse or restore failure takes the same error path as a network
     * failure.
     */
    private void restoreBackup(final String backupName) {
        // Run in an asynchronous thread to avoid blocking the UI.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = ProgressDialog.show(AccountMainActivity.this, "", getString(R.string.perform_restore), true);
            private Exception mException;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 104);
                try {
                    PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                    final NetAccountClient client = NetAccountClient.getInstance();
                    client.verifyBackup(AccountMainActivity.this, store.getAccountToken(), backupName);

                    String xml = client.downloadBackup(AccountMainActivity.this, store.getAccountToken(), backupName);
                    List<Profile> profiles = ProfileXmlParser.parse(xml);
                    // Runs on the background thread and replaces the local profiles with the
                    // parsed ones.
                    getModel().restoreProfiles(profiles);
                } catch (Exception e) {
                    Log.d("AccountMainActivity", e.getClass().toString());
                    mException = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 105);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Neither branch reloads the list, since a restore changes only the local
                // profiles.
                if (mException != null) {
                    showError(mException);
                } else {
                    Context context = AccountMainActivity.this;
                    String text0 = getString(R.string.restore_successful);
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(context, text0, duration);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }.execute();
    }

    private void checkLocalDataAndSync() {
        // Run in an asynchronous thread to avoid blocking the UI.
        new AsyncTask<Void, Void, Void>() {
            // Runs a sync and then picks a mode.
            ProgressDialog progressDialog = ProgressDialog.show(AccountMainActivity.this, "", getString(R.string.please_wait), true);
            private Exception error;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 118);
                try {
                    // syncSafely returning false counts as a failure only when the store holds a
                    // non-empty last cloud error. That text becomes the exception message shown to
                    // the user; an empty one counts as success.
                    if (!getMainApplication().getSyncManager().syncSafely()) {
                        PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                        String status = store.getCloudLastError();
                        if (!StringUtils.isEmpty(status)) {
                            throw new Exception(status);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                CrashLogger.setIntKey("asyncTask", 119);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success switches to cloud mode and reloads the list; failure goes back to local
                // mode.
                if (error != null) {
                    showLocalMode();
                    showError(error);
                } else {
                    showCloudMode();
                    refreshBackupList();
                }

            }
        }.execute();
    }

    private void signOut() {
        // Ends the server session, returns to local mode, then clears the stored account according
        // to its provider type. Every matched branch resets local settings through
        // clearLocalAccount, finishes if signingOut is set, and redraws the view.
        clearServerSession();
        PreferenceStore store = new PreferenceStore(this);

        // showLocalMode detaches the switch listeners while it changes them, so no toggle dialog
        // opens during sign-out.
        showLocalMode();

        if (store.getAccountType().equals(AccountType.GOOGLE.toString())) {
            // When connected, the store is cleared only inside the API sign-out callback.
            // Otherwise it is cleared right away.
            if (mGoogleApiClient.isConnected()) {
                // Google logout
                Log.d("AccountMainActivity", "mGoogleApiClient is connected");
                Log.d("AccountMainActivity", "Trying to sign out!");
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                        store.clearAccount();
                        clearLocalAccount();
                        if (signingOut) {
                            finish();
                        }
                        updateAccountView();
                    }
                });
            } else {
                Log.d("AccountMainActivity", "mGoogleApiClient not connected");
                store.clearAccount();
                clearLocalAccount();
                if (signingOut) {
                    finish();
                }
                updateAccountView();
            }
        } else if (store.getAccountType().equals(AccountType.NATIVE.toString())) {
            // Email and password accounts also stop automatic sign-in with the stored credential.
            disableAutoSignIn();
            store.clearAccount();
            clearLocalAccount();
            if (signingOut) {
                finish();
            }
            updateAccountView();
        } else if (store.getAccountType().equals(AccountType.FACEBOOK.toString())) {
            store.clearAccount();
            // facebook logout
            LoginManager.getInstance().logOut();
            clearLocalAccount();
            if (signingOut) {
                finish();
            }
            updateAccountView();
        }
    }

    private void confirmSignOut() {
        // With automatic backup on, the user is asked first, because signing out turns it off.
        // Otherwise the sign-out happens at once, and either way the activity finishes.
        if (autoBackupSwitch.isChecked()) {
            String message = getString(R.string.account_automatic_backup_disable_warning);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.account_title);
            alert.setMessage(message);
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.account_sign_out, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    signingOut = true;
                    signOut();
                }
            }
            );
            alert.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );
            alert.show();
        } else {
            signingOut = true;
            signOut();
        }
    }

    private void signInWithCredentials(String email, String password) {
        // Run the login in an asynchronous thread to avoid blocking the UI.
        new AsyncTask<Void, Void, Void>() {
            // The same login flow as login(), for a credential returned by the credentials client.
            // Here a failure or a retryable server answer also disables auto sign-in, and the
            // credential is not saved again.
            ProgressDialog progressDialog = new ProgressDialog(AccountMainActivity.this);
            private Exception mException;
            String accessToken;
            private boolean accountExists = false;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 22);
                try {
                    final NetAccountClient client = NetAccountClient.getInstance();
                    accessToken = client.login(AccountMainActivity.this,
                            email, password);
                } catch (PaaNetAccountServerException e) {
                    try {
                        if (e.getRetryable()) {
                            accountExists = true;
                        } else {
                            e.printStackTrace();
                            mException = e;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        mException = e2;
                    }
                } catch (Exception e) {
                    mException = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 23);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                if (mException != null) {
                    // Auto sign-in is disabled before the error is shown.
                    disableAutoSignIn();
                    handleError(mException, true);
                } else if (!accountExists) {
                    PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                    store.saveAccount(email, AccountType.NATIVE.toString(), accessToken, "");
                    UserSettings settings = getModel().getUserSettings();
                    settings.setAccountEmail(email);
                    getModel().saveSettings(settings, false);
                    String successMessage = getString(R.string.account_authenticated);
                    emailField.getText().clear();
                    passwordField.getText().clear();
                    hideKeyboard();
                    refreshBackupList();
                    Toast toast = Toast.makeText(AccountMainActivity.this, successMessage, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    updateAccountView();
                } else if (accountExists) {
                    // reset password
                    disableAutoSignIn();
                    hideKeyboard();
                    showPasswordResetDialog(email);
                }
            }

            @Override
            protected void onPreExecute() {
                CrashLogger.setIntKey("asyncTask", 21);
                progressDialog.setMessage(getString(R.string.account_authentication));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        }.execute();
    }

    private void updateAccountView() {
        // Picks the signed-in or signed-out layout depending on whether a login is stored, and
        // sets the toolbar menu groups to match.
        Toolbar myToolbar = findViewById(R.id.toolbar);
        PreferenceStore store = new PreferenceStore(this);
        String login = store.getAccountLogin();
        if (login.length() > 0) {
            // Signing in turns off the account reminder.
            store.setAccountReminderActive(false);
            if (myToolbar != null) {
                myToolbar.getMenu().setGroupVisible(R.id.group_account, true);
                myToolbar.getMenu().setGroupVisible(R.id.group_account_help, false);
                myToolbar.setTitle("");
            }
            View view = findViewById(R.id.layout_not_authorized);
            View view1 = findViewById(R.id.layout_signed_in);
            view.setVisibility(View.GONE);
            view1.setVisibility(View.VISIBLE);
            // The first value given to saveAccount is shown here as the user.
            userNameView.setText(getString(R.string.account_user).concat(": ").concat(login));

            // Only NATIVE accounts get the change-password group. Google and Facebook accounts
            // show their name and provider logo instead.
            if (store.getAccountType().equals(AccountType.NATIVE.toString())) {
                if (myToolbar != null) {
                    myToolbar.getMenu().setGroupVisible(R.id.group_account_password, true);
                }

                accountNameView.setVisibility(View.GONE);
                accountLogoView.setVisibility(View.GONE);
            } else {
                if (myToolbar != null) {
                    myToolbar.getMenu().setGroupVisible(R.id.group_account_password, false);
                }
                accountNameView.setVisibility(View.VISIBLE);
                accountLogoView.setVisibility(View.VISIBLE);
                String accountName = store.getAccountName();
                String accountNamePrefix = getString(R.string.account_name);

                accountNameView.setText(accountNamePrefix.concat(": ").concat(accountName));

                if (store.getAccountType().equals(AccountType.GOOGLE.toString())) {
                    accountLogoView.setImageResource(CyleviaResourceIds.google_icon);
                } else if (store.getAccountType().equals(AccountType.FACEBOOK.toString())) {
                    accountLogoView.setImageResource(CyleviaResourceIds.facebook_icon);
                }
            }

            backupListAdapter.refresh();
        } else {
            if (myToolbar != null) {
                myToolbar.getMenu().setGroupVisible(R.id.group_account, false);
                myToolbar.getMenu().setGroupVisible(R.id.group_account_password, false);
                myToolbar.getMenu().setGroupVisible(R.id.group_account_help, true);
                myToolbar.setTitle(R.string.account_title);
            }
            // Basic edition from this store: hide the Google sign-in button
            if (MarketUtils.getMarket(this) == StoreType.AMAZON && AppInfo.isBasicEdition(this)) {
                findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                credentialCheckPending = false;
            }
            View notAuthorizedLayout = findViewById(R.id.layout_not_authorized);
            View backupLayout = findViewById(R.id.layout_signed_in);
            notAuthorizedLayout.setVisibility(View.VISIBLE);
            backupLayout.setVisibility(View.GONE);
            // Each new signed-out view allows a new resolution to be started.
            resolutionPending = false;

            if (credentialCheckPending && credentialsClient != null) {
                credentialCheckPending = false;
                // Success signs in with the returned credential. A resolvable failure other than
                // status 4 opens the resolution screen unless one is already pending. Other API
                // errors are only logged.
                credentialsClient.request(credentialRequest).addOnCompleteListener(
                        new OnCompleteListener<CredentialRequestResponse>() {
                            @Override
                            public void onComplete(Task<CredentialRequestResponse> task) {
                                if (task.isSuccessful()) {
                                    Log.d("AccountMainActivity", "mCredentialsApiClient: isSuccessful");
                                    onCredentialRetrieved(task.getResult().getCredential());
                                } else {
                                    Exception e = task.getException();
                                    Log.d("AccountMainActivity", "mCredentialsApiClient: fail: " + e.getMessage());
                                    if (e instanceof ResolvableApiException) {
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        Log.d("AccountMainActivity", "mCredentialsApiClient: resolveableapiexception: " + rae.getStatusCode());
                                        // status code 4: sign-in required, nothing to resolve
                                        if (rae.getStatusCode() == 4) {
                                            return;
                                        } else if (!resolutionPending) {
                                            resolveCredentialRequest(rae, 9102);
                                        }
                                    } else if (e instanceof ApiException) {
                                        Log.e("AccountMainActivity", "Unsuccessful credential request.", e);

                                        ApiException ae = (ApiException) e;
                                        ae.getStatusCode();
                                    }
                                }
                            }
                        });
            }
        }
    }

    private void uploadAccountData() {
        // Creates the server cloud document ("W") from all profiles with XmlDiffBuilder.toXml and
        // the device parameters, then stores the server's last-change timestamp. The profiles are
        // captured, and prepareCloudSync runs on the UI thread before the task starts.
        final List records = getModel().getProfiles();
        getModel().prepareCloudSync();
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = ProgressDialog.show(AccountMainActivity.this, "", getString(R.string.please_wait), true);
            private Exception mException;
            HashMap<String, Object> result;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 112);
                try {
                    PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                    final NetAccountClient client = NetAccountClient.getInstance();
                    String xml = XmlDiffBuilder.toXml(records);
                    Log.d("xml", xml);
                    // getCloudParams must return at least four entries.
                    final String[] deviceInfo = getModel().getCloudParams();
                    result = client.createCloudDocument(AccountMainActivity.this, store.getAccountToken(), xml, "W", deviceInfo[0], deviceInfo[1], deviceInfo[2], deviceInfo[3]);
                    // parseLong throws for a missing or non-numeric value, which takes the failure
                    // path into local mode.
                    store.setCloudTimestamp(Long.parseLong((String) result.get("last_change_timestamp")));
                    Log.d("AccountMainActivity", (String) result.get("document_key"));
                } catch (Exception e) {
                    e.printStackTrace();
                    mException = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                CrashLogger.setIntKey("asyncTask", 113);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failure leaves the app in local mode; success enters cloud mode and reloads the
                // list.
                if (mException != null) {
                    showLocalMode();
                    showError(mException);
                } else {
                    showCloudMode();
                    refreshBackupList();
                }
            }
        }.execute();
    }

    private void showLocalMode() {
        // Skipped entirely until the switches have been found. That happens when onCreate signs
        // out before looking them up.
        if (cloudSyncSwitch != null && autoBackupSwitch != null) {
            // Pending sync changes are discarded, because cloud sync is being turned off.
            getMainApplication().getSyncManager().setPendingChanges(new ArrayList<>());

            // disable listeners to prevent callbacks
            setCloudSyncListener(false);
            setAutoBackupListener(false);
            // uncheck sync option
            PreferenceStore store = new PreferenceStore(this);
            store.setCloudSharingData(false);

            UserSettings settings = getModel().getUserSettings();
            // Local mode always turns automatic backup on and cloud sync off, then sets the
            // switches to match while their listeners are detached.
            settings.setAutoBackupEnabled(true);
            settings.setCloudSync(false);
            getModel().saveSettings(settings, false);

            cloudSyncSwitch.setChecked(false);

            autoBackupSwitch.setChecked(true);
            autoBackupSwitch.setVisibility(View.VISIBLE);
            setAutoBackupListener(true);
            // enable listener
            setCloudSyncListener(true);
        }
    }

    private void showCloudMode() {
        // disable listeners to prevent callbacks
        setCloudSyncListener(false);
        setAutoBackupListener(false);

        UserSettings settings = getModel().getUserSettings();
        settings.setAutoBackupEnabled(false);
        settings.setCloudSync(true);
        getModel().saveSettings(settings, false);

        autoBackupSwitch.setChecked(false);
        autoBackupSwitch.setVisibility(View.GONE);

        cloudSyncSwitch.setChecked(true);
        setAutoBackupListener(true);
        // enable listener
        setCloudSyncListener(true);
    }

    private void clearLocalAccount() {
        // The current profile's forecast period is set to SubscriptionTier.ADVANCED and saved.
        Profile p = getModel().getCurrentProfile();
        p.setPeriodForecast(SubscriptionTier.ADVANCED);
        getModel().saveProfile(p);

        UserSettings settings = getModel().getUserSettings();
        // In signOut this runs after showLocalMode, so the automatic backup flag ends up false
        // here.
        settings.setAutoBackupEnabled(false);
        settings.setCloudSync(false);
        getModel().saveSettings(settings, false);
    }

    final void showError(Exception e) {
        // The non-alert error path used by the background tasks and BackupUploadTask. Recoverable
        // errors go to the exit dialog instead of a plain message.
        handleError(e, false);
    }

    // error handling
    private void handleError(Exception e, boolean showAlert) {
        // Normalizes the exception before mapping it, so AccountError always receives a non-null
        // message.
        Log.d("errorWrapper", String.valueOf(e.getMessage()));
        // An exact class match, so subclasses of UnknownHostException keep their own message. A
        // plain one becomes the CHECK_INTERNET server error.
        if (e.getClass().equals(UnknownHostException.class)) {
            e = new PaaNetAccountServerException("CHECK_INTERNET");
        }
        // A null message is replaced by toString, so the exception class name is still shown.
        if (e.getMessage() == null) {
            e = new Exception(e.toString());
        }
        if (showAlert) {
            AppUtil.showMessageDialog(this, null, AccountError.getMessage(this, e.getMessage()));
        } else if (!checkExitError(e.getMessage())) {
            AppUtil.showMessageDialog(this, null, AccountError.getMessage(this, e.getMessage()));
        }
    }

    private boolean checkExitError(String messageId) {
        Log.d("checkExitError", messageId);
        // Returns true for messages AccountError marks as recoverable. For those, at most one
        // non-cancelable dialog is shown at a time, and its Close button signs out. Other messages
        // return false so the caller shows the plain message.
        if (AccountError.isRecoverable(messageId)) {
            if (!exitErrorShown) {
                exitErrorShown = true;
                // The list status text is cleared while the exit dialog is up.
                emptyListView.setText("");
                Log.d("AccountMainActivity", "Exit error: " + messageId);
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.account_title);
                String message = AccountError.getUserMessage(this, messageId);
                alert.setMessage(message);
                alert.setCancelable(false);
                alert.setPositiveButton(R.string.close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                exitErrorShown = false;
                                signOut();
                            }
                        }
                );
                alert.show();
            }
            return true;
        }
        return false;
    }

    final void refreshBackupList() {
        // Reloads the server backup list for the signed-in account. With no login, it only stops
        // the swipe spinner.
        PreferenceStore store = new PreferenceStore(this);
        String login = store.getAccountLogin();
        if (login.length() == 0) {
            // stop refresh animation
            swipeContainer.setRefreshing(false);
            return;
        }
        emptyListView.setText(R.string.account_backup_list_loading);
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = ProgressDialog.show(AccountMainActivity.this, "", getString(R.string.account_backup_list_loading), true);
            private Exception mException;
            private List<AppBackupInfo> backups = new ArrayList<AppBackupInfo>();

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 85);
                try {
                    // Clears the sync manager's document key before fetching the backups with flag
                    // false.
                    getMainApplication().getSyncManager().clearDocumentKey();
                    // get backup info
                    final PreferenceStore store = new PreferenceStore(AccountMainActivity.this);

                    final NetAccountClient client = NetAccountClient.getInstance();
                    backups = client.getBackups(AccountMainActivity.this, store.getAccountToken(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    mException = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 86);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mException != null) {
                    if (mException.getClass().equals(UnknownHostException.class)) {
                        // Mapped the same way as in handleError, so the status line and the dialog
                        // show the same text.
                        mException = new PaaNetAccountServerException("CHECK_INTERNET");
                    }
                    String message = AccountError.getMessage(AccountMainActivity.this, mException.getMessage());
                    emptyListView.setText(message);
                    swipeContainer.setRefreshing(false);
                    showError(mException);
                } else {
                    UserSettings settings = getModel().getUserSettings();
                    // The adapter receives the cloud sync state together with the backups.
                    backupListAdapter.setAccounts(backups, settings.isCloudSyncEnabled());
                    emptyListView.setText(R.string.account_no_backups);
                    // stop refresh animation
                    swipeContainer.setRefreshing(false);
                }
            }
        }.execute();
    }

    private void checkCloudDocument() {
        // Run in an asynchronous thread to avoid blocking the UI.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = ProgressDialog.show(AccountMainActivity.this, "", getString(R.string.please_wait), true);
            private Exception mException;
            private String documentKey;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 106);
                try {
                    PreferenceStore store = new PreferenceStore(AccountMainActivity.this);
                    final NetAccountClient client = NetAccountClient.getInstance();
                    documentKey = client.getDocumentKey(AccountMainActivity.this, store.getAccountToken(), "W");
                } catch (Exception e) {
                    mException = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 107);
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mException != null) {
                    // A not-found error means there is no cloud document yet, so the local data is
                    // uploaded. Any other error returns to local mode.
                    if (AccountError.isDocumentNotFound(mException.getMessage())) {
                        uploadAccountData();
                    } else {
                        showLocalMode();
                        showError(mException);
                    }
                } else {
                    Log.d("AccountMainActivity", "documentKey: " + documentKey);
                    // An existing cloud document leads to the restore warning before anything is
                    // synced.
                    showRestoreWarning();
                }
            }
        }.execute();
    }

    private void showCloudDeleteWarning() {
        // Asked when cloud sync is switched off. Yes replaces the cloud document with a normal
        // backup and leaves cloud mode. No keeps cloud mode and checks the switch again.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        TextView tv = new TextView(this);
        tv.setText(R.string.cloud_delete_warning);
        tv.setTextColor(getResources().getColor(android.R.color.black));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setMaxLines(4);
        tv.setPadding(24, 18, 24, 6);
        alert.setCustomTitle(tv);
        alert.setMessage(R.string.cloud_backup_copy);
        // The dialog is not cancelable, so the cloud listener is always reattached through one of
        // the two buttons.
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                replaceCloudRecords();
            }
        }
        );
        alert.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showCloudMode();
                    }
                }
        );
        alert.show();
    }

    private void showRestoreWarning() {
        // Asked when a cloud document already exists. Yes syncs with it and enters cloud mode on
        // success; No stays in local mode.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        TextView tv = new TextView(this);
        tv.setPadding(20, 10, 20, 10);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(Color.BLACK);
        tv.setText(R.string.restore_warning);
        alert.setCustomTitle(tv);
        alert.setMessage(R.string.cloud_backup_copy);
        // The dialog is not cancelable, so a mode is always chosen and the cloud listener
        // reattached.
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                checkLocalDataAndSync();
            }
        }
        );

        alert.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showLocalMode();
                    }
                }
        );
        alert.show();
    }
}
