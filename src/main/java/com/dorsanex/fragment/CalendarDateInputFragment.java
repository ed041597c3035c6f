/*
 * Lets the user pick a date for a value passed in as a DayHolder and hands the result back to the
 * host activity. onCreateView reads the DayHolder and the input key, and onViewCreated fills the
 * toolbar title, the optional note and the picker from them. The set menu action calls saveDate,
 * which reports the date and key to the listener and leaves the screen.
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
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.view.DayHolder;

public class CalendarDateInputFragment extends GenericFragment {

    private DatePicker datePicker;
    private DayHolder dateInputData;
    private CalendarDateInputListener listener;
    private String key;

    /**
     * DatePicker months are zero-based, and the picker was filled from the SimpleDate month the
     * same way, so the month passes through unchanged. The key read in onCreateView goes back with
     * the date so the host can tell which input it answers.
     */
    public void saveDate() {
        listener.onDateSelected(SimpleDate.of(datePicker.getYear(),
                datePicker.getMonth(),
                datePicker.getDayOfMonth()), key);
        popBackStack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement CalendarDateInputListener. Any other host fails here
        // with a RuntimeException, not later in saveDate.
        if (context instanceof CalendarDateInputListener) {
            listener = (CalendarDateInputListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CalendarDateInputListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.set_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getParams and getInputKey are read here, so they must be set before the view is created.
        // onViewCreated relies on dateInputData being non-null.
        dateInputData = (DayHolder) this.getParams();
        key = this.getInputKey();

        View view = inflater.inflate(R.layout.calendar_date_input, container, false);
        this.setHasOptionsMenu(true);

        this.rootView = view;

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_set) {
            this.saveDate();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(this.getResources().getColor(R.color.white));
        datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.description_textview);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(dateInputData.getLabel());
        this.getCompatActivity().setSupportActionBar(toolbar);
        this.getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A null note hides the description view instead of showing empty text.
        if (dateInputData.getNote() != null) {
            descriptionTextView.setText(dateInputData.getNote());
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        datePicker.updateDate(dateInputData.getDay().getYear(),
                dateInputData.getDay().getMonth(),
                dateInputData.getDay().getDay());
    }
}
