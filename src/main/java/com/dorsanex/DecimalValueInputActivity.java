/*
 * Lets the user pick one whole number within a range and returns it to the caller. onCreate reads
 * a StatEntry from the "params" extra to get the title, an optional description, the bounds and
 * the starting value. The set action returns the picker's int under "result_value" with RESULT_OK,
 * and navigating up returns RESULT_CANCELED with no data.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.view.StatEntry;

public class DecimalValueInputActivity extends GenericAppCompatActivity {

    private DecimalPicker decimalPicker;

    @Override
    public boolean onSupportNavigateUp() {
        cancel();
        return true;
    }

    /**
     * The cycle settings list saves only on RESULT_OK, so cancelling there keeps the previous
     * value.
     */
    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void saveValue() {
        Intent intent = new Intent();
        intent.putExtra("result_value", decimalPicker.getIntValue());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.decimal_value_input);

        decimalPicker = (DecimalPicker) findViewById(R.id.decimal_picker);
        TextView descriptionTextView = (TextView) findViewById(R.id.description_textview);

        // The caller must supply this extra, because the title, description and bounds are read
        // from it without a null check.
        StatEntry params = (StatEntry) this.getIntent().getSerializableExtra("params");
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
        // Step 1 and zero decimal places keep the picker on whole numbers, matching getIntValue in
        // saveValue.
        decimalPicker.setStep(1);
        decimalPicker.setDecimalPlaces(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.set_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_set) {
            saveValue();
        }
        return super.onOptionsItemSelected(item);
    }
}
