/*
 * Lets the user pick a time of day for a DataRecord passed in through getParams. The picker starts
 * at the record's value when that value is positive, and otherwise at the current time. On the set
 * menu item, save() converts the picker's hour and minute to minutes of day with TimeUtils and
 * gives the result and the input key to the hosting activity, which must implement
 * IndexedStringCallback as onAttach enforces.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;

import java.util.Calendar;

public class TimeInputFragment
        extends GenericFragment {
    /**
     * The record being edited; its title, subtitle and current value set up the screen.
     */
    private DataRecord timeInput;
    private String inputKey;
    private TimePicker timePicker;
    private IndexedStringCallback listener;

    public void save() {
        int time =
                TimeUtils.toMinutesOfDay(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        // Reports the picked time with the key read in onCreateView, then pops the back stack.
        listener.onIndexedString(time, inputKey);
        popBackStack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IndexedStringCallback) {
            listener = (IndexedStringCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement TimeInputListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.set_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentView, Bundle savedInstanceState) {
        // The params object must be a DataRecord, or this cast throws.
        timeInput = (DataRecord) getParams();
        inputKey = getInputKey();

        View view = layoutInflater.inflate(R.layout.time_input, parentView, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_set) {
            save();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        timePicker = (TimePicker) view.findViewById(R.id.timepicker);
        TextView description = (TextView) view.findViewById(R.id.description_textview);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(timeInput.getTitle());
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a subtitle, the description view is hidden instead of left empty.
        if (timeInput.getSubtitle() != null) {
            description.setText(timeInput.getSubtitle());
        } else {
            description.setVisibility(View.GONE);
        }

        Calendar c = Calendar.getInstance();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);

        // Only a positive stored value overrides the current time; zero or a negative value keeps
        // now as the starting time.
        if (timeInput.getValue() > 0) {
            hours = TimeUtils.getHours(timeInput.getValue());
            minutes = TimeUtils.getMinutes(timeInput.getValue());
        }

        // The hour is passed as 0 to 23 in either mode, and the last call switches the picker to
        // the device's 12 or 24 hour setting.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minutes);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
    }
}
