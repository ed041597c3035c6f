/*
 * Creates or edits one calendar profile chosen by the "pk" extra, where -1 means a new profile.
 * The name field and active checkbox are filled from the model. Saving writes them back and
 * reloads the application's profile cache so other screens see the change. Deletion, after
 * confirmation, is offered only for existing profiles for which hasMultipleProfiles reports true.
 */
package com.dorsanex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Profile;

public class ProfileEditActivity extends GenericAppCompatActivity {

    private EditText nameEdit;
    private CheckBox activeCheckBox;
    private long profileId;
    private Profile profile;

    /**
     * Called after the menu is inflated; because the toolbar is the support action bar, its menu
     * holds the inflated items.
     */
    private void updateRemoveVisibility() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (profileId == -1) {
            toolbar.getMenu().setGroupVisible(R.id.group_remove_profile, false);
        } else {
            CalendarModel model = getModel();
            Profile p = model.getProfile(profileId);

            // When the model reports no multiple profiles for this id, the remove group stays
            // hidden.
            if (!model.hasMultipleProfiles(p.getId())) {
                toolbar.getMenu().setGroupVisible(R.id.group_remove_profile, false);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        cancelEdit();

        return true;
    }

    public void cancelEdit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void confirmRemove() {
        String confirmation = getString(R.string.delete_calendar_warning) + " " + getString(R.string.delete_calendar_confirmation);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ProfileEditActivity.this);
        dialogBuilder.setMessage(confirmation);
        dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reads the id from the intent again rather than from the field; both come from
                // the same "pk" extra.
                long profileId = getIntent().getLongExtra("pk", -1);
                getModel().deleteProfile(profileId);
                // Reloads the shared cache so screens that read it drop the deleted profile.
                getMainApplication().getProfileCache().reload();

                setResult(RESULT_OK);
                finish();
            }
        });
        // Empty listener: the dialog closes by itself when a button is pressed, and the screen
        // stays unchanged.
        dialogBuilder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        dialogBuilder.show();
    }

    public void saveProfile() {
        long profileId = getIntent().getLongExtra("pk", -1);
        CalendarModel model = getModel();
        String name = nameEdit.getText().toString();

        // The default label shown for unnamed profiles is turned back into null, so saving without
        // renaming keeps the profile unnamed; an empty field does the same.
        if (name.equals(getString(R.string.my_calendar)) || name.length() == 0) {
            name = null;
        }
        // -1 means create; any other id updates the existing profile.
        if (profileId == -1) {
            model.createProfile(name, activeCheckBox.isChecked());
        } else {
            model.updateProfile(profileId, name, activeCheckBox.isChecked());
        }
        getMainApplication().getProfileCache().reload();

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameEdit = findViewById(R.id.name_edittext);
        activeCheckBox = findViewById(R.id.active_checkbox);

        profileId = getIntent().getLongExtra("pk", -1);
        profile = null;
        String profileName = null;

        if (profileId == -1) {
            profile = new Profile();
        } else {
            CalendarModel model = getModel();
            profile = model.getProfile(profileId);
            profileName = profile.getName();
            // A null or empty stored name is shown as the default label, which saveProfile maps
            // back to null.
            if ((profileName == null) || (profileName.length() == 0)) {
                profileName = getString(R.string.my_calendar);
            }
            if (!model.hasMultipleProfiles(profile.getId())) {
                toolbar.getMenu().setGroupVisible(R.id.group_remove_profile, false);
            }
        }

        nameEdit.setText(profileName);
        activeCheckBox.setChecked(profile.isActive());

        if (profile.isActive()) { // can't clear for active profile
            activeCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.edit_profile, menu);

        updateRemoveVisibility();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_remove_profile) {
            confirmRemove();
        } else if (itemId == R.id.action_save_profile) {
            saveProfile();
        }

        return super.onOptionsItemSelected(item);
    }
}
