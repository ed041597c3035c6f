/*
 * Lets the user pick a whole number and a time of day, then hands both back to the hosting
 * activity. onAttach requires the host to implement DecimalValueTimeInputListener. onCreateView
 * reads the StatSummary parameters and the input key, and onViewCreated uses them to set the
 * picker range, the starting number, the starting time and the captions. The set action packs the
 * number and time into a ValueRange and reports it, the remove action reports null, and both then
 * call popBackStack.
 */
package com.dorsanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.StatSummary;
import com.dorsanex.view.ValueRange;

import java.util.Calendar;

public class DecimalValueTimeInputFragment extends GenericFragment {

    private DecimalPicker decimalPicker;
    private TimePicker timePicker;
    private StatSummary inputParams;
    /**
     * Key passed back with every result so the listener can tell which input the value belongs to.
     */
    private String inputTag;
    private DecimalValueTimeInputListener listener;

    public void removeValue() {
        // A null value tells the listener to clear the input under inputTag rather than store a
        // value.
        listener.onDecimalValueTimeSet(null, inputTag);
        popBackStack();
    }

    public void saveValue() {
        ValueRange value = new ValueRange();
        // The picker steps by 1 with no decimal places (see onViewCreated), so the int value holds
        // the whole choice; the time goes into the end value as computed by
        // TimeUtils.toMinutesOfDay.
        value.setStartValue(decimalPicker.getIntValue());
        value.setEndValue(TimeUtils.toMinutesOfDay(timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
        listener.onDecimalValueTimeSet(value, inputTag);
        popBackStack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once when the host lacks the callback, so saveValue and removeValue can use
        // listener without a null check.
        if (context instanceof DecimalValueTimeInputListener) {
            listener = (DecimalValueTimeInputListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement DecimalValueTimeInputListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.set_remove_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both must be read here, because onViewCreated runs after this and dereferences
        // inputParams straight away.
        inputParams = (StatSummary) getParams();
        inputTag = getInputKey();

        rootView = inflater.inflate(R.layout.decimal_value_time_input, container, false);

        // Without this call the set/remove menu from onCreateOptionsMenu is never built.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_set) {
            saveValue();
        } else if (id == R.id.action_remove) {
            removeValue();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        v.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));

        decimalPicker = v.findViewById(R.id.decimal_picker);
        timePicker = v.findViewById(R.id.timepicker);
        TextView descriptionView = v.findViewById(R.id.description_textview);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(inputParams.getTitle());

        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (inputParams.getSubtitle() != null) {
            descriptionView.setText(inputParams.getSubtitle());
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // StatSummary fields serve as the picker settings: sort order is the minimum, count is the
        // maximum and total is the starting value, e.g. 1, 10 and 4 give a range of 1..10 starting
        // at 4.
        decimalPicker.setMinValue(inputParams.getSortOrder());
        decimalPicker.setMaxValue(inputParams.getCount());
        decimalPicker.setValue(inputParams.getTotal());
        decimalPicker.setStep(1.0f);
        decimalPicker.setDecimalPlaces(0);

        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // Only a positive stored time is used; 0 or less falls back to the current clock time.
        if (inputParams.getPercent() > 0) {
            hours = TimeUtils.getHours(inputParams.getPercent());
            minutes = TimeUtils.getMinutes(inputParams.getPercent());
        }
        // Hour and minute are set while the picker is in 24-hour mode, and the view then switches
        // to the device's own 12- or 24-hour format.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minutes);

        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
    }
}
