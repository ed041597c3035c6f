/*
 * Settings screen for choosing the temperature and weight units. onViewCreated reads the stored
 * units, falls back to each enum's default when one is null, and checks the matching radio button.
 * The save menu item calls save(), which copies the checked buttons back into the settings, stores
 * them and pops the back stack.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.model2.TemperatureUnit;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.model2.WeightUnit;

public class MeasureUnitFragment extends GenericFragment {
    private RadioButton celsiusButton, fahrenheitButton, kilogramButton, poundButton, stoneButton;

    public void save() {
        UserSettings userSettings = getDataStore().getUserSettings();
        // Each button is tested on its own. If no button in a group is checked, the stored unit
        // for that group is left as it was, and a later line would override an earlier one in the
        // same group.
        if (celsiusButton.isChecked()) userSettings.setTemperatureUnit(TemperatureUnit.CELSIUS);
        if (fahrenheitButton.isChecked()) userSettings.setTemperatureUnit(TemperatureUnit.FAHRENHEIT);
        if (kilogramButton.isChecked()) userSettings.setWeightUnit(WeightUnit.KILOGRAM);
        if (poundButton.isChecked()) userSettings.setWeightUnit(WeightUnit.POUND);
        if (stoneButton.isChecked()) userSettings.setWeightUnit(WeightUnit.STONE);
        // Passes true here, whereas the backup screen passes false when it updates the settings.
        getDataStore().updateSettings(userSettings, true);
        popBackStack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Adds the action_save item that onOptionsItemSelected turns into a call to save().
        menuInflater.inflate(R.menu.save_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentView, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.measure_unit_setting, parentView, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // After saving, the item is still handed to the superclass, whose result is returned.
        if (menuItem.getItemId() == R.id.action_save) {
            save();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.measure_units);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        celsiusButton = view.findViewById(R.id.celsius_radiobutton);
        fahrenheitButton = view.findViewById(R.id.fahrenheit_radiobutton);
        kilogramButton = view.findViewById(R.id.kilogram_radiobutton);
        poundButton = view.findViewById(R.id.pound_radiobutton);
        stoneButton = view.findViewById(R.id.stone_radiobutton);

        UserSettings settings = getDataStore().getUserSettings();

        TemperatureUnit tu = settings.getTemperatureUnit();
        // A null stored unit is shown as the default, so saving without changes writes that
        // default out.
        if (tu == null) tu = TemperatureUnit.getDefault();
        // A unit not matched by these branches leaves both temperature buttons unchecked, and
        // save() then keeps the stored value.
        if (tu == TemperatureUnit.CELSIUS) celsiusButton.setChecked(true);
        else if (tu == TemperatureUnit.FAHRENHEIT) fahrenheitButton.setChecked(true);

        WeightUnit wu = settings.getWeightUnit();
        if (wu == null) wu = WeightUnit.getDefault();
        if (wu == WeightUnit.KILOGRAM) kilogramButton.setChecked(true);
        else if (wu == WeightUnit.POUND) poundButton.setChecked(true);
        else if (wu == WeightUnit.STONE) stoneButton.setChecked(true);

        // Calls the base-class hideAds before the screen is shown.
        hideAds();
    }
}
