/*
 * Records a positive or negative pregnancy test for one day, with an optional reminder time.
 * onCreate loads any existing result and time for the "date" key. The time comes either from the
 * time input screen (request code 1001) or from a TimePickerDialog callback, and updateTimeButton
 * refreshes the label after each change. Saving replaces any stored test for the day, and the
 * remove menu item deletes it after confirmation.
 */
package com.dorsanex;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.PregnancyTestResult;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;

public class PregnancyTestActivity extends GenericAppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private SimpleDate date;
    private RadioButton positiveButton;
    private RadioButton negativeButton;
    private Button timeButton;
    /**
     * Minutes of the day, as produced by TimeUtils.toMinutesOfDay; 0 or less means no time was
     * chosen.
     */
    private int reminderTime;

    private void updateTimeButton() {
        // Zero counts as unset, so the label shows the not-specified text.
        if (reminderTime > 0) {
            timeButton.setText(AppUtil.formatTime(this, reminderTime));
        } else {
            timeButton.setText(R.string.time_not_specified);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        cancelEdit();
        return true;
    }

    public void cancelEdit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void confirmRemove() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.delete_entry_warning);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                CalendarModel model = getModel();
                // Removal runs only when a test exists, but the result is RESULT_OK either way so
                // the caller refreshes.
                if (model.hasPregnancyTest(date)) {
                    model.removePregnancyTest(date);
                }
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        dialog.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void savePregnancyTest() {
        CalendarModel model = getModel();
        // The old entry is removed first, so the add below acts as a replace.
        if (model.hasPregnancyTest(date)) {
            model.removePregnancyTest(date);
        }

        PregnancyTestResult result = null;

        if (positiveButton.isChecked()) {
            result = PregnancyTestResult.POSITIVE;
        }
        if (negativeButton.isChecked()) {
            result = PregnancyTestResult.NEGATIVE;
        }

        // With neither radio button checked, the old test is deleted and nothing is added, which
        // clears the day.
        if (result != null) {
            getModel().addPregnancyTestResult(date, result, reminderTime);
        }

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted reply to setTime changes the time; a missing "result_value" gives 0,
        // which means unset. The label is refreshed for every result.
        if ((resultCode == RESULT_OK) && (requestCode == 1001)) {
            reminderTime = data.getIntExtra("result_value", 0);
        }
        updateTimeButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pregnancy_test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pregnancy_test);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        positiveButton = findViewById(R.id.positive_radiobutton);
        negativeButton = findViewById(R.id.negative_radiobutton);
        timeButton = findViewById(R.id.time_button);

        Integer key = (Integer) getIntent().getSerializableExtra("date");
        date = SimpleDate.fromKey(key);

        if (getModel().hasPregnancyTest(date)) {
            // Any result other than POSITIVE is shown as negative.
            if (getModel().getPregnancyTestResult(date) == PregnancyTestResult.POSITIVE) {
                positiveButton.setChecked(true);
            } else {
                negativeButton.setChecked(true);
            }

            reminderTime = getModel().getPregnancyTestValue(date);
        }
        updateTimeButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.edit_parameter, menu);

        // Hidden when there is nothing to delete for this day.
        if (!getModel().hasPregnancyTest(date)) {
            menu.setGroupVisible(R.id.group_remove_parameter, false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save_parameter) {
            savePregnancyTest();
        } else if (itemId == R.id.action_remove_parameter) {
            confirmRemove();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Called when a TimePickerDialog reports a time; converts hour and minute into the same
        // minute-of-day value the time input screen returns.
        reminderTime = TimeUtils.toMinutesOfDay(hourOfDay, minute);
        updateTimeButton();
    }

    /**
     * Takes a View so it can act as a click handler. Sends the current time as the initial value
     * and uses request code 1001 so onActivityResult reads the reply.
     */
    public void setTime(View view) {
        Intent intent = new Intent(Screen.TIME_INPUT.actionName(this));
        DataRecord param = new DataRecord();
        param.setTitle(getString(R.string.notification_time));
        param.setValue(reminderTime);
        intent.putExtra("params", param);
        startActivityForResult(intent, 1001);
    }
}
