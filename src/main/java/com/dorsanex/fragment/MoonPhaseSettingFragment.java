/*
 * Edits the moon-phase setting. onViewCreated binds the checkbox and a moon list, hides ads and
 * loads the current flag from the data store's UserSettings. The save menu action writes the
 * checkbox back and leaves the screen. Nothing is stored until save is chosen, so leaving any
 * other way discards the change.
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
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.adapter.MoonListAdapter;
import com.dorsanex.model2.UserSettings;

public class MoonPhaseSettingFragment extends GenericFragment {
    private CheckBox moonPhaseCheckBox;
    private ListView moonPhaseListView;
    private MoonListAdapter moonPhaseAdapter;

    private void loadSettings() {
        // Reads UserSettings from getDataStore on each call; only the moon-phase flag is shown
        // here.
        UserSettings us = getDataStore().getUserSettings();
        moonPhaseCheckBox.setChecked(us.isMoonPhaseEnabled());
    }

    /**
     * Loads the current UserSettings again, changes only the moon-phase flag and passes the whole
     * object to updateSettings, so the other fields go back with the values just read.
     */
    public void saveSettings() {
        UserSettings us = getDataStore().getUserSettings();
        us.setMoonPhase(moonPhaseCheckBox.isChecked());
        getDataStore().updateSettings(us, true);
        this.popBackStack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.save_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.moon_phase_setting, container, false);
        this.setHasOptionsMenu(true);

        this.rootView = view;

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            this.saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(this.getResources().getColor(R.color.white));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(this.getString(R.string.moon_phase));
        this.getCompatActivity().setSupportActionBar(toolbar);
        this.getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        moonPhaseCheckBox = (CheckBox) view.findViewById(R.id.moon_phase_checkbox);
        moonPhaseListView = (ListView) view.findViewById(R.id.moon_phase_listview);
        moonPhaseAdapter = new MoonListAdapter(this.getContext());
        moonPhaseListView.setAdapter(moonPhaseAdapter);
        this.hideAds();
        // loadSettings runs last because it needs moonPhaseCheckBox, which is bound above.
        loadSettings();
    }
}
