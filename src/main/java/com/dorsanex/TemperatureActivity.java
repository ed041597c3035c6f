/*
 * Edits the basal temperature for one date using a decimal picker, step buttons of 0.1 and 1, and
 * Celsius and Fahrenheit radio buttons. temperatureScale holds the unit that the picker's number
 * is expressed in. The shared scale listener converts the shown value whenever the checked button
 * changes, and saving pairs the picker value with that unit. Saving replaces any existing reading
 * for the date, and delete removes it after a confirmation dialog. onCreate sets date, the views
 * and temperatureScale, and every handler reads them.
 */
package com.dorsanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Temperature;
import com.dorsanex.model2.TemperatureUnit;

/**
 * TemperatureActivity
 * 
 * Screen to enter or change basal temperature.
 */
public class TemperatureActivity extends GenericAppCompatActivity {
	private SimpleDate date;
	private DecimalPicker temperaturePicker;
	private TextView scaleLabel;
	/**
	 * Only onCreate and the scale listener change this, and it always matches the unit of the
	 * number in the picker.
	 */
	private TemperatureUnit temperatureScale;
	private RadioButton celsiusButton;
	private RadioButton fahrenheitButton;

	/**
	 * Adds delta to the current picker value; for example, 36.50 with minus01 gives about 36.40,
	 * shown to two decimals.
	 */
	private void adjustTemperature(float delta) {
		temperaturePicker.setValue(temperaturePicker.getValue() + delta);
	}

	private void updateScaleLabel() {
		scaleLabel.setText(temperatureScale.getSymbol());
	}

	@Override
	public boolean onSupportNavigateUp() {
		this.cancel();
		return true;
	}
	
	/**
	 * cancel
	 */
	public void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * showDeleteConfirmDialog
	 */
	public void showDeleteConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_entry_warning);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deleting calls removeTemperature only when the date already has a reading.
				// Otherwise it just returns RESULT_OK.
				CalendarModel model = getModel();
				if (model.hasTemperature(date)) {
					model.removeTemperature(date);
				}

				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * saveTemperature
	 */
	public void saveTemperature() {
		// The picker value is in the currently selected unit, so it is paired with
		// temperatureScale here. When the date already has a reading, removeTemperature runs first,
		// as in the delete path, and then saveTemperature.
		CalendarModel model = this.getModel();
		Temperature newTemp = Temperature.fromUnit(temperaturePicker.getValue(), this.temperatureScale);

		if (model.hasTemperature(date)) {
			model.removeTemperature(date);
		}

		model.saveTemperature(date, newTemp);
		
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The four step methods take a View so they fit the click-handler signature; all of them go
	 * through adjustTemperature.
	 */
	public void minus01(View view) {
		adjustTemperature(-0.1f);
	}

	public void minus1(View view) {
		adjustTemperature(-1f);
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.temperature);

        final Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.bmt);
        this.setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		temperaturePicker = (DecimalPicker) findViewById(R.id.temperature_editview);
		// The picker is disabled, and the code changes its value only through setValue.
		temperaturePicker.setEnabled(false);
		scaleLabel = (TextView) findViewById(R.id.temperaturescale_textview);
		celsiusButton = (RadioButton) findViewById(R.id.celsius_radiobutton);
		fahrenheitButton = (RadioButton) findViewById(R.id.fahrenheit_radiobutton);

		// The range 0 to 999 in steps of 0.01 holds readings in either unit, and two decimal
		// places are shown.
		temperaturePicker.setMinValue(0);
		temperaturePicker.setMaxValue(999);
		temperaturePicker.setStep(0.01f);
		temperaturePicker.setDecimalPlaces(2);

		// get date from extras
		date = SimpleDate.fromKey((Integer) this.getIntent().getSerializableExtra("date"));
		Temperature value = this.getModel().getTemperatureValue(this.date);
		// With no reading for this date, getLatestTemperature supplies the starting value and unit.
		if (value == null) {
			value = this.getModel().getLatestTemperature();
		}
		// No null check follows the fallback, so getLatestTemperature is relied on to return a
		// value here.
		temperatureScale = value.getUnit();

		temperaturePicker.setValue(value.getValue());

		// Both buttons are checked before the listeners are attached at the end of onCreate, so
		// this initial check does not trigger a conversion.
		if (value.getUnit() == TemperatureUnit.CELSIUS) {
			celsiusButton.setChecked(true);
		}
		
		if (value.getUnit() == TemperatureUnit.FAHRENHEIT) {
			fahrenheitButton.setChecked(true);
		}

		updateScaleLabel();

		// The listener reads which button is checked rather than isChecked, and it always converts
		// from temperatureScale. So a second callback, arriving after the unit has already
		// switched, converts to the same unit it is already in.
		class ScaleCheckedListener implements CompoundButton.OnCheckedChangeListener {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Temperature currentValue = Temperature.fromUnit(temperaturePicker.getValue(), temperatureScale);

				Temperature newValue = currentValue;
				if (celsiusButton.isChecked()) {
					newValue = currentValue.convertTo(TemperatureUnit.CELSIUS);
				}
				if (fahrenheitButton.isChecked()) {
					newValue = currentValue.convertTo(TemperatureUnit.FAHRENHEIT);
				}

				temperaturePicker.setValue(newValue.getValue());
				// The unit is updated only after the converted value is in the picker, so
				// saveTemperature pairs the number with its matching unit.
				temperatureScale = newValue.getUnit();
				updateScaleLabel();
			}
		}

		ScaleCheckedListener scaleCheckedListener = new ScaleCheckedListener();
		celsiusButton.setOnCheckedChangeListener(scaleCheckedListener);
		fahrenheitButton.setOnCheckedChangeListener(scaleCheckedListener);

		showAds(this.getString(R.string.admob_banner_unit_id), getString(R.string.fb_banner_all_tabs_unit_id), getString(R.string.fb_native_all_id), true, getString(R.string.admob_native_advanced), core.shared.ads.NativeAdHelper.AdSize.LARGE);
	}

	/**
	 * onCreateOptionsMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.edit_parameter, menu);
		// The remove option is offered only when the date already has a stored reading.
		if (!this.getModel().hasTemperature(this.date)) {
			menu.setGroupVisible(R.id.group_remove_parameter, false);
		}
		return true;
	}

	/**
	 * onOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int itemId = item.getItemId();
		if (itemId == R.id.action_save_parameter) {
			this.saveTemperature();
		} else if (itemId == R.id.action_remove_parameter) {
			this.showDeleteConfirmDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	public void plus01(View view) {
		adjustTemperature(0.1f);
	}

	public void plus1(View view) {
		adjustTemperature(1f);
	}
}
