/*
 * Edits symptom intensities for one date, like the filterable symptom screen, but without filter
 * chips and with the long-format date shown as a heading. refreshSymptomValues fills every
 * non-null row from CalendarModel, using 0 where no record is enabled. saveSymptoms writes only
 * the rows whose value changed, using the same remove and add rules. It then calls
 * getMainApplication().refreshData() before returning RESULT_OK.
 */
package com.dorsanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.util.AppUtil;
import com.dorsanex.view.SymptomPlusListView;

public class SymptomsPlusActivity extends GenericAppCompatActivity {
	private SimpleDate date;
	private SymptomPlusListView symptomListView;
	
	/**
	 * Unlike the filtered screen, rows with no enabled record are reset to 0 here, so every
	 * non-null row matches the model after a refresh.
	 */
	private void refreshSymptomValues() {
		CalendarModel model = this.getModel();
		
		int count = this.symptomListView.getSymptomCount();

		for (int i = 0; i < count; i++) {
			TrackableItem symptom = this.symptomListView.getSymptom(i);
			if (symptom != null && model.isRecordEnabled(this.date, symptom)) {
				// This list view's setSymptomAt also takes the symptom itself as a third argument.
				this.symptomListView.setSymptomAt(i, model.getRecordValue(this.date, symptom), symptom);
			} else if(symptom != null){
				this.symptomListView.setSymptomAt(i, 0, symptom);
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		this.cancel();
		return true;
	}
	
	/**
	 * cancel
	 */
	public void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * showDeleteConfirmDialog
	 */
	public void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_entry_warning);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	getModel().removeAllSymptoms(date);

				setResult(RESULT_OK, new Intent());
				finish();
            }
        });
        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
		builder.show();
	}
	
	/**
	 * saveSymptoms
	 */
	public void saveSymptoms() {
		CalendarModel model = this.getModel();
		
		int count = this.symptomListView.getSymptomCount();
		for (int i = 0; i < count; i++) {
			TrackableItem symptom = this.symptomListView.getSymptom(i);
			if (symptom == null) {
				continue;
			}
			int newSymptomValue = this.symptomListView.getIntensityAt(i);
			int oldSymptomValue = model.getRecordValue(this.date, symptom);

			// Old 2 and new 0 removes the record. Old 0 and new 3 adds it with count 3. Old 2 and
			// new 3 removes and then re-adds. Old 2 and new 2 makes no call.
			if ((oldSymptomValue > 0) && (newSymptomValue == 0)) {
				model.removeItem(this.date, symptom);
			} else if ((oldSymptomValue == 0) && (newSymptomValue > 0)) {
				model.addRecordWithCount(this.date, symptom, newSymptomValue);
			} else if ((oldSymptomValue > 0) && (newSymptomValue > 0) && ( oldSymptomValue != newSymptomValue)) {
				model.removeItem(this.date, symptom);
				model.addRecordWithCount(this.date, symptom, newSymptomValue);
			}
		}
		
		// refreshData runs once, after all rows are written and before finish. The delete path
		// does not call it.
		getMainApplication().refreshData();
		
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.symptoms_plus);

        final Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.symptoms);
        this.setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// get date from extras
		this.date = SimpleDate.fromKey((Integer) this.getIntent().getSerializableExtra("date"));
		((TextView) findViewById(R.id.today_date)).setText(AppUtil.formatDateLong(this,this.date));
		this.symptomListView = (SymptomPlusListView) findViewById(R.id.symptom_list_view);
		refreshSymptomValues();
	}
	
	/**
	 * onCreateOptionsMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
    	MenuInflater inflater = this.getMenuInflater();
    	inflater.inflate(R.menu.edit_parameter, menu);
    	// The remove group is hidden unconditionally, as in the filterable symptom screen.
    	menu.setGroupVisible(R.id.group_remove_parameter, false);
		return true;
	}
	
	/**
	 * onOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int itemId = item.getItemId();
		if (itemId == R.id.action_save_parameter) {
			this.saveSymptoms();
		} else if (itemId == R.id.action_remove_parameter) {
        	this.showDeleteConfirmDialog();
		}
        return super.onOptionsItemSelected(item);
	}
}
