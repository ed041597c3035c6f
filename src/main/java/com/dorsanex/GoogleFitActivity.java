/*
 * Turns Google Fit weight access on or off and keeps the choice in PreferenceStore's Google Fit
 * flag. onCreate forces Fit off when there is more than one profile, or when cloud is enabled with
 * a stored account login; otherwise it restores the stored state. connectGoogleFit asks Google
 * Sign-In for weight permissions when they are missing, and the answer comes back in
 * onActivityResult, which enables or disables the feature. The checked state also shows or hides
 * the Fit section, whose import button opens the import screen.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.fitness.FitnessOptions;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.data.DataType;
import com.dorsanex.adapter.GoogleFitListAdapter;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.StringUtils;

public class GoogleFitActivity extends GenericAppCompatActivity {

    private TextView multipleProfileWarning;
    private CheckBox fitCheckBox;
    private Button importButton;
    private ListView fitListView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.google_fit_settings);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.google_fit);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		fitCheckBox = findViewById(R.id.google_fit_checkbox);

	    multipleProfileWarning = findViewById(R.id.multiple_profile_warning);
	    
	    importButton = findViewById(R.id.import_data_button);
		
		fitListView = findViewById(R.id.google_fit_listview);
		
		GoogleFitListAdapter adapter = new GoogleFitListAdapter(this);
		fitListView.setAdapter(adapter);
		
		final PreferenceStore preferences = new PreferenceStore(this);
    	
		UserSettings settings = getModel().getUserSettings();
		
		// In both blocking cases the box is disabled with a warning, and the stored flag is
		// cleared so Fit stays off.
		if (getModel().countProfiles() > 1) {
			fitCheckBox.setEnabled(false);
			fitCheckBox.setChecked(false);
    		preferences.setGoogleFit(false);
    		multipleProfileWarning.setText(R.string.google_fit_is_disabled_info);
    		multipleProfileWarning.setVisibility(View.VISIBLE);
		} else if (settings.isCloudEnabled() && !StringUtils.isNullOrEmpty(preferences.getAccountLogin())) {
			fitCheckBox.setEnabled(false);
			fitCheckBox.setChecked(false);
    		preferences.setGoogleFit(false);
    		multipleProfileWarning.setText(R.string.cloud_on_google_fit_warning_3);
    		multipleProfileWarning.setVisibility(View.VISIBLE);
		} else if (preferences.isGoogleFit()) {
			onGoogleFitEnabled();
		} else {
			onGoogleFitDisabled();
		}
		
		fitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				Log.d("GoogleFitActivity", "isChecked: " + isChecked);
				if (isChecked) {

					connectGoogleFit();

				} else {
	        		preferences.setGoogleFit(false);
		    		setFitSectionVisible(isChecked);
				}
			}
		});
		
		importButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Screen.GOOGLE_FIT_IMPORT.actionName(GoogleFitActivity.this));
				startActivity(intent);
			}
		});
	    
	    // A box restored as checked runs the permission check again, so a permission that is no
	    // longer held leads to a new request.
	    setFitSectionVisible(fitCheckBox.isChecked());

	    if (fitCheckBox.isChecked()) {
			connectGoogleFit();
		}

	}
	
	private void onGoogleFitEnabled() {
		Log.d("GoogleFitActivity", "googleFitEnabled");
		
		new PreferenceStore(this).setGoogleFit(true);
		fitCheckBox.setChecked(true);
		setFitSectionVisible(true);
	}
	
	private void onGoogleFitDisabled() {
		Log.d("GoogleFitActivity", "googleFitDisabled");
		
		new PreferenceStore(this).setGoogleFit(false);
		fitCheckBox.setChecked(false);
		setFitSectionVisible(false);
	}

	private void connectGoogleFit() {
		FitnessOptions.Builder fdrBuilder = FitnessOptions.builder();
		// Weight is requested with access values 0 and 1, the FitnessOptions read and write access
		// constants.
		fdrBuilder.addDataType(DataType.TYPE_WEIGHT, 0);
		fdrBuilder.addDataType(DataType.TYPE_WEIGHT, 1);
		FitnessOptions fitnessDataRequest = fdrBuilder.build();

		// If permission is already granted Fit is enabled at once; otherwise a request goes out
		// with code 10000 and the outcome arrives in onActivityResult.
		if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), fitnessDataRequest)) {
			GoogleSignIn.requestPermissions(this,
					10000,
					GoogleSignIn.getLastSignedInAccount(this), fitnessDataRequest);
		} else {
			onGoogleFitEnabled();
		}
	}

	private void setFitSectionVisible(boolean visible) {
	    if (visible) {
	    	findViewById(R.id.google_fit_show_hide).setVisibility(View.VISIBLE);
	    } else {
	    	findViewById(R.id.google_fit_show_hide).setVisibility(View.GONE);
	    }
	}
	
	@Override
	public boolean onSupportNavigateUp() {
	    cancelAndFinish();
	    return true;
	}
	
	/**
	 * No result is set, so the caller receives the default RESULT_CANCELED.
	 */
	public void cancelAndFinish() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("GoogleFitActivity", "onActivityResult: " + resultCode);

		// Any non-OK result disables Fit whatever the request code, while an OK result enables it
		// only for code 10000. If the box was checked, the setChecked(false) inside
		// onGoogleFitDisabled also runs the listener's unchecked branch, which repeats the flag
		// write and the hide.
		if (resultCode == RESULT_OK) {
			if (requestCode == 10000) {
				onGoogleFitEnabled();
			}
		} else {
			onGoogleFitDisabled();
		}
	}

}
