/*
 * Creates, edits or deletes one pregnancy period chosen by the "index" extra, where -1 means a new
 * period. For a new period only the start picker shows, and the period is saved with a null end
 * date. For an existing period both pickers are filled from the model and both dates are saved
 * back. The model may reject overlapping periods; in that case a message is shown and the screen
 * stays open, otherwise RESULT_OK is returned.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model.PregnancyPeriodsIntersectException;
import com.dorsanex.model2.PregnancyPeriod;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;

public class PregnancyEditActivity extends GenericAppCompatActivity {

    private DatePicker startDatePicker;
    private DatePicker endDatePicker;

    @Override
    public boolean onSupportNavigateUp() {
        cancelEdit();
        return true;
    }

    public void cancelEdit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Deletes only for a real index; with -1 nothing is removed, but the caller still gets
     * RESULT_OK.
     */
    public void removePeriod() {
        int index = getIntent().getIntExtra("index", -1);

        if (index >= 0) {
            getModel().removePregnancy(index);
        }

        setResult(RESULT_OK);
        finish();
    }

    public void savePeriod() {
        int index = getIntent().getIntExtra("index", -1);

        // Picker year, month and day go into SimpleDate with no offset, and onCreate passes
        // SimpleDate months back to updateDate the same way, so both sides must use the same month
        // base.
        SimpleDate startDate = SimpleDate.of(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth());
        SimpleDate endDate = null;

        // A new period (index -1) keeps a null end date, which makes it open-ended.
        if (index >= 0) {
            endDate = SimpleDate.of(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
        }

        PregnancyPeriod period = new PregnancyPeriod(startDate, endDate);

        CalendarModel model = getModel();

        try {

            if (index == -1) {
                model.addPregnancy(period);
            } else {
                model.savePregnancyPeriod(index, period);
            }

            setResult(RESULT_OK);
            finish();
        } catch (PregnancyPeriodsIntersectException e) {
            AppUtil.showMessageDialog(this, null, getString(R.string.pregnancy_periods_intersect));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pregnancy_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pregnancy_mode);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        startDatePicker = findViewById(R.id.start_date_datepicker);
        endDatePicker = findViewById(R.id.end_date_datepicker);

        int index = getIntent().getIntExtra("index", -1);

        // New period: the end-date label and picker are hidden because no end date is saved.
        if (index == -1) {
            findViewById(R.id.end_date_textview).setVisibility(View.GONE);
            endDatePicker.setVisibility(View.GONE);
        } else {
            PregnancyPeriod period = getModel().getPregnancyPeriod(index);
            startDatePicker.updateDate(period.getStartDate().getYear(), period.getStartDate().getMonth(), period.getStartDate().getDay());

            // For an open-ended period the end picker keeps its initial date.
            if (period.getEndDate() != null) {
                endDatePicker.updateDate(period.getEndDate().getYear(), period.getEndDate().getMonth(), period.getEndDate().getDay());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.set_remove_menu, menu);
        int index = getIntent().getIntExtra("index", -1);

        // There is nothing to remove while creating, so the remove group is hidden.
        if (index == -1) {
            menu.setGroupVisible(R.id.group_remove, false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_set) {
            savePeriod();
        } else if (itemId == R.id.action_remove) {
            removePeriod();
        }

        return super.onOptionsItemSelected(item);
    }
}
