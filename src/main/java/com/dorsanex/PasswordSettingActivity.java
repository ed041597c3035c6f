/*
 * Sets or clears the app passcode. A checkbox shows or hides two entry fields, a read-only
 * recovery-email field and help texts. The email label carries help text with a clickable
 * "Settings -> Account" link when no account login is stored. Saving lowercases and trims both
 * entries and requires them to match. When the box is ticked the passcode must be non-empty.
 * Saving stores the passcode, logs the session in and closes the screen.
 */
package com.dorsanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;

public class PasswordSettingActivity extends GenericAppCompatActivity {
	private CheckBox setPasscodeCheckBox;

	private EditText passcodeEditText;

	private EditText confirmPasscodeEditText;
	
	private EditText emailEditText;

	private TextView emailTextView;
	
	private TextView helpTextView1;
	
	private TextView helpTextView3;
	
	/**
	 * Shows or hides the entry fields, the email views and both help texts together.
	 */
	private void setPasscodeFieldsVisible(boolean enabled) {
		int visibility = enabled ? View.VISIBLE : View.GONE;
		passcodeEditText.setVisibility(visibility);
		confirmPasscodeEditText.setVisibility(visibility);
		emailTextView.setVisibility(visibility);
		emailEditText.setVisibility(visibility);
		helpTextView1.setVisibility(visibility);
		helpTextView3.setVisibility(visibility);
	}

	@Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

	public void savePasscode() {
		// Both entries are lowercased and trimmed before being compared and stored, so "AbC " and
		// "abc" match and "abc" is saved.
		String passcode = passcodeEditText.getText().toString().toLowerCase().trim();
		if (!passcode.equals(confirmPasscodeEditText.getText().toString().toLowerCase().trim())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.passcodes_do_not_match));
			builder.setNegativeButton(R.string.close,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			builder.show();
		}
		else if (
			setPasscodeCheckBox.isChecked() &&
			(passcode.length() == 0)) {
			// A ticked box with an empty passcode is refused; an unticked box reaches the save
			// branch with an empty passcode.
			AppUtil.showMessageDialog(this, null, getString(R.string.enter_passcode));
		}
		else {
			UserSettings settings = getModel().getUserSettings();
			// When the box is unticked the fields are empty, because they start empty or the
			// toggle cleared them, so an empty passcode is stored.
			settings.setPasscode(passcode);
			getModel().updateSettings(settings, false);
	        // Marks the current session as logged in before the screen closes.
	        getSession().login();
			finish();		
		}
	}

    public void cancelRecord(View v) {
        finish();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.set_passcode);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setPasscodeCheckBox = (CheckBox) findViewById(R.id.set_password_checkbox);
		passcodeEditText = (EditText) findViewById(R.id.password1_edittext);
		confirmPasscodeEditText = (EditText) findViewById(R.id.password2_edittext);
		emailTextView = (TextView) findViewById(R.id.email_textview);
		helpTextView1 = (TextView) findViewById(R.id.password_setting_help_1);
		helpTextView3 = (TextView) findViewById(R.id.password_setting_help_3);
		emailEditText = (EditText) findViewById(R.id.email_edittext);

		UserSettings settings = getModel().getUserSettings();
		passcodeEditText.setText(settings.getPasscode());
		confirmPasscodeEditText.setText(settings.getPasscode());
		// The read-only field shows the label, a line break, and then either the stored email or
		// the not-specified text.
		if (StringUtils.isNullOrEmpty(settings.getEmail())) {
			emailEditText.setText(
				getString(R.string.email_passcode_recovery)
				.concat(":")
				.concat(System.getProperty("line.separator"))
				.concat(getString(R.string.event_time_not_specified)));
		}
		else {
			emailEditText.setText(
				getString(R.string.email_passcode_recovery)
				.concat(":")
				.concat(System.getProperty("line.separator"))
				.concat(settings.getEmail()));
		}
		emailEditText.setEnabled(false);
		
		// linkStart and linkEnd bound the clickable "Settings -> Account" path appended at the end
		// of the help text.
		final int linkStart;
		final int linkEnd;
		String helpText = "";
		PreferenceStore store = new PreferenceStore(PasswordSettingActivity.this);
		// Four cases based on whether an email and an account login are stored: neither gives help
		// 1, help 2 and the link; email only gives help 3, help 1, help 2 and the link; both gives
		// help 2 alone; login without email leaves the text empty.
		if (StringUtils.isNullOrEmpty(settings.getEmail()) && StringUtils.isNullOrEmpty(store.getAccountLogin())) {
			helpText =
				getString(R.string.passcode_account_help_1)
					.concat(System.getProperty("line.separator"))
					.concat(getString(R.string.passcode_account_help_2))
					.concat(" ");
			// The link starts where the text built so far ends; for example, a 40-character prefix
			// gives linkStart = 40, and linkEnd is the length after the path is appended.
			linkStart = helpText.length();
			helpText = helpText.concat(getString(R.string.settings))
				.concat(" -> ")
				.concat(getString(R.string.account_title));
			linkEnd = helpText.length();
		}
		else if (!StringUtils.isNullOrEmpty(settings.getEmail()) && StringUtils.isNullOrEmpty(store.getAccountLogin())) {
			helpText =
				getString(R.string.passcode_account_help_3)
					.concat(System.getProperty("line.separator"))
					.concat(getString(R.string.passcode_account_help_1))
					.concat(System.getProperty("line.separator"))
					.concat(getString(R.string.passcode_account_help_2))
					.concat(" ");
			linkStart = helpText.length();
			helpText = helpText.concat(getString(R.string.settings))
				.concat(" -> ")
				.concat(getString(R.string.account_title));
			linkEnd = helpText.length();
		}
		else if (!StringUtils.isNullOrEmpty(settings.getEmail()) && !StringUtils.isNullOrEmpty(store.getAccountLogin())) {
			helpText = getString(R.string.passcode_account_help_2);
			linkStart = 0;
			linkEnd = 0;
		}
		else {
			linkStart = 0;
			linkEnd = 0;
		}

		SpannableString spanText = new SpannableString(helpText);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				Intent intent = new Intent(
					Screen.ACCOUNT_MAIN.actionName(PasswordSettingActivity.this));
				startActivity(intent);
				// Opening the account screen also closes this one, so unsaved passcode edits are
				// dropped.
				finish();
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
			}
		};
		// The span is added only when both bounds are positive; the no-link cases set both to 0.
		if ((linkStart > 0) && (linkEnd > 0)) {
			spanText.setSpan(clickableSpan, linkStart, linkEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		emailTextView.setText(spanText);
		emailTextView.setMovementMethod(LinkMovementMethod.getInstance());
		// A transparent highlight stops the link from drawing a coloured background when tapped.
		emailTextView.setHighlightColor(Color.TRANSPARENT);

		// The checkbox and field visibility start from whether a stored passcode was loaded into
		// the field.
		setPasscodeCheckBox.setChecked(passcodeEditText.getText().length() > 0);
		setPasscodeFieldsVisible(passcodeEditText.getText().length() > 0);
		setPasscodeCheckBox
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Any toggle clears both fields, so turning protection back on needs a fresh
					// entry.
					passcodeEditText.setText("");
					confirmPasscodeEditText.setText("");
					setPasscodeFieldsVisible(isChecked);
				}
		});
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            savePasscode();
        }
        return super.onOptionsItemSelected(item);
    }
}
