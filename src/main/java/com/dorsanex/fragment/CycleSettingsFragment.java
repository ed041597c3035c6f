/*
 * Shows a list of cycle settings and, when one is tapped, opens a dedicated editor fragment
 * preloaded from the data store's settings Profile. The three length settings open
 * DecimalInputFragment with a StatEntry. In it, sortOrder, count and total carry the picker
 * minimum, maximum and current value. The two forecast settings open ForecastSettingsFragment with
 * a DayRecord whose fields carry the forecast options, and the numbering option opens
 * ShowHideSettingsFragment with a boolean argument. Each editor gets the same tag string in
 * setListParams or setPickerParams as in showFragment.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dorsanex.R;
import com.dorsanex.adapter.ConfigurationListAdapter;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SettingType;
import com.dorsanex.view.DayRecord;
import com.dorsanex.view.StatEntry;

public class CycleSettingsFragment extends GenericFragment {
    private ListView listView;
    private ConfigurationListAdapter settingsAdapter;

    /**
     * The flag is put into the arguments Bundle before showFragment, so the new fragment can read
     * it from getArguments once it is created.
     */
    private void showCycleNumbering() {
        Fragment fragment = new ShowHideSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_cycle_numbering", true);
        fragment.setArguments(bundle);
        getMainActivity().showFragment(fragment, "CYCLE_NUMBERING_TAG");
    }

    /**
     * Cycle length is edited in a range of 15 to 365, starting at the stored value. No subtitle is
     * set, so DecimalInputFragment hides its description text.
     */
    private void showCycleLength() {
        Profile settings = getDataStore().getSettings();
        StatEntry statEntry = new StatEntry();
        statEntry.setTitle(getString(R.string.cycle_length));
        statEntry.setSortOrder(15);
        statEntry.setCount(365);
        statEntry.setTotal(settings.getCycleLength());
        GenericFragment fragment = new DecimalInputFragment();
        fragment.setListParams(statEntry, "CYCLE_LENGTH_TAG");
        getMainActivity().showFragment(fragment, "CYCLE_LENGTH_TAG");
    }

    /**
     * The DayRecord fields are reused as a carrier: day holds a string resource id, hour a layout
     * resource id, cycle the forecast flag, year the ignore-cycle-length flag, month the estimated
     * ovulation day and id the number of recent months.
     */
    private void showFertilityForecast() {
        final Profile settings = getDataStore().getSettings();
        DayRecord settingsRecord = new DayRecord();
        settingsRecord.setDay(R.string.fertility_forecast_setting);
        settingsRecord.setHour(R.layout.fertility_forecast_setting);
        settingsRecord.setCycle(settings.getFertilityForecast());
        settingsRecord.setYear(settings.getFertilityIgnoreCycleLength());
        settingsRecord.setMonth(settings.getEstimatedOvulationDay());
        // Only the fertility variant sets selected to 1; showPeriodForecast does not set it.
        settingsRecord.setSelected(1);
        settingsRecord.setId(settings.getFertilityForecastLastMonths());
        GenericFragment fragment = new ForecastSettingsFragment();
        fragment.setPickerParams(settingsRecord, "FERTILITY_FORECAST_TAG");
        getMainActivity().showFragment(fragment, "FERTILITY_FORECAST_TAG");
    }

    /**
     * Luteal phase range is 8 to 20. This is the only length setting with a subtitle, so its
     * editor shows the description text.
     */
    private void showLutealLength() {
        Profile settings = getDataStore().getSettings();
        StatEntry statEntry = new StatEntry();
        statEntry.setTitle(getString(R.string.luteal_phase));
        statEntry.setSortOrder(8);
        statEntry.setCount(20);
        statEntry.setTotal(settings.getLutealPhaseLength());
        statEntry.setSubtitle(getString(R.string.luteal_phase_description));
        GenericFragment fragment = new DecimalInputFragment();
        fragment.setListParams(statEntry, "LUTEAL_LENGTH_TAG");
        getMainActivity().showFragment(fragment, "LUTEAL_LENGTH_TAG");
    }

    private void showPeriodForecast() {
        final Profile settings = getDataStore().getSettings();
        DayRecord settingsRecord = new DayRecord();
        settingsRecord.setDay(R.string.period_forecast_setting);
        settingsRecord.setHour(R.layout.period_forecast_setting);
        settingsRecord.setCycle(settings.getPeriodForecast());
        settingsRecord.setYear(settings.getPeriodIgnoreCycleLength());
        settingsRecord.setMonth(settings.getEstimatedOvulationDay());
        settingsRecord.setId(settings.getPeriodForecastLastMonths());
        GenericFragment fragment = new ForecastSettingsFragment();
        fragment.setPickerParams(settingsRecord, "PERIOD_FORECAST_TAG");
        getMainActivity().showFragment(fragment, "PERIOD_FORECAST_TAG");
    }

    /**
     * Period length range is 2 to 50, with no description text.
     */
    private void showPeriodLength() {
        Profile settings = getDataStore().getSettings();
        StatEntry statEntry = new StatEntry();
        statEntry.setTitle(getString(R.string.period_length));
        statEntry.setSortOrder(2);
        statEntry.setCount(50);
        statEntry.setTotal(settings.getPeriodLength());
        GenericFragment fragment = new DecimalInputFragment();
        fragment.setListParams(statEntry, "PERIOD_LENGTH_TAG");
        getMainActivity().showFragment(fragment, "PERIOD_LENGTH_TAG");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cycle_period_setting_list, container, false);
        // Enables the options menu for this fragment; rootView is kept on the GenericFragment
        // base.
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Installs this screen's toolbar as the support action bar with an up arrow. The title and
        // up arrow are set each time the view is created, because each editor fragment installs
        // its own toolbar.
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.cycle_period_length);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) view.findViewById(R.id.cycle_period_setting_listview);
        // A zero divider height leaves row spacing to the adapter's item layouts.
        listView.setDividerHeight(0);
        settingsAdapter = new ConfigurationListAdapter(getContext());
        listView.setAdapter(settingsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Adapter items are SettingType values, so the cast holds for every row. A type
                // not matched below does nothing on tap.
                final SettingType type = (SettingType) parent.getItemAtPosition(position);
                if (type == SettingType.CYCLE_LENGTH) {
                    showCycleLength();
                } else if (type == SettingType.PERIOD_LENGTH) {
                    showPeriodLength();
                } else if (type == SettingType.LUTEAL_PHASE_LENGTH) {
                    showLutealLength();
                } else if (type == SettingType.PERIOD_FORECAST) {
                    showPeriodForecast();
                } else if (type == SettingType.FERTILITY_FORECAST) {
                    showFertilityForecast();
                } else if (type == SettingType.CYCLE_DAY_NUMBERING) {
                    showCycleNumbering();
                }
            }
        });
    }
}
