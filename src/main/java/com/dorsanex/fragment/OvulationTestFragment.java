/*
 * Edits the ovulation test result and time for one day held in the CalendarModel data store.
 * setOvulationTest must be called before the view and menu are built, since onCreateOptionsMenu
 * and onViewCreated both look up that day. onViewCreated preloads any stored result and time. The
 * time button opens a TimePickerDialog whose choice comes back through onTimeSet into testTime.
 * Saving replaces the stored entry and deleting removes it after confirmation, and each then
 * notifies the main activity.
 */
package com.dorsanex.fragment;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TestResult;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.TimeUtils;

import java.util.Calendar;

public class OvulationTestFragment extends GenericFragment implements TimePickerDialog.OnTimeSetListener {

    private SimpleDate ovulationTest;
    private Button timeButton;
    private RadioButton positiveButton;
    private RadioButton negativeButton;
    private RadioButton uncertainButton;
    /**
     * Time of the test as produced by TimeUtils.toMinutesOfDay; 0 means not set, both for the
     * button caption and for the dialog's starting time.
     */
    private int testTime;

    private void updateTimeButton() {
        // Zero or below shows the placeholder text instead of a formatted time.
        if (testTime > 0) {
            timeButton.setText(AppUtil.formatTime(getContext(), testTime));
        } else {
            timeButton.setText(R.string.time_not_specified);
        }
    }

    public void confirmDelete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setMessage(R.string.delete_entry_warning);
        // Yes removes the entry only if one exists, but it reports the removal to the main
        // activity either way.
        alert.setPositiveButton(
                R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final CalendarModel dataStore = getDataStore();
                        if (dataStore.hasOvulationTest(ovulationTest)) {
                            dataStore.removeOvulationTest(ovulationTest);
                        }
                        getMainActivity().onParameterRemoved();
                    }
                });
        // The neutral button holds "no"; it only closes the dialog and leaves the data unchanged.
        alert.setNeutralButton(
                R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    public void saveTest() {
        final CalendarModel dataStore = getDataStore();
        // Any existing entry is dropped first, so saving replaces it rather than adding a second
        // one. If no radio button is checked, nothing is added back and the save acts as a
        // deletion.
        if (dataStore.hasOvulationTest(ovulationTest)) {
            dataStore.removeOvulationTest(ovulationTest);
        }
        TestResult testResult = null;
        // The checks run in order and each one overwrites the last, so if more than one button
        // were checked, uncertain would win.
        if (positiveButton.isChecked()) {
            testResult = TestResult.POSITIVE;
        }
        if (negativeButton.isChecked()) {
            testResult = TestResult.NEGATIVE;
        }
        if (uncertainButton.isChecked()) {
            testResult = TestResult.UNCERTAIN;
        }
        if (testResult != null) {
            getDataStore().addOvulationTestResult(ovulationTest, testResult, testTime);
        }
        getMainActivity().onParameterSaved();
    }

    public void setOvulationTest(SimpleDate ovulationTest) {
        this.ovulationTest = ovulationTest;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.edit_parameter, menu);
        // Remove is hidden when the day has no stored test, since there is nothing to delete.
        if (!getDataStore().hasOvulationTest(ovulationTest)) {
            menu.setGroupVisible(R.id.group_remove_parameter, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ovulation_test, container, false);

        setHasOptionsMenu(true);

        rootView = v;
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save_parameter) {
            saveTest();
        } else if (id == R.id.action_remove_parameter) {
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the time is selected
     */
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Only the field and the caption change here; nothing reaches the data store until
        // saveTest runs.
        testTime = TimeUtils.toMinutesOfDay(hour, minute);
        updateTimeButton();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        v.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ovulation_test);

        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        positiveButton = v.findViewById(R.id.positive_radiobutton);
        negativeButton = v.findViewById(R.id.negative_radiobutton);
        uncertainButton = v.findViewById(R.id.uncertain_radiobutton);
        timeButton = v.findViewById(R.id.time_button);

        if (getDataStore().hasOvulationTest(ovulationTest)) {
            // Any stored result other than positive or negative, including null, checks the
            // uncertain button.
            if (getDataStore().getOvulationTestResult(ovulationTest) == TestResult.POSITIVE) {
                positiveButton.setChecked(true);
            } else if (getDataStore().getOvulationTestResult(ovulationTest) == TestResult.NEGATIVE) {
                negativeButton.setChecked(true);
            } else {
                uncertainButton.setChecked(true);
            }
            // Stays 0 when the day has no entry, so the button shows the placeholder.
            testTime = getDataStore().getOvulationTestValue(ovulationTest);
        }

        Button time_button = v.findViewById(R.id.time_button);
        time_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setTime(null);
            }
        });

        // Runs after testTime is loaded so that the caption reflects the stored time.
        updateTimeButton();

        hideAds();
    }

    public void setTime(View view) {
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // A positive testTime reopens the dialog at the chosen time; otherwise it starts at the
        // current clock time, and the 12/24-hour style follows the device setting.
        if (testTime > 0) {
            hours = TimeUtils.getHours(testTime);
            minutes = TimeUtils.getMinutes(testTime);
        }
        // Passing this as the listener routes the picked time to onTimeSet.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), this, hours, minutes, DateFormat.is24HourFormat(getContext()));
        timePickerDialog.show();
    }
}
