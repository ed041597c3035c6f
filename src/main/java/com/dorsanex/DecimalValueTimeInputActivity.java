/*
 * Collects a whole number together with a time of day and returns both to the caller. onCreate
 * configures the number picker from a StatSummary in the "params" extra and presets the time
 * picker. The set action returns a ValueRange whose start is the number and whose end is the time
 * built by TimeUtils.makeTime. The remove action returns RESULT_OK with no result extra, and
 * navigating up returns RESULT_CANCELED, so callers tell a removal from a new value by the missing
 * "result_value" extra.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.StatSummary;
import com.dorsanex.view.ValueRange;

import java.util.Calendar;

public class DecimalValueTimeInputActivity extends GenericAppCompatActivity {

    private DecimalPicker decimalPicker;

    private TimePicker timePicker;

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
     * Shares RESULT_OK with saveValue. Only the empty intent, with no "result_value", sets a
     * removal apart from a save.
     */
    public void removeValue() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    public void saveValue() {
        Intent intent = new Intent();
        ValueRange result = new ValueRange();
        result.setStartValue(decimalPicker.getIntValue());
        // The time is packed into the end value of the range, so the caller reads the number from
        // the start and the time from the end.
        result.setEndValue(TimeUtils.makeTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
        intent.putExtra("result_value", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.decimal_value_time_input);

        decimalPicker = (DecimalPicker) findViewById(R.id.decimal_picker);
        timePicker = (TimePicker) findViewById(R.id.timepicker);
        TextView descriptionTextView = (TextView) findViewById(R.id.description_textview);

        StatSummary params = (StatSummary) this.getIntent().getSerializableExtra("params");
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(params.getTitle());
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (params.getDescription() != null) {
            descriptionTextView.setText(params.getDescription());
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }
        decimalPicker.setMinValue(params.getMinValue());
        decimalPicker.setMaxValue(params.getMaxValue());
        decimalPicker.setValue(params.getValue());
        decimalPicker.setStep(1);
        decimalPicker.setDecimalPlaces(0);

        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // A stored time of 0 or less counts as unset, so the picker starts at the current hour and
        // minute instead.
        if (params.getTime() > 0) {
            hour = TimeUtils.getHour(params.getTime());
            minute = TimeUtils.getMinute(params.getTime());
        }
        // The picker is in 24-hour mode while the hour and minute are applied, then switched to
        // the device's 12- or 24-hour preference for display.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.set_remove_menu, menu);
        return true;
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
}
