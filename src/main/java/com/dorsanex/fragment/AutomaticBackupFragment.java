/*
 * Settings screen for the weekly automatic backup to the SD card. It has one checkbox and a label
 * showing the last backup. Every toggle of the box goes through handleBackupToggle, which requires
 * storage permission (request code 1) before it lets the box stay checked.
 * onRequestPermissionsResult either checks the box again or shows an explanation dialog. Nothing
 * is stored until the save menu action calls saveBackupSettings, which writes only the checkbox
 * state and leaves the screen.
 */
package com.dorsanex.fragment;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.LauncherIcons;
import com.dorsanex.MenuIds;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.subscription.PermissionManager;

public class AutomaticBackupFragment extends GenericFragment {

	private CheckBox backupCheckBox;

	private TextView lastBackupTextView;

	/**
	 * Copies the stored flag into the checkbox and builds the label from the stored last-backup
	 * value, using the "not yet done" text when that value is null.
	 */
	private void loadBackupSettings() {
		UserSettings settings = getDataStore().getUserSettings();
		backupCheckBox.setChecked(settings.isAutomaticBackupSdCard());
		if (settings.getLastAutomaticBackupToSdCard() != null) {
			String s = getString(R.string.last_automatic_backup_to_sdcard) + " " + settings.getLastAutomaticBackupToSdCard();
			lastBackupTextView.setText(s);
		} else {
			lastBackupTextView.setText(getString(R.string.last_automatic_backup_to_sdcard) + " " + getString(R.string.backup_not_yet_done));
		}
	}

	/**
	 * Runs from the checked-change listener and once after loading. The label is visible only
	 * while the box is checked and permission is held.
	 */
	private void handleBackupToggle() {
		if (backupCheckBox.isChecked()) {
			boolean storagePermission = PermissionManager.checkPermission(1, getActivity());
			if (!storagePermission) {
				// request storage permission
				backupCheckBox.setChecked(false);
				lastBackupTextView.setVisibility(View.GONE);
				PermissionManager.requestPermission(1, this);
			} else {
				lastBackupTextView.setVisibility(View.VISIBLE);
			}
		} else {
			lastBackupTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * The user settings object is read again and only the backup flag is changed on it before it
	 * is saved.
	 */
	public void saveBackupSettings() {
		UserSettings settings = getDataStore().getUserSettings();
		settings.setAutomaticBackupSdCard(backupCheckBox.isChecked());
		getDataStore().saveUserSettings(settings, false);
		hideKeyboard();
		popBackStack();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(MenuIds.save_menu, menu);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.automatic_backup_setting, container, false);
		setHasOptionsMenu(true);
		rootView = v;
		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_save) {
			saveBackupSettings();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
										   final String[] permissions, final int[] grantResults) {
		Log.d("onRequestPermission", "requestCode: " + String.valueOf(requestCode));
		// Only request code 1 is handled. Results for any other code are ignored.
		switch (requestCode) {
			case 1:
				// An empty grantResults array, which is what a cancelled request returns, falls
				// through to the denial dialog.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Checking the box fires the listener. handleBackupToggle then finds the
					// permission granted and keeps the label visible.
					backupCheckBox.setChecked(true);
					lastBackupTextView.setVisibility(View.VISIBLE);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					AlertDialog alertDialog = builder.create();
					alertDialog.setMessage(PermissionManager.getPermissionMessage(1, getContext()));
					// The dialog's single neutral button only dismisses it. The box stays
					// unchecked.
					alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alertDialog.setIcon(LauncherIcons.app_icon);
					alertDialog.show();
				}
				break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View v = view.findViewById(R.id.background);
		v.setBackgroundColor(getResources().getColor(R.color.white));
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.automatic_backup);
		getCompatActivity().setSupportActionBar(toolbar);
		getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		backupCheckBox = (CheckBox) view.findViewById(R.id.automatic_backup_sdcard_checkbox);
		backupCheckBox.setText(getString(R.string.automatic_backup_to_sdcard) + " (" + getString(R.string.once_a_week) + ")");
		// The listener is attached before loadBackupSettings. If the stored flag turns the box on,
		// handleBackupToggle runs at once and may request permission straight away.
		backupCheckBox.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						handleBackupToggle();
					}
				}
		);
		lastBackupTextView = (TextView) view.findViewById(R.id.last_sdcard_backup_textview);
		loadBackupSettings();
		// Called explicitly because setChecked(false) on a box that is already unchecked fires no
		// event, so the label's visibility would otherwise never be set.
		handleBackupToggle();
	}
}
