/*
 * Emails a new passcode to a user who has forgotten theirs. The restore action is enabled only
 * while the email field is non-empty. On restore, the typed address must be a valid email and must
 * match the stored one, ignoring case and surrounding spaces. A background task then asks
 * PasswordRecoveryService for a new passcode and stores what it returns in the user settings. The
 * result appears as a centred toast and the screen closes. getModel reads from the application's
 * data store, and showLoginDialog is overridden to do nothing.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.prisalor.netpasswordrecovery.PasswordRecoveryService;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.EmailUtils;

public class PasswordRecoveryActivity extends GenericAppCompatActivity {
	private EditText emailEditText;

	/**
	 * Enables or disables the restore action group in the toolbar's menu.
	 */
	private void setRestoreEnabled(Boolean b) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        menu.setGroupEnabled(R.id.group_restore_password, b);
	}

	@Override
    public boolean onSupportNavigateUp() {
        close();
        return true;
    }

	public void close() {
		finish();
	}
	
	@Override
	protected CalendarModel getModel() {
		return ((MainApplication) getApplicationContext()).getDataStore();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppUtil.setLocaleAndNotifyWidget(this);
		setContentView(R.layout.password_recovery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.forgot_passcode);
        Menu menu = toolbar.getMenu();
        // Disabled until text is typed; onCreateOptionsMenu disables the group again when it
        // inflates the menu.
        menu.setGroupEnabled(R.id.group_restore_password, false);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emailEditText = (EditText) findViewById(R.id.email_edittext);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables restore; the email is only validated when restore is
                // pressed.
                if (s.length() == 0) {
                    setRestoreEnabled(false);
                }
                else {
                    setRestoreEnabled(true);
                }
            }
        });

        UserSettings settings = getModel().getUserSettings();
        // The first help text stays visible only when an email is stored, the second only when
        // none is.
        if ((settings.getEmail() == null) ||
            (settings.getEmail().length() <= 0)) {
	        findViewById(R.id.password_recovery_help_1_textview).setVisibility(View.GONE);
	    }
	    else {
	        findViewById(R.id.password_recovery_help_2_textview).setVisibility(View.GONE);
	    }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.password_recovery_menu, menu);
        menu.setGroupEnabled(R.id.group_restore_password, false);
        return true;
    }

    @Override
    protected void showLoginDialog() {
    	// do nothing
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_restore_password) {
            startPasswordRecovery();
        }
        return super.onOptionsItemSelected(item);
    }

    public void startPasswordRecovery() {
		UserSettings settings = getModel().getUserSettings();
		
		String email = emailEditText.getText().toString().trim();
		if (!EmailUtils.isValidEmail(email)) {
			AppUtil.showMessageDialog(this, null, getString(R.string.incorrect_email));
			return;
		}
		// The stored email is trimmed and compared ignoring case; the typed one was trimmed above.
		// A mismatch gives the same message as an invalid address.
		if ((settings.getEmail() != null) && (settings.getEmail().trim().equalsIgnoreCase(email))) {
			final ProgressDialog progress =
				ProgressDialog.show(this, "", getString(R.string.sending_email), true);
	        new AsyncTask<Void, Void, String>() {
	            @Override
	            protected String doInBackground(Void... params) {
		            // Tags the crash log with a value for this task's background stage;
		            // onPostExecute sets a different value.
		            CrashLogger.setIntKey("asyncTask", 80);

					String result = getString(R.string.new_passcode_sent_to_your_email);

					try {
						// Settings are read again here, and the stored address is used, which
						// matches the typed one ignoring case.
						UserSettings settings = getModel().getUserSettings();
						String email = settings.getEmail();
						String passcode = settings.getPasscode();
						// The returned passcode replaces the stored one only if the call
						// completes; any exception leaves settings unchanged and switches the
						// message to the error text.
						passcode =
							PasswordRecoveryService.getInstance().sendNewPasscode(
								PasswordRecoveryActivity.this,
								email,
							    passcode);
						settings.setPasscode(passcode);
						getModel().updateSettings(settings, false);
					}
					catch (Exception e) {
						e.printStackTrace();
						result = getString(R.string.error_sending_email);
					}
					
					return result;
	            }

	            @Override
	            protected void onPostExecute(String result) {
		            CrashLogger.setIntKey("asyncTask", 81);
					// An exception from cancelling the progress dialog is printed and ignored, so
					// the toast and finish still run.
					try {
						progress.cancel();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					Toast toast = Toast.makeText(PasswordRecoveryActivity.this, result, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					// Closes the screen after both success and failure.
					finish();
				}
	        }.execute();
		}
		else {
			AppUtil.showMessageDialog(this, "", getString(R.string.incorrect_email));
		}
    }
}
