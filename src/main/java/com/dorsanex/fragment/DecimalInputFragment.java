/*
 * Integer picker screen for one numeric setting. It receives a StatEntry and a key through
 * GenericFragment and configures a DecimalPicker with minimum sortOrder, maximum count and initial
 * value total, in whole steps. Choosing the set menu action reports the picked int and the key to
 * the host activity, then pops the back stack. Call order matters: onAttach stores the listener,
 * onCreateView reads the params, onViewCreated creates the picker, and saveValue needs both the
 * listener and the picker.
 */
package com.dorsanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.view.StatEntry;

public class DecimalInputFragment extends GenericFragment {
    private String settingKey;
    private StatEntry inputSettings;
    private DecimalPicker decimalPicker;
    private ValueSelectionListener listener;

    /**
     * Sends the picker's value with the key given by the caller, so one host listener can tell
     * which setting changed, then closes this screen.
     */
    public void saveValue() {
        listener.onValueSelected(decimalPicker.getIntValue(), settingKey);
        popBackStack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ValueSelectionListener; any other host fails at attach
        // time with a RuntimeException, not later on save.
        if (context instanceof ValueSelectionListener) {
            listener = (ValueSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement DecimalValueInputListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.set_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Params are read here, before onViewCreated uses inputSettings. The cast assumes the
        // caller passed a StatEntry through setListParams.
        this.inputSettings = (StatEntry) getParams();
        this.settingKey = getInputKey();
        View view = inflater.inflate(R.layout.decimal_value_input, container, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_set) {
            saveValue();
        }
        // The save action still falls through to the superclass handler, so the returned value is
        // whatever the base class decides.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        this.decimalPicker = (DecimalPicker) view.findViewById(R.id.decimal_picker);
        TextView description = (TextView) view.findViewById(R.id.description_textview);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(inputSettings.getTitle());
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null subtitle hides the description entirely, as for cycle length. Luteal phase
        // supplies one, so it is shown.
        if(inputSettings.getSubtitle() != null) {
            description.setText(inputSettings.getSubtitle());
        } else {
            description.setVisibility(View.GONE);
        }
        // Example: the luteal phase entry gives a picker from 8 to 20 starting at the stored
        // luteal length, moving by 1 with no decimals.
        this.decimalPicker.setMinValue(this.inputSettings.getSortOrder());
        this.decimalPicker.setMaxValue(this.inputSettings.getCount());
        this.decimalPicker.setValue(this.inputSettings.getTotal());
        this.decimalPicker.setStep(1.0f);
        this.decimalPicker.setDecimalPlaces(0);
    }
}
