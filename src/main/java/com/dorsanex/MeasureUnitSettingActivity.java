/*
 * Lets the user pick temperature and weight units. onCreate checks the radio buttons that match
 * the stored user settings, and the save menu item copies the checked units back and closes the
 * screen. Leaving through the up arrow or cancelRecord closes the screen without saving.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.TemperatureUnit;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.model2.WeightUnit;

public class MeasureUnitSettingActivity extends GenericAppCompatActivity {

	private RadioButton celsiusButton;
	private RadioButton fahrenheitButton;
	private RadioButton kilogramButton;
	private RadioButton poundButton;
	private RadioButton stoneButton;

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

    public void saveMeasureUnits() {
    	UserSettings settings = getModel().getUserSettings();
    	// Each checked button sets the unit for its group, so a group with no checked button keeps
    	// its old unit; the settings are written with updateSettings(settings, true) before the
    	// screen finishes.
    	if (celsiusButton.isChecked()) {
    		settings.setTemperatureUnit(TemperatureUnit.CELSIUS);
    	}
    	if (fahrenheitButton.isChecked()) {
    		settings.setTemperatureUnit(TemperatureUnit.FAHRENHEIT);
    	}
    	if (kilogramButton.isChecked()) {
    		settings.setWeightUnit(WeightUnit.KILOGRAM);
    	}
    	if (poundButton.isChecked()) {
    		settings.setWeightUnit(WeightUnit.POUND);
    	}
    	if (stoneButton.isChecked()) {
    		settings.setWeightUnit(WeightUnit.STONE);
    	}
    	getModel().updateSettings(settings, true);
    	finish();
    }
    
	public void cancelRecord(View view) {
		// Closes the screen without writing any unit.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measure_unit_setting);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.measure_units);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		celsiusButton = (RadioButton) findViewById(R.id.celsius_radiobutton);
		fahrenheitButton = (RadioButton) findViewById(R.id.fahrenheit_radiobutton);
		kilogramButton = (RadioButton) findViewById(R.id.kilogram_radiobutton);
		poundButton = (RadioButton) findViewById(R.id.pound_radiobutton);
		stoneButton = (RadioButton) findViewById(R.id.stone_radiobutton);

		UserSettings settings = getModel().getUserSettings();
		TemperatureUnit temperatureUnit = settings.getTemperatureUnit();
		// A missing unit falls back to the type's default before a button is chosen; a unit that
		// matches no button leaves its whole group unchecked.
		if (temperatureUnit == null) {
			temperatureUnit = TemperatureUnit.getDefault();
		}		
		if (temperatureUnit == TemperatureUnit.CELSIUS) {
			celsiusButton.setChecked(true);
		} else if (temperatureUnit == TemperatureUnit.FAHRENHEIT) {
			fahrenheitButton.setChecked(true);
		}
		WeightUnit weightUnit = settings.getWeightUnit();
		if (weightUnit == null) {
			weightUnit = WeightUnit.getDefault();
		}
		if (weightUnit == WeightUnit.KILOGRAM) {
			kilogramButton.setChecked(true);
		} else if (weightUnit == WeightUnit.POUND) {
			poundButton.setChecked(true);
		} else if (weightUnit == WeightUnit.STONE) {
			stoneButton.setChecked(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.save_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			saveMeasureUnits();
		}
		// The item is still passed to the superclass after saving.
		return super.onOptionsItemSelected(item);
	}
}
