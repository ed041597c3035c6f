/*
 * Records a period start, a period end, or a corrected start and end in the model. onCreate picks
 * one of three modes from how today relates to the recorded periods, and that mode decides which
 * date pickers and the remove button are shown. When the set action is chosen, savePeriod branches
 * on the same mode. Saving a new start runs through checkIntersections, checkFutureStart and
 * checkWithinPeriod before onSaveClicked, which routes to a pregnancy dialog or a forecast dialog.
 * Each successful save or removal cancels and reschedules reminders, then finishes with RESULT_OK.
 */
package com.dorsanex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model.PregnancyPeriodsIntersectException;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;

import java.util.List;

public class EditPeriodActivity extends GenericAppCompatActivity {

	/**
	 * The mode field holds one of these three values; onCreate sets it once and savePeriod reads
	 * it.
	 */
	private static final int MODE_START_PERIOD = 0;
	private static final int MODE_END_PERIOD = 1;
	private static final int MODE_EDIT_PERIOD = 2;
	
	private DatePicker startDatePicker;
	private DatePicker endDatePicker;
	private Button removeButton;
	/**
	 * Captured once in onCreate; removePeriod and the edit branch of savePeriod call
	 * SimpleDate.now() again instead.
	 */
	private SimpleDate today;
	private int mode;
	/**
	 * In edit mode onCreate fills startDate from the model; in start mode savePeriod fills it from
	 * the picker before the checks. The dialog listeners read it later, so it must hold the picked
	 * date until a dialog button is pressed.
	 */
	private SimpleDate startDate;
	private SimpleDate endDate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String title;
		SimpleDate date;
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_period_input);
		
		startDatePicker = findViewById(R.id.start_date);
	    endDatePicker = findViewById(R.id.end_date);
	    removeButton = findViewById(R.id.remove_button);
		
	    today = SimpleDate.now();
	    title = getString(R.string.start_period);
	    mode = MODE_START_PERIOD;
	    getModel().refresh();
	    // Today falling on a recorded start, day or end means there is a period to edit.
	    if (getModel().isPeriodStart(today) || getModel().isPeriodDay(today) || getModel().isPeriodEnd(today)) {
	    	title = getString(R.string.edit);
	    	mode = MODE_EDIT_PERIOD;
	    } else {
	    	// a period that started during the last days is still open
	    	date = today.plusDays(-1);
	    	// Five passes starting at yesterday and moving back one day each, so with today the
	    	// 20th the 19th down to the 15th are checked.
	    	for (int i = 0; i < 5; i++) {
	    		if (getModel().isPeriodStart(date) || getModel().isPeriodDay(date) || getModel().isPeriodEnd(date)) {
			    	title = getString(R.string.end_period);
			    	mode = MODE_END_PERIOD;
	    			break;
	    		}
	    		date = date.plusDays(-1);
	    	}
	    }
	    
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Start mode keeps only the start picker visible.
		if (mode == MODE_START_PERIOD) {
		    endDatePicker.setVisibility(View.GONE);
		    findViewById(R.id.description_end_period).setVisibility(View.GONE);
		    removeButton.setVisibility(View.GONE);
		    // When the model reports a period start for today, the start picker is limited to
		    // three days on either side of today.
		    if (getModel().getPeriodStart(today) != null) {
		    	startDatePicker.setMinDate(today.plusDays(-3).toMillis());
		    	startDatePicker.setMaxDate(today.plusDays(3).toMillis());
		    }
		} else if (mode == MODE_END_PERIOD) {
			startDatePicker.setVisibility(View.GONE);
			findViewById(R.id.description_start_period).setVisibility(View.GONE);
			removeButton.setVisibility(View.GONE);
		} else {
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removePeriod();
				}
				
			});
			// The branch is reached only when today is a start, day or end, and the pickers are
			// preloaded from the model's start and end for today.
			startDate = getModel().getPeriodStart(today);
	    	startDatePicker.updateDate(startDate.getYear(), startDate.getMonth(), startDate.getDay());
	    	endDate = getModel().getPeriodEnd(today);
	    	endDatePicker.updateDate(endDate.getYear(), endDate.getMonth(), endDate.getDay());
	    	// Example: start on the 10th and end on the 14th gives a start picker of the 7th to
	    	// the 13th and an end picker of the 11th to the 17th.
	    	startDatePicker.setMinDate(startDate.plusDays(-3).toMillis());
	    	startDatePicker.setMaxDate(endDate.plusDays(-1).toMillis());
	    	endDatePicker.setMinDate(startDate.plusDays(1).toMillis());
	    	endDatePicker.setMaxDate(endDate.plusDays(3).toMillis());
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    //Inflate menu;
		getMenuInflater().inflate(MenuIds.set_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_set) {
			savePeriod();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onSupportNavigateUp() {
	    cancelAndFinish();
	    return true;
	}
	
	public void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void removePeriod() {
		SimpleDate day = SimpleDate.now();
    	SimpleDate date = day;
    	int count = 0;
    	// Walks back from today one day at a time until it reaches a period start. The break after
    	// count exceeds 100 caps the walk at 101 days back.
    	while (!getModel().isPeriodStart(date)) {
    		date = date.plusDays(-1);
    		count++;
    		if (count > 100) {
    			break;
    		}
    	}
    	
    	// Checked again because the loop can stop at the cap on a day that is not a start; in that
    	// case nothing is removed.
    	if (getModel().isPeriodStart(date)) {
    		getModel().removePeriodStart(date);
    	}
    	
    	// Reminders are cancelled before the change is announced and scheduled again after it, so
    	// the new schedule reflects the changed model.
    	getMainApplication().getReminders().cancelAll();
		
		getMainApplication().notifyDataChanged();
    	
		getMainApplication().getReminders().scheduleAll();
		
		finishWithOk();
	}
	
	public void savePeriod() {
		if (mode == MODE_START_PERIOD) {
		    startDate = SimpleDate.of(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth());
		    checkIntersections();
		} else if (mode == MODE_END_PERIOD) {
			endDate = SimpleDate.of(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
			// The end is recorded only if the model allows ending on that date and no end is
			// already recorded there. Otherwise the tap does nothing and the screen stays open.
			if (getModel().canEndPeriod(endDate) && !getModel().isPeriodEnd(endDate)) {
				getModel().addPeriodEndRecord(endDate);
				getMainApplication().getReminders().cancelAll();
				getMainApplication().getReminders().scheduleAll();
				finishWithOk();
			}
		} else {
			// Edit mode replaces the period: it removes the start found by the same walk-back as
			// removePeriod, then adds the picked start and, if allowed, the picked end.
			SimpleDate day = SimpleDate.now();
	    	SimpleDate date = day;
	    	int count = 0;
	    	while (!getModel().isPeriodStart(date)) {
	    		date = date.plusDays(-1);
	    		count++;
	    		if (count > 100) {
	    			break;
	    		}
	    	}
	    	
	    	if (getModel().isPeriodStart(date)) {
	    		getModel().removePeriodStart(date);
	    	}
	    	
	    	startDate = SimpleDate.of(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth());
			getModel().addPeriodStart(startDate);
			
			endDate = SimpleDate.of(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
			// If canEndPeriod refuses the date, the new start is still saved without an end.
			if (getModel().canEndPeriod(endDate)) {
				if (!getModel().isPeriodEnd(endDate)) {
					getModel().addPeriodEndRecord(endDate);
				}
			}
			getMainApplication().getReminders().cancelAll();
			getMainApplication().getReminders().scheduleAll();
			
			finishWithOk();
		}
	}
	
	/**
	 * A start that lands on an existing start, day or end shows the warning and ends the chain;
	 * otherwise the chain continues to checkFutureStart.
	 */
	private void checkIntersections() {
		if (getModel().isPeriodStart(startDate) ||
			getModel().isPeriodDay(startDate) ||
			getModel().isPeriodEnd(startDate)) {
			showStartWithinPeriodWarning();
		} else {
			checkFutureStart();
		}		
	}
	
	private void checkFutureStart() {
		// The date keys are compared as numbers to test for a start after today; the warning lets
		// the user go on anyway.
		if (startDate.toKey() > SimpleDate.now().toKey()) {
			showStartInFutureWarning();
		} else {
			checkWithinPeriod();
		}
	}
	
	private void checkWithinPeriod() {
		// Uses isWithinPeriod, a different model query from the three in checkIntersections. This
		// method is reached both directly and after the user confirms a future start.
		if (getModel().isWithinPeriod(startDate)) {
			showStartWithinPeriodWarning();
		} else {
			onSaveClicked();
		}
	}
	
	private void showStartWithinPeriodWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.start_period_within_period_warning);
		// Close only dismisses the dialog; nothing is saved and the dates can be changed.
		builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        }
	    });
		builder.show();
	}
	
	private void showStartInFutureWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.start_period_in_future_warning);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	// Confirming a future start goes on to the within-period check.
	        	checkWithinPeriod();
	        }
	    });
		builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        }
	    });
		builder.show();
	}
	
	private void onSaveClicked() {
		// An ongoing pregnancy takes precedence over the forecast question.
		if (getModel().hasOngoingPregnancy()) {
			showPregnancyModeDialog();
		} else {
			showFillForecastsDialog();
	    }
	}
	
	private void showPregnancyModeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.pregnancy_mode_is_on_start_new_period);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	try {
		        	// The pregnancy ends the day before the new start, so a start on the 10th ends
		        	// it on the 9th. If this throws, the start is not added and the activity stays
		        	// open with the message.
		        	getModel().setPregnancyEnd(startDate.plusDays(-1));
		        	
		        	getModel().addPeriodStart(startDate);
		        	
					getMainApplication().getReminders().cancelAll();
					
					getMainApplication().getReminders().scheduleAll();
					
					getMainApplication().setDataChanged(true);
					
					finishWithOk();
	        	} catch (PregnancyPeriodsIntersectException e) {
	        		AppUtil.showMessageDialog(EditPeriodActivity.this, null, getString(R.string.pregnancy_periods_intersect));
	        	}
	        }
	    });
		builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        }
	    });
		builder.show();
	}
	
	private void showFillForecastsDialog() {
		// An empty list skips the dialog and saves straight away.
		List<SimpleDate> forecasts = getModel().getPeriodForecasts(startDate);
		
		if (forecasts.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String msg = getString(R.string.fill_forecasts_warning).concat(System.getProperty("line.separator")).concat(System.getProperty("line.separator"));
			int count = 0;
			for (SimpleDate date : forecasts) {
				if (count > 0) {
					msg = msg.concat(", ");
				}
				msg = msg.concat(AppUtil.formatDateNonBreaking(this, date));
				
				// The increment comes after the comparison, so the test fails after the first and
				// second dates and passes after the third. Five forecasts therefore show three
				// dates followed by "...", while exactly three forecasts show no ellipsis.
				if (count++ >= 2) {
					break;
				}
			}
			if (forecasts.size() > 3) {
				msg = msg.concat("...");
			}
			msg = msg.concat(System.getProperty("line.separator")).concat(System.getProperty("line.separator")).concat(getString(R.string.fill_forecasts_auto)).concat("?");
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
		        	// Yes updates the forecasts from startDate before adding the start, No only
		        	// adds the start, and Back does nothing.
		        	getModel().updateForecasts(startDate);
		        	
		        	getModel().addPeriodStart(startDate);
		        
					getMainApplication().getReminders().cancelAll();
					
					getMainApplication().getReminders().scheduleAll();
					
					getMainApplication().setDataChanged(true);
					
					finishWithOk();
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					getModel().addPeriodStart(startDate);
					
					getMainApplication().getReminders().cancelAll();
					
					getMainApplication().getReminders().scheduleAll();
					
					getMainApplication().setDataChanged(true);
					
					finishWithOk();
				}
			});
			builder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        }
		    });
			builder.show();
		} else {
			// With no forecasts the save follows the same steps as the No button.
			getModel().addPeriodStart(startDate);
			
			getMainApplication().getReminders().cancelAll();
			
			getMainApplication().getReminders().scheduleAll();
			
			getMainApplication().setDataChanged(true);
			
			finishWithOk();
		}
	}
	
	private void finishWithOk() {
		setResult(RESULT_OK);
		finish();
	}
	
}
