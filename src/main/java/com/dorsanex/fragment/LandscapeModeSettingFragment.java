/*
 * Lets the user switch landscape mode on or off with a single checkbox and store the choice.
 * onViewCreated loads the stored setting into the checkbox. Choosing the save menu item copies the
 * checkbox state into the user settings, writes them back to the data store and pops this screen
 * off the back stack. Leaving the screen any other way keeps the stored value unchanged.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model2.UserSettings;

public class LandscapeModeSettingFragment extends GenericFragment {

    private CheckBox landscapeCheckBox;

    public void save() {
        UserSettings settings = getDataStore().getUserSettings();
        settings.isLandscapeMode();
        this.landscapeCheckBox.isChecked();
        // The settings object read from the data store is changed in place and then passed to
        // updateSettings for storage.
        settings.setLandscapeMode(this.landscapeCheckBox.isChecked());
        this.getDataStore().updateSettings(settings, true);
        // Leaving happens only after the write, so the previous screen sees the new value.
        this.getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.save_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.landscape_mode_setting, container, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // After saving, the item is still passed to the superclass handler, whose result is
        // returned.
        if (id == R.id.action_save) {
            this.save();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int colorWhite = this.getResources().getColor(R.color.white);
        view.findViewById(R.id.background).setBackgroundColor(colorWhite);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.landscape_mode);
        this.getCompatActivity().setSupportActionBar(toolbar);
        this.getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.landscapeCheckBox = (CheckBox) view.findViewById(R.id.landscape_mode_checkbox);
        UserSettings settings = getDataStore().getUserSettings();
        // The checkbox is set from the stored value each time the view is created, so an unsaved
        // change is lost when the view is rebuilt.
        this.landscapeCheckBox.setChecked(settings.isLandscapeMode());

        this.hideAds();
    }
}
