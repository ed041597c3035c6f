/*
 * Creates a new calendar profile or edits an existing one, depending on whether profileId is still
 * -1. setProfileId has to be called before the view is created, because onViewCreated and the menu
 * both read it. The toolbar save action creates or updates the profile and the remove action asks
 * for confirmation before deleting it; both request a sync and pop the fragment. The remove menu
 * group is hidden for a new profile or when hasMultipleProfiles returns false. The localized
 * default calendar label is shown for an unnamed profile and is saved back as a null name.
 */
package com.dorsanex.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Profile;

public class ProfileEditFragment extends GenericFragment {

    private EditText nameEdit;
    private CheckBox activeCheckbox;

    /**
     * A value of -1 means a new profile; any other value is the id of an existing profile to edit.
     */
    private long profileId = -1;

    /**
     * Only ever hides the remove group, never shows it. The toolbar is found through rootView, so
     * onCreateView must have run first.
     */
    private void updateRemoveOption() {
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        if (profileId == -1) {
            toolbar.getMenu().setGroupVisible(R.id.group_remove_profile, false);
        }
        else {
            CalendarModel calendarModel = getDataStore();
            Profile profile = calendarModel.getProfile(profileId);
            if (!calendarModel.hasMultipleProfiles(profile.getId())) {
                toolbar.getMenu().setGroupVisible(R.id.group_remove_profile, false);
            }
        }
    }

    public void showDeleteConfirmation() {
        final String confirmationMessage = getString(R.string.delete_calendar_warning) + " " + getString(R.string.delete_calendar_confirmation);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(confirmationMessage);
        // Yes deletes the profile by profileId, requests a sync and leaves the screen. The No
        // button has an empty handler, so it just closes the dialog.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
           @Override
            public void onClick(DialogInterface dialog, int which) {
                CalendarModel calendarModel = getDataStore();
                calendarModel.deleteProfile(profileId);
                getMainApplication().getSyncManager().requestSync();
                popBackStack();
            }
        });
        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
           @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.show();
    }

    public void saveProfile() {
        CalendarModel calendarModel = getDataStore();
        String name = nameEdit.getText().toString();
        // An empty name, or one equal to the localized default label, is stored as null.
        // onViewCreated shows that label for a null or empty name, so opening an unnamed profile
        // and saving it unchanged keeps it unnamed.
        if (name.equals(getString(R.string.my_calendar)) || name.length() == 0) {
            name = null;
        }
        // profileId decides between create and update; the checkbox state is passed in either
        // case.
        if (profileId == -1) {
            calendarModel.createProfile(name, activeCheckbox.isChecked());
        }
        else {
            calendarModel.updateProfile(profileId, name, activeCheckbox.isChecked());
        }
        // A sync is requested after every save, whether the profile is new or edited.
        getMainApplication().getSyncManager().requestSync();

        hideKeyboard();
        popBackStack();
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.edit_profile, menu);
        // This runs after inflating edit_profile, so the remove group exists when it is hidden.
        updateRemoveOption();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        View view = inflater.inflate(R.layout.profile_edit, container, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_remove_profile) {
            showDeleteConfirmation();
        }
        else if (id == R.id.action_save_profile) {
            saveProfile();
        }
        // Every item, whether handled here or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        toolbar.setTitle("");

        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameEdit = (EditText)view.findViewById(R.id.name_edittext);
        activeCheckbox = (CheckBox)view.findViewById(R.id.active_checkbox);

        Profile profile;
        String name = null;
        if (profileId == -1) {
            // A default-constructed Profile only supplies the isActive state; the name field stays
            // empty.
            profile = new Profile();
        }
        else {
            CalendarModel calendarModel = getDataStore();
            profile = calendarModel.getProfile(profileId);
            name = profile.getName();
            // A null or empty stored name is shown as the default label, which saveProfile turns
            // back into null.
            if (name == null || name.length() == 0) {
                name = getString(R.string.my_calendar);
            }
            if (!calendarModel.hasMultipleProfiles(profile.getId())) {
                toolbar.getMenu().setGroupVisible(R.id.group_remove_profile, false);
            }
        }
        nameEdit.setText(name);
        activeCheckbox.setChecked(profile.isActive());
        // An active profile's checkbox is hidden, so this screen cannot switch an active profile
        // off; an inactive one can be switched on.
        if (profile.isActive()) {
            activeCheckbox.setVisibility(View.GONE);
        }
    }
}
