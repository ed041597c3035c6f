/*
 * Edits the blood pressure reading stored for one date in the CalendarModel returned by
 * getDataStore. setParameter must supply the date before the view is created. onViewCreated fills
 * three whole-number pickers from the stored reading, or from the store's default reading, and
 * onCreateOptionsMenu offers the remove action only when a reading exists. The save action turns
 * the picker values into a BloodPressure and replaces the stored entry. The remove action first
 * asks for confirmation, and both paths end by notifying the main activity.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.type.BloodPressure;
import com.dorsanex.model2.SimpleDate;

public class BloodPressureEditor extends GenericFragment {
	private DecimalPicker systolicPicker;
	private DecimalPicker diastolicPicker;
	private DecimalPicker pulsePicker;
	/**
	 * Date whose reading is edited, assigned through setParameter. Every lookup, save and removal
	 * reads it, so it must be set before the fragment's view and menu are built.
	 */
	private SimpleDate parameter;
	
	public void confirmRemove() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		alertDialogBuilder.setMessage(R.string.delete_entry_warning);
		alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs only on the Yes button. The main activity is told about the removal even
				// when no reading was stored for the date.
				CalendarModel model = getDataStore();
				if (model.hasBloodPressure(parameter))
					model.removeBloodPressure(parameter);
				getMainActivity().onParameterRemoved();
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

	public void saveValue() {
		CalendarModel model = getDataStore();
		// Any stored reading is removed first, so saveBloodPressure is reached with no entry left
		// for the date.
		if (model.hasBloodPressure(parameter))
			model.removeBloodPressure(parameter);
		// The (int) casts truncate the picker floats. With step 1 and no decimal places, as set in
		// onViewCreated, a shown 120 arrives as 120.
		BloodPressure value = new BloodPressure((int) systolicPicker.getValue(),
				(int) diastolicPicker.getValue(), (int) pulsePicker.getValue());
		model.saveBloodPressure(parameter, value);
		getMainActivity().onParameterSaved();
	}
	
	public void setParameter(SimpleDate parameter) {
		this.parameter = parameter;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(MenuIds.edit_parameter, menu);
		// Without a stored reading there is nothing to delete, so the remove group is hidden.
		if (!getDataStore().hasBloodPressure(parameter)) {
			menu.setGroupVisible(R.id.group_remove_parameter, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.blood_pressure, container, false);

		setHasOptionsMenu(true);
		
		this.rootView = view;
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_save_parameter) {
			saveValue();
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
		toolbar.setTitle(R.string.blood_pressure);
		getCompatActivity().setSupportActionBar(toolbar);
		getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		systolicPicker = (DecimalPicker) view
				.findViewById(R.id.systolic_editview);
		// All three pickers take whole numbers from 0 to 200 in steps of 1.
		systolicPicker.setMinValue(0);
		systolicPicker.setMaxValue(200);
		systolicPicker.setStep(1);
		systolicPicker.setDecimalPlaces(0);
		diastolicPicker = (DecimalPicker) view
				.findViewById(R.id.diastolic_editview);
		diastolicPicker.setMinValue(0);
		diastolicPicker.setMaxValue(200);
		diastolicPicker.setStep(1);
		diastolicPicker.setDecimalPlaces(0);
		pulsePicker = (DecimalPicker) view.findViewById(R.id.pulse_editview);
		pulsePicker.setMinValue(0);
		pulsePicker.setMaxValue(200);
		pulsePicker.setStep(1);
		pulsePicker.setDecimalPlaces(0);
		
		BloodPressure bloodPressure;
		// A date without a reading starts from the store's default reading rather than from the
		// pickers' minimum.
		if (getDataStore().hasBloodPressure(parameter))
			bloodPressure = getDataStore().getBloodPressureValue(parameter);
		else
			bloodPressure = getDataStore().getBloodPressureDefault();
		systolicPicker.setValue(bloodPressure.getSystolic());
		diastolicPicker.setValue(bloodPressure.getDiastolic());
		pulsePicker.setValue(bloodPressure.getPulse());

		hideAds();
	}
}
