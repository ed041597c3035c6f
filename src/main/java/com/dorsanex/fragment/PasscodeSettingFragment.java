/*
 * Lets the user turn a passcode on or off and set its value, next to the stored recovery email and
 * account hints. onViewCreated loads the passcode and email from the user settings and builds the
 * help text from whether an email and an account exist. It also ties the checkbox to the
 * visibility of the input fields. savePasscode checks the two entries and writes the passcode into
 * the user settings, then logs the session in and closes the screen.
 */
package com.dorsanex.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;

public class PasscodeSettingFragment extends GenericFragment {

    private EditText passcodeEdit;
    private EditText emailEdit;
    private EditText passcodeConfirmEdit;
    private TextView accountHelpView;
    private TextView passcodeHelpView1;
    private TextView passcodeHelpView3;
    private CheckBox passcodeCheckBox;

    /**
     * GONE rather than INVISIBLE, so the hidden fields take no layout space.
     */
    private void setInputVisible(boolean visible) {
        int visibility = View.GONE;
        if (visible) {
            visibility = View.VISIBLE;
        }
        passcodeEdit.setVisibility(visibility);
        passcodeConfirmEdit.setVisibility(visibility);
        accountHelpView.setVisibility(visibility);
        emailEdit.setVisibility(visibility);
        passcodeHelpView1.setVisibility(visibility);
        passcodeHelpView3.setVisibility(visibility);
    }

    public void savePasscode() {
        // Both entries are lowercased and trimmed before being compared and stored, so "AbC " and
        // "abc" count as the same passcode and are saved as "abc".
        String text1 = passcodeEdit.getText().toString().toLowerCase().trim();
        String text2 = passcodeConfirmEdit.getText().toString().toLowerCase().trim();
        // A mismatch shows a dialog and returns with nothing saved.
        if (!text1.equals(text2)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setMessage(getString(R.string.passcodes_do_not_match));
            alert.setNegativeButton(
                    R.string.close,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alert.show();
            return;
        }
        // An empty passcode is rejected only while the checkbox is checked; when it is unchecked
        // the fields are empty, either cleared on toggle or empty from the start, so an empty
        // passcode is stored.
        if (passcodeCheckBox.isChecked() && text1.length() == 0) {
            AppUtil.showMessageDialog(getContext(), null, getString(R.string.enter_passcode));
            return;
        }
        // store the passcode in the user settings
        final CalendarModel model = getDataStore();
        final UserSettings settings = model.getUserSettings();
        settings.setPasscode(text1);
        // The settings are updated in the model first, then the session is logged in. The
        // screen closes only after both.
        model.updateSettings(settings, false);
        getSession().login();
        hideKeyboard();
        popBackStack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.save_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.password_setting, container, false);

        setHasOptionsMenu(true);

        rootView = v;
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            savePasscode();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        v.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.set_passcode);

        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        passcodeCheckBox = v.findViewById(R.id.set_password_checkbox);
        passcodeEdit = v.findViewById(R.id.password1_edittext);
        passcodeConfirmEdit = v.findViewById(R.id.password2_edittext);
        accountHelpView = v.findViewById(R.id.email_textview);
        passcodeHelpView1 = v.findViewById(R.id.password_setting_help_1);
        passcodeHelpView3 = v.findViewById(R.id.password_setting_help_3);
        emailEdit = v.findViewById(R.id.email_edittext);

        UserSettings settings = getDataStore().getUserSettings();

        passcodeEdit.setText(settings.getPasscode());
        passcodeConfirmEdit.setText(settings.getPasscode());
        // The caption is the recovery label, a colon and a line break, then the stored email or,
        // when there is none, the not-specified text; the field is disabled, so it is for display
        // only.
        String caption = getString(R.string.email_passcode_recovery).concat(":").concat(System.getProperty("line.separator"));
        if (StringUtils.isNullOrEmpty(settings.getEmail())) {
            caption = caption.concat(getString(R.string.event_time_not_specified));
        } else {
            caption = caption.concat(settings.getEmail());
        }
        emailEdit.setText(caption);
        emailEdit.setEnabled(false);

        // Whether an account exists comes from PreferenceStore, apart from the email kept in the
        // user settings.
        PreferenceStore preferenceStore = new PreferenceStore(getContext());

        String helpText = "";

        int highlightTextStart = 0;
        int highlightTextFinish = 0;

        // Three cases set the help text: no email and no account, an email but no account, or both
        // present. With no email but an account, no case matches and the help text stays empty.
        if (StringUtils.isNullOrEmpty(settings.getEmail()) && StringUtils.isNullOrEmpty(preferenceStore.getAccount())) {
            helpText = getString(R.string.passcode_account_help_1);
            helpText = helpText.concat(System.getProperty("line.separator")).concat(getString(R.string.passcode_account_help_2));
            helpText = helpText.concat(" ");
            // The start offset is taken after the trailing space, so the highlight covers just the
            // settings -> account path; e.g. a 40-character prefix gives a start of 40 and a
            // finish at the new end of the text.
            highlightTextStart = helpText.length();
            helpText = helpText.concat(getString(R.string.settings)).concat(" -> ").concat(getString(R.string.account_title));
            highlightTextFinish = helpText.length();
        } else if (!StringUtils.isNullOrEmpty(settings.getEmail()) && StringUtils.isNullOrEmpty(preferenceStore.getAccount())) {
            helpText = getString(R.string.passcode_account_help_3);
            helpText = helpText.concat(System.getProperty("line.separator")).concat(getString(R.string.passcode_account_help_1));
            helpText = helpText.concat(System.getProperty("line.separator")).concat(getString(R.string.passcode_account_help_2));
            helpText = helpText.concat(" ");
            highlightTextStart = helpText.length();
            helpText = helpText.concat(getString(R.string.settings)).concat(" -> ").concat(getString(R.string.account_title));
            highlightTextFinish = helpText.length();
        } else if (!StringUtils.isNullOrEmpty(settings.getEmail()) && !StringUtils.isNullOrEmpty(preferenceStore.getAccount())) {
            helpText = getString(R.string.passcode_account_help_2);
            // No path is appended in this case, so the offsets stay 0 and no span is applied.
            highlightTextStart = 0;
            highlightTextFinish = 0;
        }
        SpannableString helpSpannable = new SpannableString(helpText);
        ClickableSpan accountSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        // Both offsets are positive in the first two cases, because the prefix is never empty once
        // the space has been added.
        if (highlightTextStart > 0 && highlightTextFinish > 0) {
            helpSpannable.setSpan(accountSpan, highlightTextStart, highlightTextFinish, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        accountHelpView.setText(helpSpannable);
        // LinkMovementMethod lets the span receive touches, and the transparent highlight color
        // hides the background it would otherwise show on press.
        accountHelpView.setMovementMethod(LinkMovementMethod.getInstance());
        accountHelpView.setHighlightColor(Color.TRANSPARENT);


        // The checked state follows whether a passcode is stored; this runs before the listener is
        // attached below, so it does not clear the loaded text.
        passcodeCheckBox.setChecked(passcodeEdit.getText().length() > 0);
        setInputVisible(passcodeEdit.getText().length() > 0);

        passcodeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling in either direction clears both fields, so turning the passcode on
                // starts blank and turning it off leaves an empty passcode to save.
                passcodeEdit.setText("");
                passcodeConfirmEdit.setText("");
                setInputVisible(isChecked);
            }
        });
    }
}
