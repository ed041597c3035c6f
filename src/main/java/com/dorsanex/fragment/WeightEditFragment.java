/*
 * Edits the body weight stored for one date, chosen by setEntry before the view is built.
 * onViewCreated loads that date's weight, or the latest weight if the date has none, then sets the
 * unit radio buttons and pickers and wires unit changes and the plus/minus buttons. getWeight and
 * setWeight translate between the pickers and a single float in weightUnit, and every conversion,
 * step and save goes through them. The edit menu either saves the value or, after a confirmation
 * dialog, deletes it, and both paths report back to the main activity.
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
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.StonesAndPounds;
import com.dorsanex.model2.Weight;
import com.dorsanex.model2.WeightUnit;
import com.dorsanex.info.WeightUnitFormatter;
import com.dorsanex.model.CalendarModel;

public class WeightEditFragment extends GenericFragment {
    /**
     * Date whose weight is edited. It must be set through setEntry before onCreateOptionsMenu and
     * onViewCreated, which both look it up.
     */
    private SimpleDate entry;
    private TextView dummyWeightScaleTextView;
    private DecimalPicker majorWeightPicker;
    private TextView majorWeightScaleTextView;
    private DecimalPicker minorWeightPicker;
    private TextView minorWeightScaleTextView;
    private RadioButton kilogramRadioButton;
    private RadioButton poundRadioButton;
    private RadioButton stoneRadioButton;
    /**
     * Unit the pickers currently hold. getWeight, setWeight and updateUnitUi all branch on it, so
     * it must change together with the picker contents.
     */
    private WeightUnit weightUnit;

    /**
     * In STONE mode both pickers go into StonesAndPounds and come back as one total. Other units use
     * the major picker only.
     */
    private float getWeight() {
        // Picker values are cast to int here; in STONE mode both pickers use zero decimal places.
        if (weightUnit == WeightUnit.STONE) {
            StonesAndPounds stonesAndPounds = new StonesAndPounds((int) majorWeightPicker.getValue(), (int) minorWeightPicker.getValue());
            return stonesAndPounds.getTotalStones();
        } else {
            return majorWeightPicker.getValue();
        }
    }

    private void setWeight(float value) {
        if (weightUnit == WeightUnit.STONE) {
            // StonesAndPounds splits the total. The pounds picker's range of 0 to 13 covers the
            // pounds left below a whole stone.
            StonesAndPounds stonesAndPounds = new StonesAndPounds(value);
            majorWeightPicker.setValue(stonesAndPounds.getStones());
            minorWeightPicker.setValue(stonesAndPounds.getPounds());
        } else {
            majorWeightPicker.setValue(value);
            minorWeightPicker.setValue(0);
        }
    }

    private void updateUnitUi() {
        // STONE mode uses whole stones in the major picker plus the pounds picker, and it hides
        // the plus/minus row. Other units use the major picker alone, stepping by 0.1 with one
        // decimal place.
        if (weightUnit == WeightUnit.STONE) {
            majorWeightPicker.setStep(1);
            majorWeightPicker.setDecimalPlaces(0);
            minorWeightPicker.setVisibility(View.VISIBLE);
            minorWeightScaleTextView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.plus_minus_layout).setVisibility(View.GONE);
        } else {
            majorWeightPicker.setStep(0.1f);
            majorWeightPicker.setDecimalPlaces(1);
            minorWeightPicker.setVisibility(View.GONE);
            minorWeightScaleTextView.setVisibility(View.GONE);
            rootView.findViewById(R.id.plus_minus_layout).setVisibility(View.VISIBLE);
        }
        WeightUnitFormatter weightUnitFormatter = new WeightUnitFormatter(this.getActivity());
        majorWeightScaleTextView.setText(weightUnitFormatter.format(weightUnit));
        // The dummy label stays INVISIBLE, so it keeps its layout space without being drawn. Its
        // text is set to the same unit name.
        dummyWeightScaleTextView.setText(weightUnitFormatter.format(weightUnit));
    }

    /**
     * On yes, the stored weight is removed only if one exists, and onEntryDeleted is called either
     * way. On no, the dialog is simply dismissed.
     */
    public void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(R.string.delete_entry_warning);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                CalendarModel myModel = getDataStore();
                if (myModel.hasWeight(entry))
                    myModel.removeWeight(entry);
                getMainActivity().onEntryDeleted();
            }
        });
        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Any weight already stored for the date is removed first, so the new value in the current
     * unit replaces it.
     */
    public void saveWeight() {
        CalendarModel myModel = this.getDataStore();
        // save weight value
        Weight weight = Weight.fromUnit(getWeight(), weightUnit);
        if (myModel.hasWeight(entry))
            myModel.removeWeight(entry);
        myModel.saveWeight(entry, weight);

        getMainActivity().onEntrySaved();
    }

    public void setEntry(SimpleDate entry) {
        this.entry = entry;
    }

    /**
     * Adds to the combined total. In STONE mode this is the StonesAndPounds total, not the major
     * picker alone.
     */
    private void addToWeight(float toAdd) {
        // Example outside STONE mode: 72.4 kg plus 1 reads 72.4 through getWeight and writes 73.4
        // back through setWeight.
        float weight = getWeight();
        weight += toAdd;
        setWeight(weight);
    }

    /**
     * Makes the same one-unit step as the plus/minus buttons wired in onViewCreated, for callers
     * that pass the clicked view.
     */
    public void minus1(View currentButton) {
        addToWeight(-1);
    }

    public void plus1(View currentButton) {
        addToWeight(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weight, container, false);
        this.setHasOptionsMenu(true);

        this.rootView = view;

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.edit_parameter, menu);

        CalendarModel myModel = this.getDataStore();
        // The remove action is hidden when the date has no stored weight, so delete is offered
        // only for an existing entry.
        if (!myModel.hasWeight(entry)) {
            menu.setGroupVisible(R.id.group_remove_parameter, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save_parameter) {
            this.saveWeight();
        } else if (id == R.id.action_remove_parameter) {
            this.confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(this.getResources().getColor(R.color.white));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.weight);

        this.getCompatActivity().setSupportActionBar(toolbar);
        this.getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dummyWeightScaleTextView = (TextView) view.findViewById(R.id.dummy_weightscale_textview);
        dummyWeightScaleTextView.setVisibility(View.INVISIBLE);
        majorWeightPicker = (DecimalPicker) view.findViewById(R.id.major_weight_editview);
        // The major picker covers 0 to 999 and starts with 0.1 steps; updateUnitUi replaces the
        // step and decimals in STONE mode.
        majorWeightPicker.setMinValue(0);
        majorWeightPicker.setMaxValue(999);
        majorWeightPicker.setStep(0.1f);
        majorWeightPicker.setDecimalPlaces(1);
        majorWeightScaleTextView = (TextView) view.findViewById(R.id.major_weightscale_textview);
        minorWeightPicker = (DecimalPicker) view.findViewById(R.id.minor_weight_editview);
        minorWeightPicker.setMinValue(0);
        // The pounds picker takes whole numbers from 0 to 13 and is shown only in STONE mode.
        minorWeightPicker.setMaxValue(13);
        minorWeightPicker.setStep(1f);
        minorWeightPicker.setDecimalPlaces(0);
        minorWeightScaleTextView = (TextView) view.findViewById(R.id.minor_weightscale_textview);
        kilogramRadioButton = (RadioButton) view.findViewById(R.id.kilogram_radiobutton);
        poundRadioButton = (RadioButton) view.findViewById(R.id.pound_radiobutton);
        stoneRadioButton = (RadioButton) view.findViewById(R.id.stone_radiobutton);

        CalendarModel myModel = this.getDataStore();
        Weight weight = myModel.getWeightValue(entry);
        // A date with no stored weight starts from getLatestWeight(), and takes both its value
        // and its unit from it.
        if (weight == null) {
            weight = myModel.getLatestWeight();
        }
        // updateUnitUi runs before setWeight, so the pickers already carry the unit's step and
        // decimal places when the value is set.
        weightUnit = weight.getUnit();
        updateUnitUi();
        setWeight(weight.getValue());

        // The radio buttons are checked before their listeners are attached below, so this initial
        // selection does not trigger a conversion.
        if (weightUnit == WeightUnit.KILOGRAM) {
            kilogramRadioButton.setChecked(true);
        } else if (weightUnit == WeightUnit.POUND) {
            poundRadioButton.setChecked(true);
        } else if (weightUnit == WeightUnit.STONE) {
            stoneRadioButton.setChecked(true);
        }

        // Converts the entered value into the newly selected unit.
        class UnitChangeListener implements CompoundButton.OnCheckedChangeListener {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The current picker value is read in the old unit still held in weightUnit and
                // then converted. The target unit comes from whichever button is checked now, not
                // from isChecked. If no button is checked, the weight stays in its old unit.
                Weight newWeight = Weight.fromUnit(getWeight(), weightUnit);
                if (kilogramRadioButton.isChecked()) {
                    newWeight = newWeight.convertTo(WeightUnit.KILOGRAM);
                } else if (poundRadioButton.isChecked()) {
                    newWeight = newWeight.convertTo(WeightUnit.POUND);
                } else if (stoneRadioButton.isChecked()) {
                    newWeight = newWeight.convertTo(WeightUnit.STONE);
                }
                // weightUnit changes before updateUnitUi and setWeight, because both branch on it.
                weightUnit = newWeight.getUnit();
                updateUnitUi();
                setWeight(newWeight.getValue());
            }
        }

        UnitChangeListener unitChangeListener = new UnitChangeListener();
        kilogramRadioButton.setOnCheckedChangeListener(unitChangeListener);
        poundRadioButton.setOnCheckedChangeListener(unitChangeListener);
        stoneRadioButton.setOnCheckedChangeListener(unitChangeListener);
        Button minus1Button = (Button) view.findViewById(R.id.weight_minus1);
        minus1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToWeight(-1.0f);
            }
        });
        Button plus1Button = (Button) view.findViewById(R.id.weight_plus1);
        plus1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToWeight(1.0f);
            }
        });

        this.hideAds();
    }
}
