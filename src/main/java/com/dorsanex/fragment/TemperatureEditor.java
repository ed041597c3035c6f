/*
 * Edits the temperature stored for one date, keeping both the number and its unit. onViewCreated
 * loads the stored value, or the latest temperature when the date has none, into a disabled
 * DecimalPicker. The number then changes only through four step buttons and through unit
 * conversion. The scale field tracks the unit the shown number is in. The Celsius and Fahrenheit
 * radio buttons convert the number and update scale, and saveTemperature stores the number in that
 * unit. setParameter must supply the date before the view and menu are built.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Temperature;
import com.dorsanex.model2.TemperatureUnit;

public class TemperatureEditor extends GenericFragment {
	private DecimalPicker temperaturePicker;
	private TextView scaleText;
	private RadioButton celsiusButton;
	private RadioButton fahrenheitButton;
	private SimpleDate parameter;
	/**
	 * Unit of the value currently in the picker. It is set on load, replaced by each conversion
	 * and read when saving, so it has to match the shown number.
	 */
	private TemperatureUnit scale;
	
	/**
	 * Adds to the current picker value. For example, 36.50 with an amount of 0.1 becomes about
	 * 36.60, which the picker shows with two decimals.
	 */
	private void adjustTemperature(float amount) {
		temperaturePicker.setValue(temperaturePicker.getValue() + amount);
	}
	
	private void updateScaleText() {
		scaleText.setText(scale.getSymbol());
	}

	public void confirmRemove() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		alertDialogBuilder.setMessage(R.string.delete_entry_warning);
		alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CalendarModel model = getDataStore();
				// The main activity is notified only when an entry existed and was removed. For a
				// date with no temperature, the dialog closes and nothing else is done.
				if (model.hasTemperature(parameter)) {
					model.removeTemperature(parameter);
					getMainActivity().onParameterRemoved();
				}
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialogBuilder.show();
	}

	public void saveTemperature() {
		CalendarModel model = getDataStore();
		// Built from the current scale before any removal, so the entry is saved in whatever unit
		// is shown at save time.
		Temperature value = Temperature.fromUnit(temperaturePicker.getValue(), scale);
		if (model.hasTemperature(parameter))
			model.removeTemperature(parameter);
		model.saveTemperature(parameter, value);
		getMainActivity().onParameterSaved();
	}
	
	public void setParameter(SimpleDate parameter) {
		this.parameter = parameter;
	}

	/**
	 * Steps by the same amount as the minus-0.1 button wired in onViewCreated. minus1, plus01 and
	 * plus1 likewise match their buttons.
	 */
	public void minus01(View view) {
		adjustTemperature(-0.1f);
	}

	public void minus1(View view) {
		adjustTemperature(-1);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(MenuIds.edit_parameter, menu);
		// Remove is offered only when a temperature is stored for the date.
		if (!getDataStore().hasTemperature(parameter)) {
			menu.setGroupVisible(R.id.group_remove_parameter, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.temperature, container, false);

		setHasOptionsMenu(true);
		
		this.rootView = view;
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_save_parameter) {
			saveTemperature();
		} else if (itemId == R.id.action_remove_parameter) {
			confirmRemove();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		view.findViewById(R.id.background).setBackgroundColor(
				getResources().getColor(R.color.white));
		
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.bmt);
		getCompatActivity().setSupportActionBar(toolbar);
		getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		temperaturePicker = (DecimalPicker) view
				.findViewById(R.id.temperature_editview);
		temperaturePicker.setEnabled(false);
		scaleText = (TextView) view.findViewById(R.id.temperaturescale_textview);
		celsiusButton = (RadioButton) view.findViewById(R.id.celsius_radiobutton);
		fahrenheitButton = (RadioButton) view.findViewById(R.id.fahrenheit_radiobutton);
		
		temperaturePicker.setMinValue(0);
		temperaturePicker.setMaxValue(999);
		temperaturePicker.setStep(0.01f);
		temperaturePicker.setDecimalPlaces(2);
		
		Temperature temperature = getDataStore().getTemperatureValue(parameter);
		// When the date has no entry, the latest temperature supplies the starting number and
		// unit. That fallback must not be null, since getUnit is called on it next.
		if (temperature == null)
			temperature = getDataStore().getLatestTemperature();
		scale = temperature.getUnit();

		temperaturePicker.setValue(temperature.getValue());
		
		// Only the radio button for the loaded unit is checked. These checks run before the
		// listener is attached below, so loading does not trigger a conversion.
		if (temperature.getUnit() == TemperatureUnit.CELSIUS) {
			celsiusButton.setChecked(true);
		}

		if (temperature.getUnit() == TemperatureUnit.FAHRENHEIT) {
			fahrenheitButton.setChecked(true);
		}
		
		updateScaleText();
		
		// Converts the shown value into the newly selected scale
		class TemperatureChangeListener implements CompoundButton.OnCheckedChangeListener {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the number in the old unit from scale, converts it to whichever button is
				// now checked, then stores the result's unit back into scale. Because the listener
				// sits on both buttons, it can run twice for one switch, and the second run starts
				// from the already updated scale.
				Temperature temperature = Temperature.fromUnit(temperaturePicker.getValue(), scale);
				if (celsiusButton.isChecked())
					temperature = temperature.convertTo(TemperatureUnit.CELSIUS);
				if (fahrenheitButton.isChecked())
					temperature = temperature.convertTo(TemperatureUnit.FAHRENHEIT);
				temperaturePicker.setValue(temperature.getValue());
				scale = temperature.getUnit();
				updateScaleText();
			}
		}
		
		TemperatureChangeListener temperatureChangeListener = new TemperatureChangeListener();
		celsiusButton.setOnCheckedChangeListener(temperatureChangeListener);
		fahrenheitButton.setOnCheckedChangeListener(temperatureChangeListener);

		((Button)view.findViewById(R.id.temperature_minus1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustTemperature(-1);
			}
		});

		((Button)view.findViewById(R.id.temperature_minus01)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustTemperature(-0.1f);
			}
		});

		((Button)view.findViewById(R.id.temperature_plus1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustTemperature(1);
			}
		});

		((Button)view.findViewById(R.id.temperature_plus01)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustTemperature(0.1f);
			}
		});

		hideAds();
	}

	public void plus01(View view) {
		adjustTemperature(0.1f);
	}

	public void plus1(View view) {
		adjustTemperature(1);
	}

}
