/*
 * Turns Google Fit weight syncing on or off in PreferenceStore and shows the import section only
 * while it is on. On view creation the feature is forced off and the checkbox locked, with a
 * warning, when more than one profile exists or when cloud sync is on with a saved account login.
 * Otherwise the stored preference is restored. Checking the box requests Google Fit permission and
 * enables the feature at once only if permission is already held. Unchecking writes false
 * directly. The import button opens GoogleFitImportFragment through the main activity.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.data.DataType;
import com.dorsanex.R;
import com.dorsanex.adapter.GoogleFitListAdapter;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.StringUtils;

public class GoogleFitSettingsFragment extends GenericFragment {

    private CheckBox googleFitCheckbox;
    private TextView warningText;
    private Button importButton;
    private ListView listView;

    /**
     * Writes false, unchecks the box and hides the import section. It is used while restoring
     * state in onViewCreated.
     */
    private void disableGoogleFit() {
        Log.d("GoogleFitFragment", "googleFitDisabled");
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        preferenceStore.setGoogleFit(false);
        googleFitCheckbox.setChecked(false);
        setImportSectionVisible(false);
    }

    /**
     * When this runs from the checkbox listener the box is already checked, so setChecked(true)
     * changes nothing and the listener does not fire again.
     */
    private void enableGoogleFit() {
        Log.d("GoogleFitFragment", "googleFitEnabled");
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        preferenceStore.setGoogleFit(true);
        googleFitCheckbox.setChecked(true);
        setImportSectionVisible(true);
    }

    /**
     * Requests both read and write access to weight data, the FitnessOptions ACCESS_READ and
     * ACCESS_WRITE modes.
     */
    private void requestGoogleFitPermission() {
        com.google.android.gms.fitness.FitnessOptions.Builder builder = com.google.android.gms.fitness.FitnessOptions.builder();
        builder.addDataType(DataType.TYPE_WEIGHT, 0);
        builder.addDataType(DataType.TYPE_WEIGHT, 1);
        com.google.android.gms.fitness.FitnessOptions request = builder.build();
        // If the last signed-in account already holds these permissions, the feature is enabled at
        // once. Otherwise only Google's consent flow is launched through the activity with request
        // code 12345, and the preference is not written here.
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(getContext()), request)) {
            GoogleSignIn.requestPermissions(getActivity(), 12345, GoogleSignIn.getLastSignedInAccount(getContext()), request);
        }
        else {
            enableGoogleFit();
        }
    }

    /**
     * Looks the section up in rootView, so it works only after onCreateView has stored the
     * inflated layout.
     */
    private void setImportSectionVisible(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.google_fit_show_hide).setVisibility(View.VISIBLE);
        }
        else {
            rootView.findViewById(R.id.google_fit_show_hide).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.google_fit_settings, container, false);
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));

        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.google_fit);

        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        googleFitCheckbox = (CheckBox)view.findViewById(R.id.google_fit_checkbox);
        warningText = (TextView)view.findViewById(R.id.multiple_profile_warning);
        importButton = (Button)view.findViewById(R.id.import_data_button);
        listView = (ListView)view.findViewById(R.id.google_fit_listview);
        GoogleFitListAdapter adapter = new GoogleFitListAdapter(getContext());
        listView.setAdapter(adapter);

        // init google fit settings
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        // The preferenceStore above is also captured by the checkbox listener, so later toggles
        // write through that same instance.
        UserSettings userSettings = getDataStore().getUserSettings();
        // Precedence runs in order: multiple profiles first, then cloud sync with a login. Either
        // one forces the feature off and disables the checkbox; only when neither applies does the
        // stored preference decide.
        if (getDataStore().countProfiles() > 1) {
            googleFitCheckbox.setEnabled(false);
            googleFitCheckbox.setChecked(false);
            preferenceStore.setGoogleFit(false);
            warningText.setText(R.string.google_fit_is_disabled_info);
            warningText.setVisibility(View.VISIBLE);
        }
        else if (userSettings.isCloudEnabled() && !StringUtils.isNullOrEmpty(preferenceStore.getAccountLogin())) {
            googleFitCheckbox.setEnabled(false);
            googleFitCheckbox.setChecked(false);
            preferenceStore.setGoogleFit(false);
            warningText.setText(R.string.cloud_on_google_fit_warning_3);
            warningText.setVisibility(View.VISIBLE);
        }
        else if (preferenceStore.isGoogleFit()) {
            enableGoogleFit();
        }
        else {
            disableGoogleFit();
        }

        // The listener is attached only after the initial state is applied, so the setChecked
        // calls above do not trigger a permission request.
        googleFitCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("GoogleFitFragment", "isChecked: " + isChecked);
                if (isChecked) {
                    requestGoogleFitPermission();
                }
                else {
                    // The box is already unchecked here, so only the preference and the section
                    // visibility need updating.
                    preferenceStore.setGoogleFit(false);
                    setImportSectionVisible(isChecked);
                }
            }
        });


        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleFitImportFragment fragment = new GoogleFitImportFragment();
                getMainActivity().showFragment(fragment, "GOOGLE_FIT_IMPORT_TAG");
            }
        });

        // With the box checked, permission is requested again on every view creation. If it is
        // still granted, this calls enableGoogleFit, which rewrites the same state.
        setImportSectionVisible(googleFitCheckbox.isChecked());
        if (googleFitCheckbox.isChecked()) {
            requestGoogleFitPermission();
        }
    }
}
