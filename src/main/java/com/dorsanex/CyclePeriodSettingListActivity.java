/*
 * Shows a list of cycle and period settings and lets the user edit each one in a separate screen.
 * A tap on a row reads its SettingType and calls the matching edit method. That method fills a
 * parameter object from the current Profile and starts a sub-activity under a fixed request code:
 * 1 cycle length, 2 period length, 3 luteal phase, 4 period forecast, 5 fertility forecast, 6
 * cycle day numbering. onActivityResult routes an OK result by that code to a save method, which
 * writes the changed Profile fields, reschedules notifications and stores the profile back in the
 * model.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.adapter.ConfigurationListAdapter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SettingType;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.view.DayRecord;
import com.dorsanex.view.EntryHolder;
import com.dorsanex.view.StatEntry;

public class CyclePeriodSettingListActivity extends GenericAppCompatActivity {

    /**
     * Backs the list view. Its items are SettingType values, and it is refreshed in
     * onActivityResult so the rows show newly saved values.
     */
    private ConfigurationListAdapter adapter;

    private ListView listView;

    /**
     * Request code 6 has no branch in onActivityResult, so on return from this screen the activity
     * only refreshes the list.
     */
    private void showCycleDayNumberingSetting() {
        Intent intent = new Intent(Screen.SHOW_HIDE_SETTING.actionName(this));
        intent.putExtra("showOnlyCycleDayNumbering", true);
        startActivityForResult(intent, 6);
    }

    /**
     * Offers cycle lengths from 15 to 365, starting at the stored value. The chosen int comes back
     * under request code 1 and is saved by saveCycleLength.
     */
    private void editCycleLength() {
        Profile profile = this.getModel().getProfile();
        StatEntry entry = new StatEntry();
        entry.setTitle(getString(R.string.cycle_length));
        entry.setMinValue(15);
        entry.setMaxValue(365);
        entry.setValue(profile.getCycleLength());
        this.startDecimalValueInput(entry, 1);
    }

    /**
     * Copies the current fertility forecast settings into a DayRecord and opens the shared
     * forecast screen with request code 5. Unlike editPeriodForecast, it also sets forecast type
     * 1, and the result is read back as an EntryHolder.
     */
    private void editFertilityForecast() {
        Profile profile = this.getModel().getProfile();
        DayRecord record = new DayRecord();
        record.setTitle(R.string.fertility_forecast_setting);
        record.setLayout(R.layout.fertility_forecast_setting);
        record.setForecast(profile.getFertilityForecast());
        record.setForecastLastMonths(profile.getFertilityForecastLastMonths());
        record.setDefaultCycleLength(profile.getDefaultCycleLength());
        record.setForecastType(1);
        record.setIgnoreCycleLength(profile.getFertilityIgnoreCycleLength());
        startForecastSetting(record, 5);
    }

    /**
     * Shared by both forecast editors. The record travels as the "params" extra, and only the
     * request code tells onActivityResult which forecast the result belongs to.
     */
    private void startForecastSetting(DayRecord record, int requestCode) {
        Intent intent = new Intent(Screen.FORECAST_SETTING.actionName(this));
        intent.putExtra("params", record);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Limits the luteal phase to 8..20 and adds a description for the input screen. The result
     * returns under request code 3.
     */
    private void editLutealPhaseLength() {
        Profile profile = this.getModel().getProfile();
        StatEntry entry = new StatEntry();
        entry.setTitle(getString(R.string.luteal_phase));
        entry.setMinValue(8);
        entry.setMaxValue(20);
        entry.setValue(profile.getLutealPhaseLength());
        entry.setDescription(getString(R.string.luteal_phase_description));
        this.startDecimalValueInput(entry, 3);
    }

    private void editPeriodForecast() {
        Profile profile = this.getModel().getProfile();
        DayRecord record = new DayRecord();
        record.setTitle(R.string.period_forecast_setting);
        record.setLayout(R.layout.period_forecast_setting);
        record.setForecast(profile.getPeriodForecast());
        record.setForecastLastMonths(profile.getPeriodForecastLastMonths());
        record.setDefaultCycleLength(profile.getDefaultCycleLength());
        record.setIgnoreCycleLength(profile.getPeriodIgnoreCycleLength());
        startForecastSetting(record, 4);
    }

    /**
     * Period length may be 2..50 and is returned under request code 2. No description is set, so
     * it stays null.
     */
    private void editPeriodLength() {
        Profile profile = this.getModel().getProfile();
        StatEntry entry = new StatEntry();
        entry.setTitle(getString(R.string.period_length));
        entry.setMinValue(2);
        entry.setMaxValue(50);
        entry.setValue(profile.getPeriodLength());
        this.startDecimalValueInput(entry, 2);
    }

    /**
     * Each save method follows the same order: change the fields on the model's Profile, persist
     * only the named columns with updateProfile, reschedule notifications after the save, then set
     * the profile back into the model.
     */
    private void saveCycleLength(int cycleLength) {
        CalendarModel model = this.getModel();
        Profile profile = model.getProfile();
        profile.setCycleLength(cycleLength);
        model.updateProfile(profile, new String[]{"cycleLength"});
        getMainApplication().getNotificationScheduler().reschedule();
        model.setProfile(profile);
    }

    private void saveFertilityForecast(SubscriptionTier fertilityForecast, int fertilityForecastLastMonths, int fertilityIgnoreCycleLength) {
        CalendarModel model = this.getModel();
        Profile profile = model.getProfile();
        profile.setFertilityForecast(fertilityForecast);
        profile.setFertilityForecastLastMonths(fertilityForecastLastMonths);
        profile.setFertilityIgnoreCycleLength(fertilityIgnoreCycleLength);
        model.updateProfile(profile, new String[]{"fertilityForecast", "fertilityForecastLastMonths", "fertilityIgnoreCycleLength"});
        getMainApplication().getNotificationScheduler().reschedule();
        model.setProfile(profile);
    }

    private void saveLutealPhaseLength(int lutealPhaseLength) {
        CalendarModel model = this.getModel();
        Profile profile = model.getProfile();
        profile.setLutealPhaseLength(lutealPhaseLength);
        model.updateProfile(profile, new String[]{"lutealPhaseLength"});
        getMainApplication().getNotificationScheduler().reschedule();
        model.setProfile(profile);
    }

    /**
     * Same steps as the other save methods, plus a check of the previous period forecast before it
     * is overwritten.
     */
    private void savePeriodForecast(SubscriptionTier periodForecast, int periodForecastLastMonths, int periodIgnoreCycleLength) {
        CalendarModel model = this.getModel();
        Profile profile = model.getProfile();
        // Read before setPeriodForecast so the old and new values can be compared. Switching from
        // PLUS to any other tier resets both plus-forecast flags, while PLUS to PLUS leaves them
        // untouched.
        SubscriptionTier oldPeriodForecast = profile.getPeriodForecast();
        // Leaving the PLUS forecast turns off the settings that depend on it
        if (oldPeriodForecast == SubscriptionTier.PLUS && periodForecast != SubscriptionTier.PLUS) {
            UserSettings userSettings = model.getUserSettings();
            userSettings.setPlusForecastShown(false);
            userSettings.setPlusForecastMarked(false);
            model.saveUserSettings(userSettings, false);
        }
        profile.setPeriodForecast(periodForecast);
        profile.setPeriodForecastLastMonths(periodForecastLastMonths);
        profile.setPeriodIgnoreCycleLength(periodIgnoreCycleLength);
        model.updateProfile(profile, new String[]{"periodForecast", "periodForecastLastMonths", "periodIgnoreCycleLength"});
        getMainApplication().getNotificationScheduler().reschedule();
        model.setProfile(profile);
    }

    private void savePeriodLength(int periodLength) {
        CalendarModel model = this.getModel();
        Profile profile = model.getProfile();
        profile.setPeriodLength(periodLength);
        model.updateProfile(profile, new String[]{"periodLength"});
        getMainApplication().getNotificationScheduler().reschedule();
        model.setProfile(profile);
    }

    @Override
    public boolean onSupportNavigateUp() {
        closeActivity();
        return true;
    }

    public void closeActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are saved; a cancelled screen falls through to the refresh. Codes 1..3
        // read an int "result_value" with 0 as the default when the extra is absent, while codes 4
        // and 5 expect a serialized EntryHolder.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                this.saveCycleLength(data.getIntExtra("result_value", 0));
            } else if (requestCode == 2) {
                this.savePeriodLength(data.getIntExtra("result_value", 0));
            } else if (requestCode == 3) {
                this.saveLutealPhaseLength(data.getIntExtra("result_value", 0));
            } else if (requestCode == 4) {
                EntryHolder entry = (EntryHolder) data.getSerializableExtra("result_value");
                savePeriodForecast(entry.getForecast(), entry.getForecastLastMonths(), entry.getIgnoreCycleLength());
            } else if (requestCode == 5) {
                EntryHolder entry = (EntryHolder) data.getSerializableExtra("result_value");
                saveFertilityForecast(entry.getForecast(), entry.getForecastLastMonths(), entry.getIgnoreCycleLength());
            }
        }
        // Runs for every result, including cancels and request code 6, so the list reflects the
        // stored profile whenever the user comes back.
        this.adapter.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cycle_period_setting_list);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.cycle_period_length);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) this.findViewById(R.id.cycle_period_setting_listview);
        listView.setDividerHeight(0);
        adapter = new ConfigurationListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are SettingType values; a type without a branch here does nothing on tap.
                SettingType settingType = (SettingType) parent.getItemAtPosition(position);
                if (settingType == SettingType.CYCLE_LENGTH) {
                    editCycleLength();
                } else if (settingType == SettingType.PERIOD_LENGTH) {
                    editPeriodLength();
                } else if (settingType == SettingType.LUTEAL_PHASE_LENGTH) {
                    editLutealPhaseLength();
                } else if (settingType == SettingType.PERIOD_FORECAST) {
                    editPeriodForecast();
                } else if (settingType == SettingType.FERTILITY_FORECAST) {
                    editFertilityForecast();
                } else if (settingType == SettingType.CYCLE_DAY_NUMBERING) {
                    showCycleDayNumberingSetting();
                }
            }
        });
    }
}
