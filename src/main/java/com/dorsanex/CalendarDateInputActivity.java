/*
 * Lets the user set or remove a date for the one calendar entry described by the DayHolder passed
 * as the "params" extra. onCreate titles the toolbar with the entry's label, shows its note if it
 * has one, and sets the picker to its date. The delete menu group is made visible only when the
 * entry is flagged. Both menu actions return the picked date as a SimpleDate under result_value
 * with RESULT_OK, using extra_value 1 for set and 0 for delete; up-navigation returns
 * RESULT_CANCELED.
 */
package com.dorsanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.SimpleDate;
import com.dorsanex.view.DayHolder;

public class CalendarDateInputActivity extends GenericAppCompatActivity {
    private DatePicker datePicker;
    private boolean canDelete;


    @Override
    public boolean onSupportNavigateUp() {
        cancelDateInput();
        return true;
    }

    public void cancelDateInput() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void deleteDate() {
        Intent i = new Intent();
        // Delete also returns the picked date, and extra_value 0 is what tells it apart from a
        // set.
        i.putExtra("result_value", SimpleDate.of(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()));
        i.putExtra("extra_value", 0);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    public void setDate() {
        Intent i = new Intent();
        i.putExtra("result_value", SimpleDate.of(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()));
        i.putExtra("extra_value", 1);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_date_input);
        datePicker = findViewById(R.id.datepicker);
        TextView description = findViewById(R.id.description_textview);
        DayHolder day = (DayHolder) getIntent().getSerializableExtra("params");

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle(day.getLabel());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (day.getNote() != null) {
            description.setText(day.getNote());
        } else {
            description.setVisibility(View.GONE);
        }
        if (day.isFlagged()) {
            canDelete = true;
        }
        // The stored month goes to the picker unchanged, and DatePicker months are zero-based;
        // setDate and deleteDate pass getMonth() straight to SimpleDate.of, so the same numbering
        // comes back.
        datePicker.updateDate(day.getDay().getYear(), day.getDay().getMonth(), day.getDay().getDay());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.set_menu, menu);

        // The delete group is only ever made visible here; otherwise it keeps the visibility
        // declared in the menu resource.
        if (canDelete) {
            menu.setGroupVisible(R.id.group_delete, true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_set) {
            setDate();
        } else if (itemId == R.id.action_delete) {
            deleteDate();
        }
        return super.onOptionsItemSelected(item);
    }
}
