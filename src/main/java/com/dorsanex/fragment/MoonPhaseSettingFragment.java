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

import com.dorsanex.ColorRes;
import com.dorsanex.IdRes;
import com.dorsanex.LayoutRes;
import com.dorsanex.MenuIds;
import com.dorsanex.StringRes;
import com.dorsanex.adapter.MoonListAdapter;
import com.dorsanex.model2.UserSettings;

public class MoonPhaseSettingFragment extends GenericFragment {
    private CheckBox moonPhaseCheckBox;
    private ListView moonPhaseListView;
    private MoonListAdapter moonPhaseAdapter;

    /**
     * Must run after moonPhaseCheckBox is found in onViewCreated.
     */
    private void loadSettings() {
        UserSettings us = getDataStore().getSettings2();
        moonPhaseCheckBox.setChecked(us.isMoonPhaseSetting());
    }

    /**
     * Reads the current settings and changes only the moon-phase flag, so other fields keep their
     * stored values. The screen closes after the write.
     */
    public void saveSettings() {
        UserSettings us = getDataStore().getSettings2();
        us.setMoonPhaseSetting(moonPhaseCheckBox.isChecked());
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
        View view = inflater.inflate(LayoutRes.moon_phase_setting, container, false);
        this.setHasOptionsMenu(true);

        this.rootView = view;

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // super is still called after saving, so the base class also sees the item.
        if (id == IdRes.action_save) {
            this.saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(IdRes.background).setBackgroundColor(this.getResources().getColor(ColorRes.white));
        Toolbar toolbar = (Toolbar) view.findViewById(IdRes.toolbar);
        toolbar.setTitle(this.getString(StringRes.moon_phase));
        this.getCompatActivity().C(toolbar);
        this.getCompatActivity().v().r(true);
        moonPhaseCheckBox = (CheckBox) view.findViewById(IdRes.moon_phase_checkbox);
        moonPhaseListView = (ListView) view.findViewById(IdRes.moon_phase_listview);
        moonPhaseAdapter = new MoonListAdapter(this.getContext());
        moonPhaseListView.setAdapter(moonPhaseAdapter);
        this.hideAds();
        // Loading last means the checkbox and list already exist when the stored value is applied.
        loadSettings();
    }
}
