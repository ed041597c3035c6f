/*
 * Lets the user enter a height either in centimetres or in feet and inches, then returns it to the
 * caller as a Measurement. The starting value comes from the "height" intent extra, or for a new
 * entry from a default built from user settings. The unit field decides how the two pickers are
 * read and filled. The major picker holds centimetres or feet, and the minor picker holds inches
 * and is shown only in INCH mode. readHeight copies the pickers into height, and showHeight does
 * the reverse. Switching the radio buttons reads, converts, relabels and shows again. Save and
 * delete both finish with RESULT_OK, and up navigation finishes with RESULT_CANCELED.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.info.HeightUnitFormatter;
import com.dorsanex.model2.FeetInches;
import com.dorsanex.model2.LengthUnit;
import com.dorsanex.model2.Measurement;

public class HeightActivity extends GenericAppCompatActivity {

    private TextView dummyHeightScale;

    private TextView majorHeightLabel;

    private DecimalPicker majorHeightPicker;

    private RadioButton centimeterButton;

    private RadioButton inchButton;

    private DecimalPicker minorHeightPicker;

    private TextView minorHeightLabel;

    /**
     * Kept equal to height.getUnit() after setup and after every unit switch. readHeight,
     * showHeight and updateUnitLabels all branch on it.
     */
    private LengthUnit unit;

    /**
     * The measurement being edited. readHeight writes the picker values into this same object and
     * returns it.
     */
    private Measurement height;

    /**
     * True only when the starting intent carried a height. It controls whether the delete group is
     * shown in the menu.
     */
    private boolean hasExistingHeight;

    /**
     * In INCH mode the two pickers are combined into total feet, which the measurement stores in
     * centimetres. Example: 5 ft and 7 in give 5.58 ft.
     */
    private Measurement readHeight() {
        if (unit == LengthUnit.INCH) {
            FeetInches feetInches = new FeetInches((int) majorHeightPicker.getValue(), (int) minorHeightPicker.getValue());
            height.setValue(feetInches.getTotalFeet());
            return height;
        }
        else {
            height.setValue(majorHeightPicker.getValue());
            return height;
        }
    }

    private void updateUnitLabels() {
        Log.d("HeightActivity", unit.toString());
        // Both branches set step 1 with no decimals and hide the plus/minus layout. They differ
        // only in whether the inches picker and its label are visible.
        if (unit == LengthUnit.INCH) {
            majorHeightPicker.setStep(1);
            majorHeightPicker.setDecimalPlaces(0);
            minorHeightPicker.setVisibility(View.VISIBLE);
            minorHeightLabel.setVisibility(View.VISIBLE);
            findViewById(R.id.plus_minus_layout).setVisibility(View.GONE);
        } else {
            majorHeightPicker.setStep(1);
            majorHeightPicker.setDecimalPlaces(0);
            minorHeightPicker.setVisibility(View.GONE);
            minorHeightLabel.setVisibility(View.GONE);
            findViewById(R.id.plus_minus_layout).setVisibility(View.GONE);
        }
        HeightUnitFormatter formatter = new HeightUnitFormatter(this);
        majorHeightLabel.setText(formatter.getUnitLabel(unit));
        // In INCH mode the major picker holds whole feet, so its label shows the FEET unit label
        // instead of the inch one.
        if (unit == LengthUnit.INCH) {
            majorHeightLabel.setText(formatter.getUnitLabel(LengthUnit.FEET));
        }
        dummyHeightScale.setText(formatter.getUnitLabel(unit));
    }

    private void showHeight(float height) {
        if (unit == LengthUnit.INCH) {
            // FeetInches splits the value into whole feet and remaining inches, one per picker.
            FeetInches feetInches = new FeetInches(height);
            majorHeightPicker.setValue(feetInches.getFeet());
            minorHeightPicker.setValue(feetInches.getInches());
        }
        else {
            majorHeightPicker.setValue(height);
            // Outside INCH mode the inches picker is hidden and set back to 0.
            minorHeightPicker.setValue(0.0F);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        cancel();
        return true;
    }

    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The measurement read from the pickers is still returned. The caller tells delete from save
     * only by extra_value being 0 here and 1 in saveHeight.
     */
    public void deleteHeight() {
        Intent returnIntent = new Intent();
        height = readHeight();
        returnIntent.putExtra("result_value", height);
        returnIntent.putExtra("extra_value", 0);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void saveHeight() {
        Intent returnIntent = new Intent();
        height = readHeight();
        returnIntent.putExtra("result_value", height);
        returnIntent.putExtra("extra_value", 1);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.height);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.height);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dummyHeightScale = (TextView) findViewById(R.id.dummy_heightscale_textview);
        dummyHeightScale.setVisibility(View.INVISIBLE);

        majorHeightPicker = (DecimalPicker) findViewById(R.id.major_height_editview);
        // The major picker allows whole numbers from 0 to 300, which must hold both centimetres
        // and feet.
        majorHeightPicker.setMinValue(0);
        majorHeightPicker.setMaxValue(300);
        majorHeightPicker.setStep(1);
        majorHeightPicker.setDecimalPlaces(0);
        majorHeightLabel = (TextView) findViewById(R.id.major_heightscale_textview);

        minorHeightPicker = (DecimalPicker) findViewById(R.id.minor_height_editview);
        minorHeightPicker.setMinValue(0);
        // The minor picker runs from 0 to 11, the inches left over within one foot.
        minorHeightPicker.setMaxValue(11);
        minorHeightPicker.setStep(1);
        minorHeightPicker.setDecimalPlaces(0);
        minorHeightLabel = (TextView) findViewById(R.id.minor_heightscale_textview);

        centimeterButton = (RadioButton) findViewById(R.id.centimeter_radiobutton);
        inchButton = (RadioButton) findViewById(R.id.inch_radiobutton);

        Intent startingIntent = getIntent();
        height = (Measurement) startingIntent.getSerializableExtra("height");
        if (height == null) {// add new entry
            Log.d("HeightActivity", "heightIsNull");
            // For a new entry the unit comes from the user settings and falls back to
            // LengthUnit.getDefault() when none is set. The starting value is
            // LengthUnit.getDefault().getScale().
            LengthUnit currentUnit = getModel().getUserSettings().getLengthUnit();
            if (currentUnit == null) {
                currentUnit = LengthUnit.getDefault();
            }
            height = Measurement.of(LengthUnit.getDefault().getScale(), currentUnit);
        }
        else {
            hasExistingHeight = true;
        }
        Log.d("HeightActivity", height.toString());
        unit = height.getUnit();
        updateUnitLabels();
        showHeight(height.getValueInUnit());
        // Only CENTIMETER and INCH check a radio button. Any other unit leaves both buttons
        // unchecked.
        if (unit == LengthUnit.CENTIMETER) {
            centimeterButton.setChecked(true);
        }
        else if (unit == LengthUnit.INCH) {
            inchButton.setChecked(true);
        }
        CompoundButton.OnCheckedChangeListener unitCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The pickers are read before the unit changes, so the value shown in the old unit
                // is what withUnit converts.
                height = readHeight();
                if (centimeterButton.isChecked()) {
                    height = height.withUnit(LengthUnit.CENTIMETER);
                } else if (inchButton.isChecked()) {
                    height = height.withUnit(LengthUnit.INCH);
                }
                unit = height.getUnit();
                updateUnitLabels();
                showHeight(height.getValueInUnit());
            }
        };
        centimeterButton.setOnCheckedChangeListener(unitCheckedListener);
        inchButton.setOnCheckedChangeListener(unitCheckedListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.set_menu, menu);
        if (hasExistingHeight) { // only an existing height can be deleted
            menu.setGroupVisible(R.id.group_delete, true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_set) {
            saveHeight();
        } else if (itemId == R.id.action_delete) {
            deleteHeight();
        }
        // The event is still passed to the superclass after set or delete is handled, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

}
