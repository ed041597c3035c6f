/*
 * Records a positive, negative or uncertain ovulation test, and an optional time, for one calendar
 * day passed as an integer key in the "date" extra. onCreate preloads any existing entry into the
 * radio buttons and the time button. Saving replaces the day's entry, and deleting removes it
 * after a confirmation dialog. Both set RESULT_OK; the up arrow sets RESULT_CANCELED. The time is
 * set either through the time input screen, returned as "result_value", or through onTimeSet.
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
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TestResult;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;

/**
 * Activity for entering/editing ovulation test result
 */
public class OvulationTestActivity extends GenericAppCompatActivity  implements TimePickerDialog.OnTimeSetListener {
	/**
	 * Day being edited, built in onCreate from the "date" extra; every model lookup and change is
	 * keyed by it.
	 */
	private SimpleDate testDate;

	private RadioButton positiveButton;

	private RadioButton negativeButton;

	private RadioButton uncertainButton;

	/**
	 * Minutes of the day; stays 0 when the day has no entry, which the button shows as "not
	 * specified".
	 */
	private int testTime;

	private Button timeButton;

	private void updateTimeButton() {
		if (testTime > 0) {
			timeButton.setText(AppUtil.formatTime(this, testTime));
		} else {
			timeButton.setText(R.string.time_not_specified);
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
	 * Removal only happens on Yes. If the day has no entry nothing is removed, but RESULT_OK is
	 * still returned.
	 */
	public void confirmDelete() {
		// confirm delete
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.delete_entry_warning);
		builder.setPositiveButton(R.string.yes,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					CalendarModel model = getModel();
                    if (model.hasOvulationTest(testDate)) {
                    	model.removeOvulationTest(testDate);
                    }

					Intent resultIntent = new Intent();
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			}
		);
		builder.setNeutralButton(R.string.no,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}
		);
		builder.show();
	}
	
	public void saveTest() {
		CalendarModel model = getModel();

        // Removing first turns the add below into a replacement. If no button is checked, the old
        // entry is removed and nothing new is added.
        if (model.hasOvulationTest(testDate)) {
        	model.removeOvulationTest(testDate);
        }

		// Checks run in order, so a later checked button overrides an earlier one.
		TestResult result = null;
        if (positiveButton.isChecked()) {
	    	result = TestResult.POSITIVE;
	    }
        if (negativeButton.isChecked()) {
	    	result = TestResult.NEGATIVE;
	    }
        if (uncertainButton.isChecked()) {
	    	result = TestResult.UNCERTAIN;
	    }
	    
		if (result != null) {
			getModel().addOvulationTestResult(testDate, result, testTime);
		}

		setResult(RESULT_OK);
		finish();
	}


    @Override
    protected void onActivityResult(
    	int requestCode, int resultCode, Intent data) {

        // The button is redrawn even when the input was cancelled; it then just shows the
        // unchanged time.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_NOTIFICATION_TIME) {
            	// A missing extra yields 0, shown as "time not specified".
            	testTime = data.getIntExtra("result_value", 0);
            }
        }
        updateTimeButton();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ovulation_test);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ovulation_test);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		positiveButton = (RadioButton) findViewById(R.id.positive_radiobutton);
		negativeButton = (RadioButton) findViewById(R.id.negative_radiobutton);
		uncertainButton = (RadioButton) findViewById(R.id.uncertain_radiobutton);
		timeButton = (Button) findViewById(R.id.time_button);
        // The extra is read as an Integer key and converted with SimpleDate.fromKey.
        testDate = SimpleDate.fromKey(
    		(Integer) getIntent().getSerializableExtra("date"));
        if (getModel().hasOvulationTest(testDate)) {
            // Any stored result other than POSITIVE or NEGATIVE ticks the uncertain button.
            if (getModel().getOvulationTestResult(testDate) == TestResult.POSITIVE) {
            	positiveButton.setChecked(true);
            } else if (getModel().getOvulationTestResult(testDate) == TestResult.NEGATIVE) {
            	negativeButton.setChecked(true);
            } else {
            	uncertainButton.setChecked(true);
            }
            
            // The time is only loaded for an existing entry; otherwise it stays 0.
            testTime = getModel().getOvulationTestValue(testDate);
		}
		
		updateTimeButton();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.edit_parameter, menu);

        // if no existing OVT entry then delete option is not available
        if (!getModel().hasOvulationTest(testDate)) {
	        menu.setGroupVisible(R.id.group_remove_parameter, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    int itemId = item.getItemId();
        if (itemId == R.id.action_save_parameter) {
            saveTest();
        } else if (itemId == R.id.action_remove_parameter) {
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Overwrites any time from the input screen; the last source to report wins.
		testTime = TimeUtils.toMinutesOfDay(hourOfDay, minute);
		updateTimeButton();
	}
	
	/**
	 * Request code for the time input screen, matched in onActivityResult.
	 */
	private static final int REQUEST_NOTIFICATION_TIME = 1001;

	/**
	 * Opens the time input seeded with testTime, under the notification-time title.
	 */
	public void setTime(View v) {
        Intent intent = new Intent(Screen.TIME_INPUT.actionName(this));
        DataRecord params = new DataRecord();
        params.setTitle(getString(R.string.notification_time));
        params.setValue(testTime);
        intent.putExtra("params", params);
        startActivityForResult(intent, REQUEST_NOTIFICATION_TIME);
	}
	
}
